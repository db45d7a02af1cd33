/*
 * Wraps a myTarget banner view as a BannerAdWrapper. The constructor creates the view and maps its
 * load, no-ad and click callbacks onto AdListener. It then initialises the view with the numeric
 * slot id. loadAd starts the request on that same view and records a load with LogAdsEvent.
 */
package com.appsflyer.adx.ads.wrapper;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.appsflyer.adx.ads.AdListener;
import com.appsflyer.adx.ads.AdNetwork;
import com.appsflyer.adx.ads.AdsType;
import com.appsflyer.adx.ads.LogAdsEvent;
import com.my.target.ads.MyTargetView;

public class MyTargetBannerWrapper implements BannerAdWrapper {
    private final String TAG = getClass().getSimpleName();
    private MyTargetView adView;
    private Context context;
    private AdSize adsize;
    private LogAdsEvent logAdsEvent;

    public MyTargetBannerWrapper(Context context, String adUnitId, final AdListener adListener) {
        this.context = context;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.MYTARGET, AdsType.BANNER);
        adView = new MyTargetView(context);
        adView.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(@NonNull MyTargetView myTargetView) {
                adListener.onAdLoaded();
            }

            @Override
            public void onNoAd(@NonNull String s, @NonNull MyTargetView myTargetView) {
                // The no-ad reason string is dropped; the listener only learns that an error
                // occurred.
                adListener.onAdError();
            }

            // Shows are not forwarded; opened is reported only on click.
            @Override
            public void onShow(@NonNull MyTargetView myTargetView) {

            }

            @Override
            public void onClick(@NonNull MyTargetView myTargetView) {
                adListener.onAdOpened();
            }
        });
        // Integer.parseInt throws NumberFormatException for a non-numeric unit id. Because init
        // runs here, the slot is already set whenever loadAd is called.
        adView.init(Integer.parseInt(adUnitId), 0);
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        adView.load();
        // The request is started first and the load event is logged right after, before any result
        // is known.
        logAdsEvent.logLoad();
    }

    @Override
    public void setAdsize(AdSize adsize) {
        this.adsize = adsize;
    }
}
