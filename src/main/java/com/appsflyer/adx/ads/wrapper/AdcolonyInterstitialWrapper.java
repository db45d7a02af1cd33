/*
 * Adapts an AdColony interstitial to the AdWrapper contract. The constructor configures the
 * AdColony SDK with an app id read from AppConfig, and loadAd requests an interstitial with this
 * object as the listener. The SDK callbacks then forward fill, no-fill, click and close events to
 * the shared AdListener. The filled ad and the isLoad flag are set only in onRequestFilled, so
 * showAd needs loadAd to have been called and a fill to have arrived first.
 */
package com.appsflyer.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.commons.LogUtils;

public class AdcolonyInterstitialWrapper extends AdColonyInterstitialListener implements AdWrapper {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private AdColonyInterstitial adColonyInterstitial;
    private String adUnitId;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;
    /**
     * Starts false and is set true only when a fill arrives; nothing in this class sets it back.
     */
    private boolean isLoad = false;
    private String appID;

    public AdcolonyInterstitialWrapper(Context context, final AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        appID = AppConfig.getInstance(context).getString("adcolony", "YOUR_ADCOLONY_APP_ID");
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException here; the unit id is also handed to configure as the zone id.
        AdColony.configure(((Activity) context), appID, adUnitId);
        LogUtils.log(adUnitId);
        this.adUnitId = adUnitId;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADCOLONY, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        return isLoad;
    }

    @Override
    public void loadAd() {
        // Passing this as the listener means the result comes back through onRequestFilled or
        // onRequestNotFilled below.
        AdColony.requestInterstitial(adUnitId, this);
        LogUtils.log("Adcolony - LoadAds");
    }

    @Override
    public void showAd() {
        // adColonyInterstitial stays null until onRequestFilled has run, so this call must follow
        // a successful fill.
        adColonyInterstitial.show();
        logAdsEvent.logOpen();
        LogUtils.log("Adcolony" + " - " + "ShowAds" + " ");
    }

    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {
        super.onLeftApplication(ad);
        // Leaving the app from the ad is reported to the listener as a close.
        adListener.onAdClosed();
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        super.onClicked(ad);
        // A click is reported through onAdOpened; the listener has no separate click event.
        adListener.onAdOpened();
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        super.onClosed(ad);
        adListener.onAdClosed();
    }

    // The listener is told once the ad has been filled; showing is left to the caller.
    @Override
    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
        // Keeping the filled instance is what lets showAd display it later.
        this.adColonyInterstitial = adColonyInterstitial;
        isLoad = true;
        adListener.onAdLoaded();
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        super.onRequestNotFilled(zone);
        // A no-fill is logged and reported to the listener as an error.
        LogUtils.log("#No Fill" + " - " + "Adcolony" + " - " + zone);
        adListener.onAdError();
    }


    @Override
    public void onDestroy() {
    }
}
