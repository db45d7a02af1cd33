/* Stand-in for Google Mobile Ads (not served by any registry): no ad server here, so a load ends in a no-fill
 * failure on the main looper unless a test calls MobileAds.setFill(true); a filled ad reports shown, then closed. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private FullScreenContentCallback callback;

    AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, final AppOpenAdLoadCallback loadCallback) {
        final boolean fill = MobileAds.fills();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (fill) loadCallback.onAdLoaded(new AppOpenAd());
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
                // Reports shown and dismissed back to back on every call with nothing drawn; the
                // real ad shows full-screen until the user closes it.
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
