/*
 * Builds a full-screen Monster ad page and fills it from the ad. initView lays out, in order: a
 * cover image at the top, a full-width action button pinned to the bottom, and an info column
 * stretched between the two (icon, title, developer name, stars, review line, description). Last
 * comes a close button at the top right that finishes the hosting Activity. showAd fills these
 * views through the getter methods, so a subclass that overrides a getter changes where the data
 * goes. Only the action button opens the Play Store; Amazon ads are ignored.
 */
package com.appsflyer.adx.ads.monster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.ImageView9x16;
import com.appsflyer.adx.commons.BitmapUtils;
import com.appsflyer.adx.commons.Convert;
import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.commons.ViewUtils;
import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;

public class FullScreenAdView extends BaseAdView {

    private Button actionButton;
    private ImageView cover;
    private ImageView icon;
    private ImageView store;
    private ImageView close;
    private TextView advertiserName;
    private RatingBar ratingBar;
    private TextView title;
    private TextView rateDetail;
    private TextView description;

    public FullScreenAdView(Context context) {
        super(context);
    }

    /**
     * Oval background for the close button, in a partly transparent color so the cover shows
     * through behind the icon.
     */
    private Drawable createBg() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#90FFFFFF"));
        return gd;
    }

    /**
     * State list for the action button: one rectangle while pressed and another otherwise, fading
     * out over 400ms when a state is left. The empty state set matches every state, so it must be
     * added last; if it were added first, the pressed rectangle would never be picked.
     */
    private StateListDrawable createBgAction() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(400);

        drawable.addState(new int[]{android.R.attr.state_pressed}, createRectangle(Color.parseColor("#298c13")));
        drawable.addState(new int[]{}, createRectangle(Color.parseColor("#37af1c")));

        return drawable;
    }

    /**
     * Rounded rectangle with a 3dp corner radius, filled with bg.
     */
    private Drawable createRectangle(int bg) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(ResourceUtils.dpToPx(getContext(), 3));
        gradientDrawable.setColor(bg);
        return gradientDrawable;
    }

    @Override
    protected void initView() {

        {// cover
            // The cover gets an id so the info column can be placed BELOW it.
            cover = new ImageView9x16(getContext());
            cover.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setId(ViewUtils.createIdView());
            addView(cover);
        }

        {// action_btn
            // The button is pinned to the bottom, 32dp in from each side with 16dp above and
            // below.
            actionButton = new Button(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = ResourceUtils.dpToPx(getContext(), 32);
            params.rightMargin = ResourceUtils.dpToPx(getContext(), 32);
            params.topMargin = ResourceUtils.dpToPx(getContext(), 16);
            params.bottomMargin = ResourceUtils.dpToPx(getContext(), 16);

            actionButton.setLayoutParams(params);
            actionButton.setTextColor(Color.WHITE);
            actionButton.setBackground(createBgAction());


            // The id must exist before the info column is built, because that column's ABOVE rule
            // reads actionButton.getId().
            actionButton.setId(ViewUtils.createIdView());
            addView(actionButton);
        }

        {
            LinearLayout info = new LinearLayout(getContext());

            // MATCH_PARENT height combined with BELOW the cover and ABOVE the button makes the
            // column fill exactly the space between them.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, actionButton.getId());
            params.addRule(RelativeLayout.BELOW, cover.getId());

            info.setLayoutParams(params);
            // Children are centered horizontally; the padding is 32dp at the sides, 16dp on top
            // and none at the bottom.
            info.setGravity(Gravity.CENTER_HORIZONTAL);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setPadding(
                ResourceUtils.dpToPx(getContext(), 32),
                ResourceUtils.dpToPx(getContext(), 16),
                ResourceUtils.dpToPx(getContext(), 32), 0);

            addView(info);


            icon = new ImageView(getContext());
            icon.setLayoutParams(new LinearLayout.LayoutParams(
                ResourceUtils.dpToPx(getContext(), 64),
                ResourceUtils.dpToPx(getContext(), 64)));
            info.addView(icon);

            // Title: bold 15sp black, at most two lines ending in an ellipsis, 16dp below the
            // icon.
            title = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ResourceUtils.dpToPx(getContext(), 16);
            title.setLayoutParams(layoutParams);
            title.setTypeface(null, Typeface.BOLD);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            info.addView(title);

            advertiserName = new TextView(getContext());
            advertiserName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            advertiserName.setTextColor(Color.BLACK);
            // The developer name sits at half opacity under the title; showAd leaves it untouched
            // when the ad has no usable name.
            advertiserName.setAlpha(0.5f);
            advertiserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            info.addView(advertiserName);

            // Small-style stars, 16dp below the developer name.
            ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
            LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rbParams.topMargin = ResourceUtils.dpToPx(getContext(), 16);
            ratingBar.setLayoutParams(rbParams);
            info.addView(ratingBar);

            rateDetail = new TextView(getContext());
            rateDetail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The review line stays hidden until showAd receives a review count.
            rateDetail.setVisibility(GONE);
            rateDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            info.addView(rateDetail);


            {// des
                // The description sits 32dp below the review line, centered, at most two lines,
                // with 32dp side padding of its own on top of the column's padding.
                description = new TextView(getContext());
                LinearLayout.LayoutParams dsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dsLayoutParams.topMargin = ResourceUtils.dpToPx(getContext(), 32);
                description.setLayoutParams(dsLayoutParams);
                description.setLayoutParams(dsLayoutParams);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                description.setGravity(Gravity.CENTER_HORIZONTAL);
                description.setMaxLines(2);
                description.setEllipsize(TextUtils.TruncateAt.END);
                description.setPadding(ResourceUtils.dpToPx(getContext(), 32), 0, ResourceUtils.dpToPx(getContext(), 32), 0);
                info.addView(description);
            }
        }

        { // close
            close = new ImageView(getContext());
            // A 24dp square close button, 8dp in from the right edge and 8dp down from the top.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Convert.dpToPx(getContext(), 24), Convert.dpToPx(getContext(), 24));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = Convert.dpToPx(getContext(), 8);
            layoutParams.topMargin = Convert.dpToPx(getContext(), 8);
            close.setLayoutParams(layoutParams);

            close.setBackground(createBg());
            // The button's bitmap is built by BitmapUtils from the embedded Base64 string.
            close.setImageBitmap(BitmapUtils.bitmapFromBase64(
                "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABSUlEQVR42u3ayw6CMBBA0a7w43z8KGri4+NkhSWRpAsRsLQz096bzL6cBE1LnSMiIiIiIiIioolOflo/jeAadn4ufvYacTo/vZ+bENKA8/ysodOEFOL0QkghTh8gHTTi5Eb6hhMiHSWBzhMLG+eeGOkXzjitJFDzQZBAWoIj9XsojmQGRwLJHE6I9JhZ+CNy4WZxciCZx0mJVAxOCqTicLZEKhYnRJp7wOfEAxaPE4NUDc4/SNXhrEWqEmfNq1MtTixSFTj/IlWFsxapShyAeMX4keZvXiPOACB1xm0Cp3GyHwLU44TbkiqQYjaexSNtsSvP8SHALE6xSCnOc4pBSnnYZR4px0mgWaScx6QxHwKKxzGHJHnAbgLpKry5XIJ0kQQaLkpqvoL3cgoucx6czkucKnDGjk7XNWBVOGNcJCciIiIiIiIi0t8b55hYiHsFa1kAAAAASUVORK5CYII="
            ));
            // Added last, so it is drawn above the cover it overlaps.
            addView(close);
            // Tapping close finishes the Activity; the context must be an Activity, or the cast
            // throws ClassCastException.
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) getContext()).finish();
                }
            });
        }
    }

    @Override
    public void showAd(AmazonAd ad) {
        //ignored
    }

    @Override
    public void showAd(final MonsterAd ad) {

        // With no banner URL the cover is not loaded at all.
        if (ad.getBanner() != null) {
            ImageLoader.getInstance(getContext()).DisplayImage(ad.getBanner(), getAdCoverView());
        }

        getAdTitleView().setText(ad.getTitle());
        // The icon URL goes to the shared ImageLoader, with the view from getAdIconView as the
        // target.
        ImageLoader.getInstance(getContext()).DisplayImage(ad.getIcon(), getAdIconView());
        getAdDescriptionView().setText(ad.getDescription());
        getAdActionView().setText(ad.getCallAction());
        // A null or non-numeric rating string shows as no stars.
        try {
            getAdRating().setRating(Float.parseFloat(ad.getRate()));
        } catch (NumberFormatException | NullPointerException e) {
            getAdRating().setRating(0f);
        }

        // A developer name that is null or the literal text "null" leaves the advertiser line
        // unchanged.
        if (ad.getDevName() != null && !ad.getDevName().equals("null")) {
            getAdvertiserView().setText(ad.getDevName());
        }

        // With a review count present, the hidden line is shown: rate "4.5" and count "120" give
        // "(4.5 - 120 reviews)". Both values go in as text, so a null rate prints as "null".
        if (ad.getRateCount() != null) {
            rateDetail.setVisibility(VISIBLE);
            rateDetail.setText(String.format("(%s - %s reviews)", ad.getRate(), ad.getRateCount()));
        }

        // Only the action button opens the Play Store on this page; showAd sets no click listener
        // on the rest of the view.
        getAdActionView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.goPlayStore(getContext());
            }
        });
    }

    @Override
    public TextView getAdvertiserView() {
        return advertiserName;
    }

    /**
     * Returns the small rating bar built in initView, which showAd sets through this getter.
     */
    @Override
    public RatingBar getAdRating() {
        return ratingBar;
    }

    @Override
    public ImageView getStoreView() {
        return store;
    }

    @Override
    public ImageView getAdIconView() {
        return icon;
    }

    @Override
    public TextView getAdTitleView() {
        return title;
    }

    @Override
    public Button getAdActionView() {
        return actionButton;
    }

    @Override
    public ImageView getAdCoverView() {
        return cover;
    }

    @Override
    public TextView getAdDescriptionView() {
        return description;
    }
}
