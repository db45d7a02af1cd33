/*
 * Presents a web page as a full-screen ad behind the AdWrapper interface. isAdLoaded always
 * answers true and loadAd reports success synchronously, without network work. showAd logs open
 * and impression, but not request success, and launches WebInterstitialActivity with the stored
 * url. onDestroy reports the close to the listener.
 */
package com.facebook.adx.ads.wrapper.web;

import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.wrapper.AdWrapper;

public class WebInterstitialWrapper implements AdWrapper {

    private Context context;
    private LogAdsEvent logAdsEvent;
    private AdListener adListener;
    private String url;

    public WebInterstitialWrapper(Context context, AdListener adListener, String url, From from, String adUnitId) {
        this.context = context;
        this.url = url;
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.WEB, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public void loadAd() {
        // Requires a non-null adListener, unlike onDestroy, which checks for null.
        adListener.onAdLoaded();
    }

    @Override
    public void showAd() {
        logAdsEvent.logOpen();
        logAdsEvent.logImpression();
        WebInterstitialActivity.launch(context, url);
    }

    @Override
    public void onDestroy() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
