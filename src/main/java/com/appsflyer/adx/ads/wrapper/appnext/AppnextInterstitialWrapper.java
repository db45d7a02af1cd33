/*
 * Adapts an Appnext Interstitial to the AdWrapper interface. loadAd registers callbacks that turn
 * the SDK's error, loaded, closed and opened events into AdListener calls plus log entries, and
 * then requests the ad. showAd displays the ad, isAdLoaded reports the SDK's readiness, and
 * onDestroy releases the SDK object.
 */
package com.appsflyer.adx.ads.wrapper.appnext;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.ads.wrapper.AdWrapper;

public class AppnextInterstitialWrapper implements AdWrapper {

    private Interstitial interstitialAd;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;

    public AppnextInterstitialWrapper(Context context, AdListener adListener, String unitId, From from) {
        // The unitId is passed to the SDK as the placement of this interstitial.
        interstitialAd = new Interstitial(context, unitId);
        this.adListener = adListener;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.STARTAPP, AdsType.FULL, from);
    }

    /**
     * Delegates to the SDK, so a caller can check readiness before calling showAd.
     */
    @Override
    public boolean isAdLoaded() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public void loadAd() {
        // All callbacks are registered on every loadAd call, before interstitialAd.loadAd runs, so
        // the outcome of that request is routed to the current listener.
        interstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                adListener.onAdError();
                logAdsEvent.logError();
            }
        });
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s, AppnextAdCreativeType appnextAdCreativeType) {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }
        });
        interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                adListener.onAdClosed();
                logAdsEvent.logClose();
            }
        });

        interstitialAd.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                adListener.onAdOpened();
                logAdsEvent.logOpen();
            }
        });

        // Clicks are only logged; they are not forwarded to the AdListener.
        interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                logAdsEvent.logClick();
            }
        });
        // The load is logged before the request, so the load entry comes before any success or
        // error entry that the request produces.
        logAdsEvent.logLoad();
        interstitialAd.loadAd();
    }

    @Override
    public void onDestroy() {
        interstitialAd.destroy();
    }

    @Override
    public void showAd() {
        // Autoplay is switched on right before each display, not when the ad is loaded.
        interstitialAd.setAutoPlay(true);
        interstitialAd.showAd();
    }
}
