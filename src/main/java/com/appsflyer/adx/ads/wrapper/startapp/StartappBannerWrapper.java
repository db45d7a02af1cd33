/*
 * Puts a Startapp banner view behind the BannerAdWrapper interface. The wrapper itself serves as
 * the banner's listener: the view is built with this object, so the receive, fail and click
 * callbacks arrive here. They are forwarded to the AdListener and to the event log. The shared
 * context is kept so that setAdsize can rebuild the view.
 */
package com.appsflyer.adx.ads.wrapper.startapp;

import android.content.Context;
import android.view.View;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdSize;
import com.appsflyer.adx.ads.wrapper.BannerAdWrapper;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Cover;

public class StartappBannerWrapper implements BannerAdWrapper, BannerListener {

    private Banner banner;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;
    /**
     * Kept only so that setAdsize can construct a replacement view.
     */
    private Context context;

    public StartappBannerWrapper(Context context, AdListener adListener, AdSize adSize, int backgroundColor) {
        this.context = context;
        // SMALL gets a Banner; any other size, null included, gets a Cover, which is assigned to
        // the same Banner field.
        if (adSize == AdSize.SMALL)
            banner = new Banner(context, this);
        else
            banner = new Cover(context, this);
        this.adListener = adListener;
        banner.setBackgroundColor(backgroundColor);
        logAdsEvent = new LogAdsEvent(context, AdNetwork.STARTAPP, AdsType.BANNER);
    }

    @Override
    public View getAdView() {
        return banner;
    }

    @Override
    public void loadAd() {

    }

    /**
     * Clicks are only logged and are not passed to the AdListener.
     */
    @Override
    public void onClick(View view) {
        logAdsEvent.logClick();
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        adListener.onAdError();
        logAdsEvent.logError();
    }

    @Override
    public void onReceiveAd(View view) {
        adListener.onAdLoaded();
        logAdsEvent.logRequestSuccess();
    }

    /**
     * This swaps in a new view object, so a view obtained earlier from getAdView is no longer the
     * one this wrapper manages. Callers must fetch getAdView again after calling this.
     */
    @Override
    public void setAdsize(AdSize adSize) {
        if (adSize == AdSize.SMALL)
            banner = new Banner(context, this);
        else
            banner = new Cover(context, this);
    }
}
