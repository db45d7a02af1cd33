/*
 * Wraps an Appnext BannerView behind the BannerAdWrapper interface. The constructor fixes the
 * placement and size. loadAd attaches a listener and then starts the request. The listener
 * forwards each Appnext callback to the AdListener and to the event log. getAdView returns the
 * same view instance that loadAd fills.
 */
package com.appsflyer.adx.ads.wrapper.appnext;

import android.content.Context;
import android.view.View;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdSize;
import com.appsflyer.adx.ads.wrapper.BannerAdWrapper;

public class AppnextBannerWrapper implements BannerAdWrapper {

    private BannerView bannerView;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;

    public AppnextBannerWrapper(Context context, AdListener adListener, String unitId, AdSize adSize) {
        bannerView = new BannerView(context);
        bannerView.setPlacementId(unitId);
        // Only AdSize.SMALL maps to BANNER; every other value, null included, gets
        // MEDIUM_RECTANGLE.
        bannerView.setBannerSize(adSize == AdSize.SMALL ? BannerSize.BANNER : BannerSize.MEDIUM_RECTANGLE);
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.STARTAPP, AdsType.FULL);
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    public void loadAd() {
        final BannerAdRequest bannerAdRequest = new BannerAdRequest();
        bannerAdRequest.setCreativeType("all");
        bannerAdRequest.setAutoPlay(true);
        bannerAdRequest.setVideoLength("15");

        // The listener is attached before the request starts, so this request's callbacks reach
        // it. Each call to loadAd replaces the listener set by the previous call.
        bannerView.setBannerListener(new BannerListener() {
            @Override
            public void adImpression() {
                // An impression is reported to the listener and the log as an open.
                adListener.onAdOpened();
                logAdsEvent.logOpen();
            }

            @Override
            public void onAdLoaded(String s, AppnextAdCreativeType type) {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onError(AppnextError appnextError) {
                adListener.onAdError();
                logAdsEvent.logError();
            }
        });
        bannerView.loadAd(bannerAdRequest);
        // Here the load is logged after the request has been issued.
        logAdsEvent.logLoad();
    }

    @Override
    public void setAdsize(AdSize adSize) {

    }
}
