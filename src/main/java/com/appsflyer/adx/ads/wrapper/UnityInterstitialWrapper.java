/*
 * Shows a Unity Ads interstitial from the "video" placement through the UnityMonetization API.
 * This class neither initialises Unity nor requests content. isAdLoaded, loadAd and showAd each
 * check only that the context is an Activity and that the placement is already ready. As the show
 * listener, the class reports open and close to AdListener from onAdStarted and onAdFinished, and
 * logs open, impression and close events.
 */
package com.appsflyer.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.commons.LogUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityInterstitialWrapper implements AdWrapper, IUnityMonetizationListener, IShowAdListener {
    private Context context;
    private LogAdsEvent logAdsEvent;
    private AdListener adListener;

    public UnityInterstitialWrapper(Context context, AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        logAdsEvent= new LogAdsEvent(context, AdNetwork.UNITY, AdsType.FULL,from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        // The Activity check matters because showAd must cast the context to Activity to display
        // the content.
        if (context instanceof Activity && UnityMonetization.isReady("video"))
            return true;
        return false;
    }

    @Override
    public void loadAd() {
        // loadAd answers at once and never waits: onAdLoaded if the placement is ready now,
        // onAdError otherwise.
        if (context instanceof Activity && UnityMonetization.isReady("video"))
            adListener.onAdLoaded();
        else adListener.onAdError();

    }

    @Override
    public void showAd() {
        if (context instanceof Activity && UnityMonetization.isReady("video")) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
            // Only content of type SHOW_AD is cast and shown; other content types are not shown,
            // yet the log line below still runs.
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ((ShowAdPlacementContent) placementContent).show((Activity) context, this);
            }
            LogUtils.log("UnityWrapper", "showAd");
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String s) {
        adListener.onAdError();
    }

    @Override
    public void onPlacementContentReady(String s, PlacementContent placementContent) {

    }

    @Override
    public void onPlacementContentStateChange(String s, PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {

    }

    @Override
    public void onAdStarted(String placementId) {
        // Opened is reported and logged when playback starts, not when showAd is called.
        adListener.onAdOpened();
        logAdsEvent.logOpen();
    }

    @Override
    public void onAdFinished(String placementId, UnityAds.FinishState state) {
        adListener.onAdClosed();
        // An impression is logged only for a COMPLETED finish; e.g. a SKIPPED finish still sends
        // onAdClosed and logs a close, but no impression.
        if (state == UnityAds.FinishState.COMPLETED) {
            logAdsEvent.logImpression();
        }
        logAdsEvent.logClose();
    }
}
