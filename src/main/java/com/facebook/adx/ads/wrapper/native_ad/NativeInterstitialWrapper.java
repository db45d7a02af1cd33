/*
 * Presents a native ad as a full-screen ad behind the AdWrapper interface. isAdLoaded always
 * answers true and loadAd reports success at once, without loading anything. showAd logs request
 * success, open and impression. It then starts NativeInterstitialActivity and passes adUnitId as
 * the placement. onDestroy reports the close to the listener.
 */
package com.facebook.adx.ads.wrapper.native_ad;

import android.content.Context;
import android.content.Intent;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.wrapper.AdWrapper;

public class NativeInterstitialWrapper implements AdWrapper {

    private Context context;
    private LogAdsEvent logAdsEvent;
    private AdListener adListener;
    private String adUnitId;

    public NativeInterstitialWrapper(Context context, AdListener adListener, From from, String adUnitId) {
        this.context = context;
        this.adListener = adListener;
        this.adUnitId = adUnitId;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.NATIVE, AdsType.FULL, from, adUnitId);
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public void loadAd() {
        // There is no null check here, unlike in onDestroy, so adListener must be non-null.
        adListener.onAdLoaded();
    }

    @Override
    public void showAd() {
        logAdsEvent.logRequestSuccess();
        logAdsEvent.logOpen();
        logAdsEvent.logImpression();
        // The intent is built here instead of calling NativeInterstitialActivity.launch because
        // launch cannot pass the placement. The key "placement" must match the one read in that
        // activity's onCreate.
        Intent intent = new Intent(context, NativeInterstitialActivity.class);
        // Needed because context may be an application Context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("placement", adUnitId);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
