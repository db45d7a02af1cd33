/*
 * Adapts the native interstitial to AdWrapper. There is nothing to fetch in advance, so loadAd
 * reports success at once and isAdLoaded always returns true. showAd logs request success, open
 * and impression, then launches NativeInterstitialActivity, which does the real loading and closes
 * itself on error. onDestroy has nothing to release.
 */
package com.appsflyer.adx.ads.wrapper.native_ad;

import android.content.Context;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdWrapper;

public class NativeInterstitialWrapper implements AdWrapper {

    private LogAdsEvent logAdsEvent;
    private Context context;
    private AdListener adListener;

    public NativeInterstitialWrapper(Context context, AdListener adListener, From from) {
        this.context = context;
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.NATIVE, AdsType.FULL, from);
    }

    @Override
    public void loadAd() {
        // Called synchronously, so adListener must be non-null when loadAd runs.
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
        NativeInterstitialActivity.launch(context);
    }

    @Override
    public void onDestroy() {

    }

}
