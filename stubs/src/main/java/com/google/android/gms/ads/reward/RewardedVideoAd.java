/* Stand-in for Google Mobile Ads (not served by any registry): no ad server here, so a load ends in a no-fill
 * failure on the main looper unless a test calls MobileAds.setFill(true); a filled ad reports shown, then closed. */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/** Rewarded video: a filled one, once shown, reports opened, started, rewarded (1 coin), completed, closed. */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = MobileAds.fills();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                // Type and amount are fixed here, while the real ones come from the ad unit's
                // reward settings.
                listener.onRewarded(new RewardItem() {
                    public String getType() {
                        return "coins";
                    }

                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
