/*
 * Builds a simple app-install card for a Monster ad. The card is a 64dp icon beside a column with
 * a one-line title, an italic "Sponsored" label and an install button, all inside a shimmer
 * wrapper. initView creates the widgets once and must run before setTextColor or showAd, which use
 * the fields it sets. showAd fills the title, button text, stars and icon, and makes both the
 * button and the whole card open the Play Store. It then calls stopLoading and makes the view
 * visible; Amazon ads are ignored.
 */
package com.appsflyer.adx.ads.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewSimple extends BaseAdView {


    private TextView mSponsored;
    private TextView mAppTitle;
    private ImageView mAppIcon;
    private Button installButton;


    public AdViewSimple(Context context) {
        super(context);
    }


    @Override
    protected void initView() {

        int bg = Color.parseColor("#F6F6F6");

        Drawable surfaceBg = getBackground();
        if (surfaceBg instanceof ColorDrawable)
            bg = ((ColorDrawable) surfaceBg).getColor();

        placehoder = new ShimmerFrameLayout(getContext());
        // The shimmer holder gets RelativeLayout params: full width and as tall as its content.
        placehoder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 4dp margin on every side insets the content from the card's edge.
        int p = dpToPx(4);
        frameParams.setMargins(p, p, p, p);
        frameLayout.setLayoutParams(frameParams);

        LinearLayout layoutInfo = new LinearLayout(getContext());
        layoutInfo.setOrientation(LinearLayout.HORIZONTAL);
        layoutInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each init method assigns its field, so it must run before that field is passed to
        // addView.
        initAppIcon();
        layoutInfo.addView(mAppIcon);

        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The order of the addView calls sets the column order: title, then sponsor label, then
        // button.
        initTitle();
        initSponsor();
        titleLayout.addView(mAppTitle);
        titleLayout.addView(mSponsored);
        initInstallButton();
        titleLayout.addView(installButton);
        layoutInfo.addView(titleLayout);
        frameLayout.addView(layoutInfo);

        placehoder.addView(frameLayout);
        placehoder.startShimmer();
        addView(placehoder);

    }



    @Override
    public void setTextColor(int color) {
        // Both labels re-read their colors after the base call; initView always creates mSponsored
        // here, so no null check is needed once initView has run.
        super.setTextColor(color);
        mAppTitle.setTextColor(getTitleColor());

        mSponsored.setTextColor(getSponsorColor());
    }

    /**
     * The sponsor label fills the column width in 10sp italic.
     */
    private void initSponsor() {
        mSponsored = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSponsored.setLayoutParams(params);
        mSponsored.setText("Sponsored");
        mSponsored.setTypeface(null, Typeface.ITALIC);
        mSponsored.setTextColor(getSponsorColor());
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }


    private void initAppIcon() {
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        // The icon is a fixed 64dp square with an 8dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64));
        params.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(params);
        mAppIcon.setBackgroundColor(HODER_COLOR);
    }


    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAppTitle.setLayoutParams(params);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextColor(getTitleColor());
        // One line with a trailing ellipsis keeps a long title from wrapping.
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);
        mAppTitle.setTextColor(getTitleColor());
    }

    private void initInstallButton() {
        installButton = new Button(getContext());
        installButton.setId(createIdView());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, dpToPx(4), 0, 0);

        installButton.setLayoutParams(params);
        // Both minimums are cleared (View's minimum height and TextView's own min height). The
        // button's height then comes from the 6dp vertical padding and the 11sp text instead of
        // the default button minimum.
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setPadding(dpToPx(25), dpToPx(6), dpToPx(25), dpToPx(6));
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        installButton.setTextColor(getButtonTextColor());
        // The background is a flat rounded rectangle, filled and outlined (1px) in getButtonColor
        // with a 6px corner radius. It replaces the default button background and has no pressed
        // state of its own.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getButtonColor());
        gradientDrawable.setStroke(1, getButtonColor());
        gradientDrawable.setCornerRadius(6);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable for the
        // same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            installButton.setBackground(gradientDrawable);
        } else {
            installButton.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Amazon ads are not rendered by this card.
     */
    @Override
    public void showAd(AmazonAd ad) {
    }

    @Override
    public void showAd(final MonsterAd ad) {

        getAdTitleView().setText(ad.getTitle());
        mAppTitle.setText(ad.getTitle());

        // The ad's call-to-action text becomes the button label.
        installButton.setText(ad.getCallAction());

        // The rating view comes from the base class and can be null here. A null or non-numeric
        // rating string shows as no stars.
        if (getAdRating() != null) {
            try {
                getAdRating().setRating(Float.parseFloat(ad.getRate()));
            } catch (NumberFormatException | NullPointerException e) {
                getAdRating().setRating(0f);
            }
        }

        // The icon URL goes to the shared ImageLoader, with mAppIcon, returned by getAdIconView,
        // as the target.
        ImageLoader.getInstance(getContext()).DisplayImage(ad.getIcon(), getAdIconView());

        // The button and the card both call goPlayStore, so a tap anywhere on the card opens the
        // store.
        installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.goPlayStore(getContext());
            }
        });


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.goPlayStore(getContext());
            }
        });

        // Loading ends only after all data and listeners are set, and the view is made visible
        // last.
        stopLoading();
        setVisibility(View.VISIBLE);

    }



    /**
     * These getters hand the built widgets to callers working through the base type; showAd itself
     * reaches the title and icon through them.
     */
    @Override
    public Button getAdActionView() {
        return installButton;
    }

    @Override
    public ImageView getAdIconView() {
        return mAppIcon;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }
}
