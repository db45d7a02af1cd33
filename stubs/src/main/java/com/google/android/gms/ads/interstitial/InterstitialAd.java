/* Stand-in for Google Mobile Ads (not served by any registry): no ad server here, so a load ends in a no-fill
 * failure on the main looper unless a test calls MobileAds.setFill(true); a filled ad reports shown, then closed. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        final boolean fill = MobileAds.fills();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (fill) loadCallback.onAdLoaded(new InterstitialAd());
                else loadCallback.onAdFailedToLoad(MobileAds.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                // Shown, impression and dismissed fire back to back on every call with nothing
                // drawn; the real ad shows full-screen until the user closes it.
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
