/*
 * Wraps an AppLovin MAX interstitial behind AdWrapper and receives the MAX callbacks itself,
 * relaying them to an AdListener and to analytics. The constructor creates the ad, registers this
 * object as its listener and starts the first load right away, so a load can finish before any
 * caller acts. isAdLoaded then reports readiness, and showAd displays the ad under the stored
 * placement. Load failures and impressions are also sent as adx_error and adx_impression events
 * built from the unit id.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;

public class ApplovinInterstitialWrapper implements AdWrapper, MaxAdListener {

    private final String TAG = getClass().getSimpleName();
    private int retryAttempt;
    private Context context;

    private LogAdsEvent logAdsEvent;
    private MaxInterstitialAd interstitialAd;

    private String adUnitId;
    private AdListener adListener;
    private String mPlacement;

    public ApplovinInterstitialWrapper(Context context, AdListener adListener, String adUnitId, String placementId) {
        this.context = context;
        this.adListener = adListener;
        // The context must be an Activity because it is cast here; any other Context throws
        // ClassCastException before the listener is set.
        interstitialAd = new MaxInterstitialAd(adUnitId, (Activity) context);
        // The listener is set before loadAd, so a load result cannot arrive with no receiver.
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
        LogUtils.log(adUnitId);
        this.adUnitId = adUnitId;
        this.mPlacement = placementId;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.APPLOVIN, AdsType.FULL, From.INAPP, adUnitId);
    }

    @Override
    public void showAd() {
        // The open event is logged right after the show request, whether or not the SDK actually
        // displays the ad; a display failure arrives later through onAdDisplayFailed.
        interstitialAd.showAd(mPlacement);
        logAdsEvent.logOpen();
        LogUtils.log("G - ShowAds ");
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness comes straight from the MAX ad, so it becomes true only after the load started
        // in the constructor succeeds.
        return interstitialAd.isReady();
    }

    @Override
    public void loadAd() {
        LogUtils.log("APPLOVIN - LoadAds");
    }

    @Override
    public void onDestroy() {
        adListener.onAdClosed();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        adListener.onAdLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The message joins the MAX error text and the unit id the SDK passed in, giving
        // "APPLOVIN: error <message> - <unit id>".
        adListener.onAdError("APPLOVIN: error " + error.getMessage() + " - " + adUnitId);
        LogUtils.logEvent(this.context,
                "adx_error",
                LogUtils.buildAdParams("Interstitial", "Applovin", adUnitId));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LogUtils.logEvent(this.context,
                "adx_impression",
                LogUtils.buildAdParams("Interstitial", "Applovin", adUnitId));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // A click is reported to the listener as onAdOpened.
        adListener.onAdOpened();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Hiding the ad after it was shown is what reports onAdClosed.
        adListener.onAdClosed();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Unlike load failures, display failures report the numeric MAX error code instead of the
        // message, and they send no adx_error event.
        adListener.onAdError("APPLOVIN: error " + error.getCode() + " - " + adUnitId);
    }

}
