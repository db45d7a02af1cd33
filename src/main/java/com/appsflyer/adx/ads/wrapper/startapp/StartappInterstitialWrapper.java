/*
 * Wraps a StartAppAd full-screen ad behind the AdWrapper interface. loadAd logs the load and
 * requests the ad with a listener that maps receive and fail events onto the AdListener and the
 * log. showAd passes a separate display listener that reports opens, closes and clicks. isAdLoaded
 * and onDestroy delegate to the SDK's readiness check and to its close call.
 */
package com.appsflyer.adx.ads.wrapper.startapp;

import android.content.Context;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdWrapper;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartappInterstitialWrapper implements AdWrapper {

    private StartAppAd startAppAd;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;

    public StartappInterstitialWrapper(Context context, AdListener adListener, From from) {
        startAppAd = new StartAppAd(context);
        this.adListener = adListener;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.STARTAPP, AdsType.FULL, from);
    }


    /**
     * Returns the SDK's ready flag, so a caller can use it to decide whether showAd is worth
     * calling.
     */
    @Override
    public boolean isAdLoaded() {
        return startAppAd.isReady();
    }


    /**
     * The load entry is written before the request, so it always comes before the matching success
     * or error entry.
     */
    @Override
    public void loadAd() {
        logAdsEvent.logLoad();
        // A new event listener is created for each request, so only that request's outcome is
        // reported through it.
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                adListener.onAdError();
                logAdsEvent.logError();
            }
        });
    }

    /**
     * Tearing down is delegated to StartAppAd.close.
     */
    @Override
    public void onDestroy() {
        startAppAd.close();
    }

    @Override
    public void showAd() {
        // Display callbacks are bound at show time: displayed counts as an open, hidden counts as
        // a close, and clicked is only logged.
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                adListener.onAdClosed();
                logAdsEvent.logClose();
            }

            @Override
            public void adDisplayed(Ad ad) {
                adListener.onAdOpened();
                logAdsEvent.logOpen();
            }

            @Override
            public void adClicked(Ad ad) {
                logAdsEvent.logClick();
            }

            @Override
            public void adNotDisplayed(Ad ad) {

            }
        });
    }
}
