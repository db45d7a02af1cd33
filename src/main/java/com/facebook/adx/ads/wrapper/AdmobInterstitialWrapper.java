/*
 * Wraps a Google Mobile Ads interstitial behind the AdWrapper interface. The constructor fixes the
 * unit id and a LogAdsEvent. loadAd requests an ad asynchronously; on success it stores the ad,
 * attaches a full-screen callback and sets isAdLoaded before telling the caller's AdListener.
 * showAd presents the stored ad, so it is meant to follow a load that reported success, and it
 * needs the construction context to be an Activity. Load failure, show failure and dismissal all
 * reach the same AdListener.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialWrapper implements AdWrapper {

    private final String TAG = getClass().getSimpleName();
    /**
     * Written only by the load callbacks: true after a successful load, false after a failed one.
     * Showing, dismissing or onDestroy do not reset it.
     */
    private boolean isAdLoaded = false;
    private Context context;
    private AdListener adListener;

    private InterstitialAd interstitialAd;
    private LogAdsEvent logAdsEvent;
    private String adUnitId;
    private From from;


    public AdmobInterstitialWrapper(Context context, AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;

        LogUtils.log(adUnitId);
        // If the install-source check fails, the caller's id is replaced by a fixed id that the
        // log calls a test unit. This happens before the id is stored or given to the logger.
        if (!ToolUtils.checkInstallSource(context)){
            adUnitId = "ca-app-pub-3940256099942544/1033173712";
            LogUtils.log("Show Test Unit: ca-app-pub-3940256099942544/1033173712");
        }
        this.adUnitId = adUnitId;
        this.from = from;

        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.FULL, from, adUnitId);

    }

    @Override
    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    @Override
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // The SDK calls back later, so the two log lines after this call run before either result
        // arrives.
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load clears any earlier ad and the loaded flag, then passes the SDK
                // message to the caller.
                Log.i(TAG, loadAdError.getMessage());
                interstitialAd = null;
                isAdLoaded = false;

                if(adListener != null){
                    adListener.onAdError(loadAdError.getMessage());
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;

                // The content callback is set before isAdLoaded and the caller are updated, so it
                // is already in place if the caller shows the ad from its own onAdLoaded.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (adListener != null) {
                            adListener.onAdError(adError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        // The SDK impression is recorded as a load in LogAdsEvent, while the
                        // showed callback below is recorded as an open.
                        logAdsEvent.logLoad();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        logAdsEvent.logOpen();
                        LogUtils.log("G - ShowAds ");
                    }
                });

                isAdLoaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
        Log.wtf("showFull", "loadAd "+TAG);
        LogUtils.log("G - LoadAds");
    }

    @Override
    public void onDestroy() {
        // Destroying only tells the caller the ad closed; the stored ad and the loaded flag stay
        // as they are.
        if(adListener != null){
            adListener.onAdClosed();
        }
    }

    @Override
    public void showAd() {
        // Shows the ad kept by the last successful load. The cast requires the construction
        // context to be an Activity.
        interstitialAd.show((Activity) context);
    }

}
