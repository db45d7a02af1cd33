/*
 * Builds a banner ad from a full-width cover image with a translucent white panel laid over its
 * bottom edge. The panel holds a bold one-line title and a description limited to two lines and
 * 150 characters. initView assembles the tree from the private init and get helpers, each of which
 * also stores its view in a field for the getters. dpToPx is overridden with a rounding
 * dp-to-pixel conversion. Showing a MonsterAd only calls stopLoading, and showing an AmazonAd does
 * nothing.
 */
package com.appsflyer.adx.ads.monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;

public class AdViewBanner extends BaseAdView {
    private TextView mDescription;
    private TextView mAppTitle;
    private ImageView mCover;
    private TextView mSponsored;

    public AdViewBanner(Context context) {
        super(context);
    }

    @Override
    public View getAdCoverView() {
        return mCover;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    public TextView getAdDescriptionView() {
        return mDescription;
    }

    /**
     * The cover is added to the FrameLayout before the panel, and FrameLayout draws later children
     * on top, so the panel covers the lower part of the image.
     */
    @Override
    protected void initView() {
        ImageView imgCell = getCoverView();

        FrameLayout main = new FrameLayout(getContext());
        main.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));

        LinearLayout group = new LinearLayout(getContext());
        FrameLayout.LayoutParams llayoutParams = new FrameLayout.LayoutParams(-1, -2);
        group.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        // Bottom gravity pins the text panel to the bottom of the frame rather than the top.
        llayoutParams.gravity = Gravity.BOTTOM;
        group.setLayoutParams(llayoutParams);
        group.setOrientation(LinearLayout.VERTICAL);

        group.setBackgroundColor(Color.WHITE);

        // setBackgroundColor leaves a colour drawable behind, so its alpha can be changed; 95 of
        // 255 makes the white about 37% opaque.
        Drawable background = group.getBackground();
        background.setAlpha(95);

        initTitle();
        group.addView(mAppTitle);

        initDescription();
        group.addView(mDescription);

        main.addView(imgCell);
        main.addView(group);

        addView(main);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 5dp at density
     * 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
     */
    @Override
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    private void initTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(createIdView());
        mAppTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextColor(getTitleColor());
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void initDescription() {
        mDescription = new TextView(getContext());
        mDescription.setId(createIdView());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.rightMargin = dpToPx(8);
        mDescription.setLayoutParams(params);
        // Two lines are always reserved, whatever the text length.
        mDescription.setLines(2);

        // TextView applies its filters to setText as well as typing, so a 200-character
        // description is stored as its first 150 characters.
        InputFilter filter = new InputFilter.LengthFilter(150);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = filter;
        mDescription.setFilters(filterArray);
    }

    private void initSponsor() {
        mSponsored = new TextView(getContext());
        mSponsored.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        mSponsored.setText("Sponsored");
        mSponsored.setTextColor(getSponsorColor());
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * The new view is kept in mCover as well as returned, and that field is what getAdCoverView
     * hands out.
     */
    private ImageView getCoverView() {
        mCover = new ImageView(getContext());
        mCover.setId(createIdView());
        mCover.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mCover;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    /**
     * Only the loading state is ended; no text or image is bound from the ad here.
     */
    @Override
    public void showAd(MonsterAd ad) {
        stopLoading();
    }

    @Override
    public void showAd(AmazonAd ad) {

    }
}
