/*
 * Wraps an Audience Network interstitial behind AdWrapper. The constructor creates the ad and an
 * anonymous InterstitialAdListener, and loadAd attaches that listener to each request. Its
 * callbacks tell the AdListener about loads, errors, clicks and dismissal, and send adx_error and
 * adx_impression events. showAd and loadAd also record open and load events through LogAdsEvent,
 * and onDestroy releases the SDK ad.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;

public class FacebookInterstitialWrapper implements AdWrapper, InterstitialAdListener {
    private final String TAG = getClass().getSimpleName();
    private InterstitialAd interstitialAd;
    InterstitialAdListener interstitialAdListener;
    private LogAdsEvent logAdsEvent;
    private AdListener adListener;

    public FacebookInterstitialWrapper(Context context, AdListener adListener, String adUnitId, From from) {
        this.adListener = adListener;
        // When checkInstallSource returns false, the unit id gets a test prefix and the SDK
        // switches to debug settings. This runs before the ad and the LogAdsEvent are created, so
        // both use the prefixed id.
        if (!ToolUtils.checkInstallSource(context)) {
            adUnitId = "IMG_16_9_APP_INSTALL#" + adUnitId;
            LogUtils.log("Show Test Unit: " + adUnitId);
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
        this.interstitialAd = new InterstitialAd(context, adUnitId);
        // These callbacks call adListener with no null check, so the AdListener passed to the
        // constructor must be non-null once any SDK callback fires.
        this.interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The text joins the SDK error message and the placement id the SDK reports, which
                // includes any test prefix.
                adListener.onAdError("FACEBOOK: " + adError.getErrorMessage() + " - " + ad.getPlacementId());
                LogUtils.logEvent(context,
                        "adx_error",
                        LogUtils.buildAdParams("Interstitial", "Facebook", ad.getPlacementId()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click is reported as onAdOpened; the display callback below reports nothing.
                adListener.onAdOpened();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.logEvent(context,
                        "adx_impression",
                        LogUtils.buildAdParams("Interstitial", "Facebook", ad.getPlacementId()));
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal is the only callback here that reports onAdClosed.
                adListener.onAdClosed();
            }
        };
        // Created last, so it records the id after any test prefix was applied.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.FULL, from, adUnitId);
    }

    @Override
    public void showAd() {
        // show() is called without checking isAdLoaded, and the open event is logged right after
        // the request either way.
        interstitialAd.show();
        logAdsEvent.logOpen();
        LogUtils.log("Fb - LoadAds");
    }

    @Override
    public boolean isAdLoaded() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public void loadAd() {
        // Each call builds a fresh load config carrying the anonymous listener from the
        // constructor, so load results go to that listener.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build());
        logAdsEvent.logLoad();

        LogUtils.log("Fb - LoadAds");
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Reports the error to the AdListener if one is set and records the SDK error code in
     * LogAdsEvent.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        if (adListener != null) {
            adListener.onAdError("Facebook: " + adError.getErrorMessage() + " - " + ad.getPlacementId());
        }
        LogUtils.log("Fb " + adError.getErrorMessage() + " " + adError.getErrorMessage());
        logAdsEvent.logError(adError.getErrorCode());

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Notifies the optional AdListener and records a successful request.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        logAdsEvent.logRequestSuccess();

    }

    @Override
    public void onAdClicked(Ad ad) {
        logAdsEvent.logClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Display is reported as onAdOpened and counted as an impression.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (adListener != null) {
            adListener.onAdOpened();
        }
        logAdsEvent.logImpression();
    }

    /**
     * Dismissal is reported as onAdClosed and logged as a close.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        logAdsEvent.logClose();
    }
}
