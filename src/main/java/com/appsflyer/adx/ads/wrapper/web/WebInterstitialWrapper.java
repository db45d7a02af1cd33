/*
 * Adapts a web page interstitial to AdWrapper. It stores the page address and has nothing to fetch
 * in advance, so loadAd reports success at once and isAdLoaded always returns true. showAd logs
 * open and impression, but not request success as the banner and native wrappers do, and then
 * launches WebInterstitialActivity with the address.
 */
package com.appsflyer.adx.ads.wrapper.web;

import android.content.Context;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdWrapper;

public class WebInterstitialWrapper implements AdWrapper {


    private LogAdsEvent logAdsEvent;
    private Context context;
    private String url;
    private AdListener adListener;

    public WebInterstitialWrapper(Context context, AdListener adListener, String url, From from) {
        this.context = context;
        this.url = url;
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.WEB, AdsType.FULL, from);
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
        logAdsEvent.logOpen();
        logAdsEvent.logImpression();
        // The stored address goes to the activity through an intent extra, and the activity's
        // layout loads it.
        WebInterstitialActivity.launch(context, url);
    }

    @Override
    public void onDestroy() {

    }
}
