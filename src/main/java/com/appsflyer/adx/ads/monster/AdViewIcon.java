/*
 * Shows an ad as a lone icon image. The icon is first shown as a coloured block inside a
 * shimmering ShimmerFrameLayout placeholder. When a MonsterAd arrives, showAd loads its icon URL
 * into that image, calls stopLoading and overlays a small ad-choices marker at the top centre. An
 * AmazonAd is ignored.
 */
package com.appsflyer.adx.ads.monster;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appsflyer.adx.commons.ad.AmazonAd;
import com.appsflyer.adx.commons.ad.MonsterAd;
import com.appsflyer.adx.commons.lazylist.ImageLoader;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewIcon extends BaseAdView {
    private ImageView mAppIcon;

    public AdViewIcon(Context context) {
        super(context);
    }

    @Override
    public ImageView getAdIconView() {
        return mAppIcon;
    }

    /**
     * The icon starts as a HODER_COLOR block wrapped in the shimmer frame, which starts shimmering
     * at once and is added in place of the bare icon.
     */
    @Override
    protected void initView() {
        placehoder = new ShimmerFrameLayout(getContext());
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(createIdView());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-1, -2);
        mAppIcon.setLayoutParams(iconParams);
        mAppIcon.setBackgroundColor(HODER_COLOR);
        placehoder.addView(mAppIcon);
        placehoder.startShimmer();
        addView(placehoder);
    }

    /**
     * ImageLoader fetches the ad's icon URL into the same ImageView created in initView, so
     * initView must have run first.
     */
    @Override
    public void showAd(MonsterAd ad) {
        ImageLoader.getInstance(getContext()).DisplayImage(ad.getIcon(), mAppIcon);
        stopLoading();
        RelativeLayout.LayoutParams lp;

        ImageView imgSponsor = adChoise(new ImageView(getContext()));

        // The marker is 20×9 dp, centred horizontally 3dp below the top, and drawn at 60% opacity.
        lp = new RelativeLayout.LayoutParams(dpToPx(20), dpToPx(9));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = dpToPx(3);
        imgSponsor.setLayoutParams(lp);
        imgSponsor.setAlpha(0.6f);
        addView(imgSponsor);

    }

    @Override
    public void showAd(AmazonAd ad) {

    }
}
