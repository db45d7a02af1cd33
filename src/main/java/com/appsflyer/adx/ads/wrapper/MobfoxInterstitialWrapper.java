/*
 * Drives a Mobfox interstitial entirely from the constructor. It initialises the SDK, creates the
 * interstitial with a listener and starts loading at once, and the load callback shows the ad
 * itself. loadAd and showAd therefore only write log lines and do not touch the SDK. isAdLoaded
 * reports the adLoaded flag set in the load callback. The SDK's shown, closed and load-failure
 * callbacks are mapped to AdListener.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.Context;
import android.util.Log;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.commons.LogUtils;
import com.mobfox.android.MobfoxSDK;

public class MobfoxInterstitialWrapper implements AdWrapper {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private MobfoxSDK.MFXInterstitial interstitialAd;
    private AdListener adListener;
    private String adUnitId;
    private LogAdsEvent logAdsEvent;
    /**
     * Set true only in onInterstitialLoaded; nothing in this class resets it.
     */
    private boolean adLoaded = false;

    public MobfoxInterstitialWrapper(Context context, final AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        LogUtils.log(adUnitId);
        this.adUnitId = adUnitId;
        MobfoxSDK.init(context);
        // The interstitial is requested right away and shown as soon as it has loaded.
        interstitialAd = MobfoxSDK.createInterstitial(context, adUnitId, new MobfoxSDK.MFXInterstitialListener() {
            @Override
            public void onInterstitialLoaded(MobfoxSDK.MFXInterstitial intrs) {
                Log.d("MobFoxLog", "interstitial "+"loaded");
                adLoaded = true;
                adListener.onAdLoaded();
                MobfoxSDK.showInterstitial(interstitialAd);
            }

            @Override
            public void onInterstitialFinished(MobfoxSDK.MFXInterstitial intrs) {

            }

            @Override
            public void onInterstitialLoadFailed(MobfoxSDK.MFXInterstitial intrs, String err) {
                Log.d("MobFoxLog", "interstitial"+err);
                // The SDK's error text is only logged; the listener receives a plain onAdError.
                adListener.onAdError();
            }

            @Override
            public void onInterstitialShown(MobfoxSDK.MFXInterstitial intrs) {
                // Opened is reported when the SDK says the ad was shown, not when showAd is
                // called.
                adListener.onAdOpened();
            }

            @Override
            public void onInterstitialClicked(MobfoxSDK.MFXInterstitial intrs, String url) {

            }

            @Override
            public void onInterstitialClosed(MobfoxSDK.MFXInterstitial intrs) {
                adListener.onAdClosed();
            }
        });
        // Loading starts only after createInterstitial has returned and interstitialAd is
        // assigned, which the load callback relies on when it passes that field to
        // showInterstitial.
        MobfoxSDK.loadInterstitial(interstitialAd);
        logAdsEvent = new LogAdsEvent(context, AdNetwork.MOBFOX, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public void loadAd() {
        // No request is made here, because loading already began in the constructor.
        LogUtils.log("MobfoxSDK - LoadAds");
    }

    @Override
    public void showAd() {
        LogUtils.log("MobfoxSDK" + " - " + "ShowAds" + " ");
    }

    @Override
    public void onDestroy() {
        // Destroy also reports a close, as does the SDK's own closed callback.
        adListener.onAdClosed();
    }
}
