/*
 * Adapts an InMobi interstitial to AdWrapper, with this object acting as both the wrapper and the
 * SDK's event listener. The constructor initialises the InMobi SDK the same way the banner wrapper
 * does. It then creates the interstitial from the numeric unit id with itself as listener.
 * Readiness is read from the SDK's isReady rather than tracked in a field, and showAd shows only
 * when the ad is ready. Load success, failure, click and dismissal are forwarded to AdListener.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.Context;
import android.util.Log;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.commons.LogUtils;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiInterstitialWrapper extends InterstitialAdEventListener implements AdWrapper {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private InMobiInterstitial interstitialAd;
    private AdListener adListener;
    private String adUnitId;
    private LogAdsEvent logAdsEvent;

    public InmobiInterstitialWrapper(Context context, final AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        JSONObject consent = new JSONObject();
        try {
            consent.put("gdpr_consent_available", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        String appId = AppConfig.getInstance(context).getString("inmobi", "YOUR_INMOBI_ACCOUNT_ID");
        String initStatus = InMobiSdk.init(context, appId, consent);
        // Only the three known status messages are logged; any other message passes silently and
        // construction continues.
        switch (initStatus) {
            case "Success":
                Log.d(TAG, "InMobi SDK Initialization Success");
                break;
            case "Account id cannot be empty. Please provide a valid account id.":
                Log.e(TAG, "InMobi SDK Initialization Failed. Check logs for more information");
                break;
            case "SDK could not be initialized; an unexpected error was encountered.":
                Log.e(TAG, "InMobi SDK Initialization Failed. Check logs for more information");
                break;
        }
        LogUtils.log(adUnitId);
        this.adUnitId = adUnitId;
        // Passing this registers the overrides below as the ad's callbacks; parseLong throws
        // NumberFormatException for a non-numeric unit id.
        interstitialAd = new InMobiInterstitial(context, Long.parseLong(adUnitId), this);
        logAdsEvent = new LogAdsEvent(context, AdNetwork.INMOBI, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness is asked of the SDK on every call, so no local flag has to be kept in step
        // with loads or shows.
        return interstitialAd.isReady() ? true : false;
    }

    @Override
    public void loadAd() {
        interstitialAd.load();
        LogUtils.log("Inmobi - LoadAds");
    }

    @Override
    public void showAd() {
        // When the ad is not ready the call does nothing: nothing is shown, the listener is not
        // told and nothing is logged.
        if (interstitialAd.isReady()) {
            interstitialAd.show();
            // onAdOpened fires here on show and again from onAdClicked on a click, so a listener
            // can receive it twice for one ad.
            adListener.onAdOpened();
            logAdsEvent.logOpen();
            LogUtils.log("Inmobi" + " - " + "ShowAds" + " ");
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        super.onAdLoadFailed(ad, status);
        adListener.onAdError();
    }

    @Override
    public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> clickParams) {
        super.onAdClicked(ad, clickParams);
        adListener.onAdOpened();
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad) {
        super.onAdLoadSucceeded(ad);
        adListener.onAdLoaded();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        super.onAdDismissed(ad);
        adListener.onAdClosed();
    }

    @Override
    public void onDestroy() {
        // Destroying the wrapper reports a close to the listener, in addition to the close sent by
        // onAdDismissed.
        adListener.onAdClosed();
    }
}
