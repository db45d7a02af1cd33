/*
 * Loads one native ad through MonsterAdLoader and fills it into the template view that the parent
 * class builds. loadAd asks for an ad matching the configured size and unit id. On success the ad
 * is stored in nativeAd, the listener is told, and showAd runs at once to fill titles, images and
 * the rating and to wire clicks. showAd reads nativeAd, so it has an ad to show only after a
 * successful load. Failures go to the listener and to an "adx_error" event.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ad.MonsterAd;
import com.facebook.adx.commons.ad.MonsterAdLoader;
import com.facebook.adx.commons.lazylist.ImageLoader;

public class MonNativeWrapper extends NativeWrapper {

    private BaseAdView adView;
    private MonsterAd nativeAd;
    private AdConfig config;

    public MonNativeWrapper(Context context, String adUnitId, AdListener adListener, AdConfig config, BaseAdView adView) {
        super(context, adUnitId, adListener, config, adView);
        this.config =config;
        // The parent constructor has already cached a view, so getTemplateView hands back that
        // same instance and both classes' adView fields point to one view.
        if (adView == null) {
            this.adView = getTemplateView();
        } else {
            this.adView = adView;
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The loader gets the ad size as text and the unit id as placement. Nothing is kept of the
        // loader, and results arrive only through the listener below.
        new MonsterAdLoader.Builder(getContext())
                .setOnLoadMonsterAdListener(new MonsterAdLoader.OnLoadMonsterAdListener() {
                    @Override
                    public void onLoadMonsterAdFail(String message) {
                        if (getAdListener() != null) {
                            getAdListener().onAdError(message);
                        }
                        // Logged with the same "Native"/"Monster" parameters as the impression in
                        // showAd, so errors and impressions can be counted against each other.
                        LogUtils.logEvent(getContext(), "adx_error", LogUtils.buildAdParams("Native", "Monster", getUnitId()));
                    }

                    @Override
                    public void onLoadMonsterAdSuccess(MonsterAd monsterAd) {
                        nativeAd = monsterAd;
                        if (getAdListener() != null) {
                            getAdListener().onAdLoaded();
                        }
                        // A loaded ad is shown at once, with no separate showAd call from outside.
                        showAd();
                    }
                })
                .setAdType(config.getAdSize().toString())
                .setPlacementId(getUnitId())
                .build()
                .loadMonsterAd();
    }

    @Override
    public void showAd() {
        // This returns the cached template view rather than a new one, unless setAdView(null) has
        // cleared it.
        adView = getTemplateView();
        // When the ad gives no rate, the rating bar shows 4.8. A rate such as "4.5" is parsed to
        // 4.5f and must be a valid float string.
        float rating = 4.8f;
        if (nativeAd.getRate() != null) {
            rating = Float.parseFloat(nativeAd.getRate());
        }
        if (adView.getAdTitleView() != null) {
            adView.getAdTitleView().setText(nativeAd.getTitle());
        }
        if (adView.getAdDescriptionView() != null) {
            adView.getAdDescriptionView().setText(nativeAd.getDescription());
        }
        if (adView.getAdvertiserView() != null) {
            adView.getAdvertiserView().setText(nativeAd.getDevName());
        }
        // The action view is cast to Button, so any template with an action view must use a Button
        // there.
        if (adView.getAdActionView() != null) {
            ((Button) adView.getAdActionView()).setText(nativeAd.getCallAction());
        }
        if (adView.getAdRating() != null) {
            adView.getAdRating().setRating(rating);
        }
        if(adView.getAdIconView() != null) {
            ImageLoader.getInstance(getContext()).DisplayImage(nativeAd.getIcon(), (ImageView) adView.getAdIconView());
        }
        if (adView.getAdCoverView() != null) {
            ImageLoader.getInstance(getContext()).DisplayImage(nativeAd.getBanner(), (ImageView) adView.getAdCoverView());
        }
        adView.setVisibility(View.VISIBLE);

        // A tap anywhere on the container opens the ad's destination through goBrowser and then
        // reports onAdOpened.
        adView.getAdContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.goBrowser(getContext());

                if (getAdListener() != null) {
                    getAdListener().onAdOpened();
                }
            }
        });
        // Loading is stopped only after content, visibility and click handling are set. An
        // impression is then logged each time showAd runs.
        adView.stopLoading();
        LogUtils.logEvent(getContext(), "adx_impression", LogUtils.buildAdParams("Native", "Monster", getUnitId()));
    }
}
