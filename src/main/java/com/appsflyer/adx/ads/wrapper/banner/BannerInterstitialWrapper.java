/*
 * Adapts the banner interstitial to AdWrapper. There is nothing to fetch in advance, so loadAd
 * reports success at once and isAdLoaded always returns true. showAd logs request success, open
 * and impression in that order, then launches BannerInterstitialActivity, which is where the ad
 * actually loads. onDestroy has nothing to release.
 */
package com.appsflyer.adx.ads.wrapper.banner;

import android.content.Context;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdWrapper;

public class BannerInterstitialWrapper implements AdWrapper {

    private LogAdsEvent logAdsEvent;
    private AdListener adListener;
    private Context context;


    public BannerInterstitialWrapper(Context context, AdListener adListener, From from) {
        this.context = context;
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.BANNER, AdsType.FULL, from);
    }

    @Override
    public void loadAd() {
        // The listener is called synchronously, so it must be non-null and ready when loadAd runs.
        adListener.onAdLoaded();
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public void showAd() {
        logAdsEvent.logRequestSuccess();
        logAdsEvent.logOpen();
        logAdsEvent.logImpression();
        BannerInterstitialActivity.launch(context);
    }

    @Override
    public void onDestroy() {

    }

}
