/*
 * Wraps an interstitial's listener so that a loading dialog covers the gap between load and
 * display. On load, it shows the dialog, schedules the interstitial to show one second later on a
 * Handler, and forwards the event. On open, it forwards the event and then dismisses the dialog
 * half a second later. Closed and error events are only forwarded, to a caller listener that may
 * be null.
 */
package com.appsflyer.adx.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.facebook.adx.ads.LoadingAdsDialog;
import com.facebook.adx.ads.MonsterAdListener;
import com.facebook.adx.ads.MonsterInterstitialAd;

final class FullScreenAdListener implements MonsterAdListener {
    final Activity activity;
    final LoadingAdsDialog loadingAdsDialog;
    final MonsterInterstitialAd interstitialAd;
    final MonsterAdListener adListener;

    FullScreenAdListener(Activity activity, LoadingAdsDialog loadingAdsDialog, MonsterInterstitialAd interstitialAd, MonsterAdListener adListener) {
        this.activity = activity;
        this.loadingAdsDialog = loadingAdsDialog;
        this.interstitialAd = interstitialAd;
        this.adListener = adListener;
    }

    @Override
    public void onAdClosed() {
        if (adListener != null)
            adListener.onAdClosed();
    }

    @Override
    public void onAdError() {
        if (adListener != null)
            adListener.onAdError();
    }

    @Override
    public void onAdLoaded() {
        // Below API 17, where Activity.isDestroyed does not exist, a loaded ad is neither shown
        // nor forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A destroyed activity gets no dialog, no ad and no forwarded event.
            if (!activity.isDestroyed()) {
                loadingAdsDialog.show();
                loadingAdsDialog.setCancelable(true);
                // new Handler() binds to the calling thread's Looper, so this callback must arrive
                // on a Looper thread. The 1000 ms delay lets the dialog appear before the ad does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.showAd();
                    }
                }, 1000);
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        }
    }

    @Override
    public void onAdOpened() {
        if (adListener != null)
            adListener.onAdOpened();

        // The 500 ms delay keeps the dialog up briefly after the ad opens. The destroyed check is
        // repeated because the activity may end during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed()) {
                        loadingAdsDialog.dismiss();
                    }
                }
            }
        }, 500);
    }
}
