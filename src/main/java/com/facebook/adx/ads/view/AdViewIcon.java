/*
 * Builds an icon-style native ad: a shimmering placeholder that holds the app icon and,
 * overlapping it, a RelativeLayout with the ad-text label and an ad-choice image at the top right.
 * initView creates everything once. getAdIconView, getAdContainer and getAdChoiceView expose the
 * pieces to BaseAdView for binding.
 */
package com.facebook.adx.ads.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewIcon extends BaseAdView {

    private ImageView mAppIcon;
    private ShimmerFrameLayout mButtonShimmer;
    private RelativeLayout main;
    private LinearLayout adchoiceview;

    public AdViewIcon(Context context) {
        super(context);
    }

    @Override
    public FrameLayout getActionGroup() {
        return mButtonShimmer;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return main;
    }

    @Override
    public ImageView getAdIconView() {
        return mAppIcon;
    }

    @Override
    protected void initView() {
        // The placeholder is a FrameLayout-based shimmer, so mAppIcon and main are stacked on top
        // of each other rather than placed one after the other.
        placehoder = new ShimmerFrameLayout(getContext());
        mAppIcon = new ImageView(getContext());
        main = new RelativeLayout(getContext());
        main.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAppIcon.setId(createIdView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mAppIcon.setLayoutParams(layoutParams);
        mAppIcon.setBackgroundColor(HOLDER_COLOR);
        placehoder.addView(mAppIcon);
        // The shimmer is started here, and nothing in this class stops it.
        placehoder.startShimmer();
        FrameLayout ads = getAdText();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This top margin is 10 raw pixels; it is not passed through dpToPx like the other
        // margins.
        layoutParams2.topMargin = 10;
        ads.setLayoutParams(layoutParams2);
        main.addView(ads);
        ImageView img = adChoise(new ImageView(getContext()));
        // These params go on the wrapper rather than the image, because only a direct child of
        // main can use RelativeLayout alignment rules. They place the wrapper 3dp from the top and
        // 2dp from the right.
        RelativeLayout.LayoutParams ads_icon_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ads_icon_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ads_icon_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ads_icon_params.topMargin = dpToPx(3);
        ads_icon_params.rightMargin = dpToPx(2);
        // The image gets LinearLayout params because its parent is the LinearLayout wrapper, and
        // it is fixed at 8dp square.
        img.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8)));
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The image is wrapped in adchoiceview, which getAdChoiceView exposes. The wrapper carries
        // the top-right alignment params.
        adchoiceview = new LinearLayout(getContext());
        adchoiceview.setLayoutParams(ads_icon_params);
        adchoiceview.addView(img);
        main.addView(adchoiceview);
        placehoder.addView(main);
        addView(placehoder);
    }

}
