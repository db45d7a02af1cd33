/*
 * Presents a banner as a full-screen ad behind the AdWrapper interface. No ad is fetched here:
 * isAdLoaded always answers true and loadAd reports success at once. The banner only loads inside
 * BannerInterstitialActivity after showAd. showAd logs request success, open and impression before
 * it launches that activity, and onDestroy reports the close to the listener.
 */
package com.facebook.adx.ads.wrapper.banner;

import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.wrapper.AdWrapper;

public class BannerInterstitialWrapper implements AdWrapper {

    private Context context;
    private LogAdsEvent logAdsEvent;
    private AdListener adListener;

    public BannerInterstitialWrapper(Context context, AdListener adListener, From from, String adUnitId) {
        this.context = context;
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.BANNER, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public void loadAd() {
        // Unlike onDestroy there is no null check, so adListener must be non-null before loadAd is
        // called.
        adListener.onAdLoaded();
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
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
