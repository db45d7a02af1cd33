/*
 * Adapts a myTarget interstitial to AdWrapper. The constructor builds the ad from the numeric slot
 * id and attaches a listener that maps load, no-ad, dismiss and click onto AdListener. loadAd
 * starts the request, and showAd shows the ad, reports onAdOpened and logs the open. No load state
 * is kept in a field.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.From;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.appsflyer.adx.commons.LogUtils;
import com.my.target.ads.InterstitialAd;

public class MytargetInterstitialWrapper implements AdWrapper {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private InterstitialAd interstitialAd;
    private AdListener adListener;
    private String adUnitId;
    private LogAdsEvent logAdsEvent;

    public MytargetInterstitialWrapper(Context context, final AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        LogUtils.log(adUnitId);
        this.adUnitId = adUnitId;
        // Integer.parseInt throws NumberFormatException when the unit id is not a decimal number,
        // e.g. "987" works but "slot-1" throws.
        interstitialAd = new InterstitialAd(Integer.parseInt(adUnitId), context);
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(@NonNull InterstitialAd ad) {
                adListener.onAdLoaded();
            }

            @Override
            public void onNoAd(@NonNull String s, @NonNull InterstitialAd ad) {
                // The no-ad reason string is dropped; the listener only gets onAdError.
                adListener.onAdError();
            }

            @Override
            public void onDisplay(@NonNull InterstitialAd ad) {

            }

            @Override
            public void onDismiss(@NonNull InterstitialAd ad) {
                // Dismissal maps to a close; onDestroy below reports another close of its own.
                adListener.onAdClosed();
            }

            @Override
            public void onVideoCompleted(@NonNull InterstitialAd ad) {

            }

            @Override
            public void onClick(@NonNull InterstitialAd ad) {
                adListener.onAdOpened();
            }
        });
        logAdsEvent = new LogAdsEvent(context, AdNetwork.MYTARGET, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public void loadAd() {
        interstitialAd.load();
        LogUtils.log("Inmobi" + " - " + "LoadAds");
    }

    @Override
    public void showAd() {
        interstitialAd.show();
        // onAdOpened fires here on show and again from onClick, so one ad can produce two opened
        // events.
        adListener.onAdOpened();
        logAdsEvent.logOpen();
        LogUtils.log("Inmobi" + " - " + "ShowAds" + " ");
    }

    @Override
    public void onDestroy() {
        // Destroying the wrapper reports a close to the listener.
        adListener.onAdClosed();
    }
}
