/*
 * Loads and shows Unity full-screen ads for one placement, and reports their lifecycle to an
 * AdListener and to LogAdsEvent. The constructor registers a UnityAds listener for ready, start,
 * finish and error events, and that listener stays in UnityAds until onDestroy removes it. loadAd
 * loads the placement, and on success it logs an open and goes straight to DisplayRewardedVideoAd.
 * A finished load therefore leads directly to the ad being shown.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

public class UnityInterstitialWrapper implements AdWrapper {

    private Context context;
    private AdListener adListener;
    private String placement;
    private LogAdsEvent logAdsEvent;
    private IUnityAdsListener unityAdsListener;

    public UnityInterstitialWrapper(final Context context,
                                    final AdListener adListener,
                                    final String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        this.placement = adUnitId;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.UNITY, AdsType.FULL, from, adUnitId);
        // The events below arrive through UnityAds.addListener rather than through this object's
        // own calls.
        unityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onUnityAdsStart(String s) {
                // An impression is counted when playback starts, not when the ad loads.
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Interstitial", "Unity", adUnitId));
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Every finish state, whether completed, skipped or errored, is reported as closed
                // and logged as a close.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                logAdsEvent.logClose();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // The error text is "UNITY: " followed by the message Unity passes in.
                adListener.onAdError("UNITY: " + s);
                logAdsEvent.logError();
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Interstitial", "Unity", adUnitId));
            }
        };
        UnityAds.addListener(unityAdsListener);
    }


    @Override
    public void showAd() {
    }

    @Override
    public void onDestroy() {
        // Clearing the field makes a second onDestroy call do nothing.
        if (unityAdsListener != null) {
            UnityAds.removeListener(unityAdsListener);
            unityAdsListener = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness is checked through UnityMonetization for this placement.
        return UnityMonetization.isReady(placement);
    }

    @Override
    public void loadAd() {
        UnityAds.load(placement, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Shows the ad as soon as it has loaded
                adListener.onAdLoaded();
                // The open is logged on load success, before the show call, and whether or not the
                // show goes ahead.
                logAdsEvent.logOpen();
                DisplayRewardedVideoAd();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId) {
                // The placement id is the only detail passed on, e.g. "UNITY: " plus the id.
                adListener.onAdError("UNITY: " + placementId);
                logAdsEvent.logError();
            }

        });
    }

    public void DisplayRewardedVideoAd() {
        // When the placement is not ready, nothing is shown and no callback fires. Showing needs
        // the context to be an Activity.
        if (UnityAds.isReady(placement)) {
            UnityAds.show((Activity) context, placement);
        }
    }
}
