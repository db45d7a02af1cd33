/*
 * Builds a full-screen native ad layout in code and fills it from a MonsterAd. initView creates
 * the views: a cover image on top, a green action button pinned to the bottom, and a vertical
 * column between them holding the icon, title, advertiser, rating, review count and description.
 * The cover and the button get generated ids because the column's layout rules refer to them. The
 * getters expose these views to the BaseAdView contract. showAd loads the images, sets the texts
 * and rating, and wires the button to the store.
 */
package com.appsflyer.adx.custom.ads;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.ads.ImageView9x16;
import com.appsflyer.adx.ads.monster.BaseAdView;
import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.commons.ViewUtils;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;

public class SplashAdView extends BaseAdView {

    public SplashAdView(Context context) {
        super(context);
    }

    /**
     * The pressed state is added before the empty state set because StateListDrawable picks the
     * first matching entry. An empty set matches every state, so putting it first would hide the
     * darker pressed colour. The 400 ms fade applies when a state is left.
     */
    private StateListDrawable createBgAction() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(400);
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRectangle(Color.parseColor("#298c13")));
        drawable.addState(new int[]{}, createRectangle(Color.parseColor("#37af1c")));
        return drawable;
    }

    /**
     * A solid rectangle with 3 dp rounded corners, used for both button states.
     */
    private Drawable createRectangle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(ResourceUtils.dpToPx(getContext(), 3));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * These fields stay null until initView runs, so the getters and showAd depend on initView
     * having been called first.
     */
    private ImageView icon;
    private TextView title;
    private RatingBar ratingBar;
    private TextView description;
    private Button actionButton;
    private ImageView cover;
    private TextView advertiserName;
    private TextView rateDetail;
    private ImageView store;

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

    @Override
    public ImageView getAdIconView() {
        return icon;
    }

    @Override
    public RatingBar getAdRating() {
        return ratingBar;
    }

    @Override
    public TextView getAdTitleView() {
        return title;
    }

    @Override
    public TextView getAdvertiserView() {
        return advertiserName;
    }

    @Override
    public ImageView getStoreView() {
        return store;
    }

    @Override
    public void initView() {
        // Full width with height from its own measuring and a center crop. The id is required
        // because the content column is placed BELOW it.
        cover = new ImageView9x16(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cover.setLayoutParams(layoutParams);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setId(ViewUtils.createIdView());
        addView(cover);

        // The button is pinned to the parent's bottom with 32 dp side margins and 16 dp above and
        // below. Its id anchors the column's ABOVE rule.
        actionButton = new Button(getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.leftMargin = ResourceUtils.dpToPx(getContext(), 32);
        layoutParams2.rightMargin = ResourceUtils.dpToPx(getContext(), 32);
        layoutParams2.topMargin = ResourceUtils.dpToPx(getContext(), 16);
        layoutParams2.bottomMargin = ResourceUtils.dpToPx(getContext(), 16);
        actionButton.setLayoutParams(layoutParams2);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackground(createBgAction());
        actionButton.setId(ViewUtils.createIdView());
        addView(actionButton);

        // Content column between the cover image and the action button
        LinearLayout priotyLayout = new LinearLayout(getContext());
        // MATCH_PARENT height, but the ABOVE and BELOW rules limit the column to the space between
        // the cover and the button. The cover and the button therefore need their ids before these
        // rules are added.
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams5.addRule(RelativeLayout.ABOVE, actionButton.getId());
        layoutParams5.addRule(RelativeLayout.BELOW, cover.getId());
        priotyLayout.setLayoutParams(layoutParams5);
        priotyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        priotyLayout.setOrientation(LinearLayout.VERTICAL);
        priotyLayout.setPadding(ResourceUtils.dpToPx(getContext(), 32), ResourceUtils.dpToPx(getContext(), 16), ResourceUtils.dpToPx(getContext(), 32), 0);
        addView(priotyLayout);

        icon = new ImageView(getContext());
        // The icon is a fixed 64 dp square, converted to pixels for the current density.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ResourceUtils.dpToPx(getContext(), 64), ResourceUtils.dpToPx(getContext(), 64));
        icon.setLayoutParams(layoutParams4);
        priotyLayout.addView(icon);

        // Bold and centered, limited to two lines, with overflow cut off by an ellipsis at the
        // end.
        title = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams10.topMargin = ResourceUtils.dpToPx(getContext(), 16);
        title.setLayoutParams(layoutParams10);
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        priotyLayout.addView(title);

        // Black at half alpha, so it reads as secondary text under the title.
        advertiserName = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        advertiserName.setLayoutParams(layoutParams7);
        advertiserName.setTextColor(Color.BLACK);
        advertiserName.setAlpha(0.5f);
        advertiserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        priotyLayout.addView(advertiserName);

        // Uses the platform's small rating bar style, 16 dp below the advertiser name.
        ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams8.topMargin = ResourceUtils.dpToPx(getContext(), 16);
        ratingBar.setLayoutParams(layoutParams8);
        priotyLayout.addView(ratingBar);

        // Hidden by default; showAd makes it visible only when the ad supplies a rate count.
        rateDetail = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rateDetail.setLayoutParams(layoutParams6);
        rateDetail.setVisibility(GONE);
        rateDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        priotyLayout.addView(rateDetail);

        // Full column width with an extra 32 dp of side padding inside the column, limited to two
        // lines.
        description = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = ResourceUtils.dpToPx(getContext(), 32);
        description.setLayoutParams(layoutParams3);
        description.setLayoutParams(layoutParams3);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setMaxLines(2);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setPadding(ResourceUtils.dpToPx(getContext(), 32), 0, ResourceUtils.dpToPx(getContext(), 32), 0);
        priotyLayout.addView(description);
    }

    @Override
    public void showAd(final MonsterAd monsterAd) {

        // The cover image is optional; without a banner URL the cover view keeps whatever it
        // already shows.
        if (monsterAd.getBanner() != null)
            ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getBanner(), getAdCoverView());
        getAdTitleView().setText(monsterAd.getTitle());
        // The icon is requested without a null check, unlike the banner.
        ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getIcon(), getAdIconView());
        getAdDescriptionView().setText(monsterAd.getDescription());
        getAdActionView().setText(monsterAd.getCallAction());
        // The rate is parsed as text. For example, "4.5" sets 4.5 stars, while "abc" or a null
        // rate throws, and the handler falls back to 0.
        try {
            getAdRating().setRating(Float.parseFloat(monsterAd.getRate()));
        } catch (NumberFormatException | NullPointerException e) {
            getAdRating().setRating(0f);
        }
        // Both a null name and the literal text "null" are skipped, and the advertiser view keeps
        // its previous text.
        if (monsterAd.getDevName() != null && !monsterAd.getDevName().equals("null"))
            getAdvertiserView().setText(monsterAd.getDevName());
        // For example, rate "4.5" with count "1200" shows "(4.5 - 1200 reviews)".
        if (monsterAd.getRateCount() != null) {
            rateDetail.setVisibility(VISIBLE);
            rateDetail.setText(String.format("(%s - %s reviews)", monsterAd.getRate(), monsterAd.getRateCount()));
        }
        // Only the action button is wired; a tap opens the store through the ad itself, using this
        // view's context.
        getAdActionView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                monsterAd.goPlayStore(getContext());
            }
        });
    }
}
