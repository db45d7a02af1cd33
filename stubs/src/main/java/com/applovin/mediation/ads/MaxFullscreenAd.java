/* Stand-in for AppLovin MAX (not served by any registry): no ad server here, so a load ends in a no-fill failure
 * on the main looper unless a test calls AppLovinSdk.setFill(true); a filled ad reports displayed, then hidden. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

/** What the stand-in's interstitial and rewarded ads share: load answers on the main looper, show reports. */
abstract class MaxFullscreenAd implements MaxAd {
    private final String adUnitId;
    MaxAdListener listener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        final boolean fill = AppLovinSdk.fills();
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (listener == null) return;
                if (fill) listener.onAdLoaded(MaxFullscreenAd.this);
                else listener.onAdLoadFailed(adUnitId, NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        if (!ready) return;
        ready = false;
        // No activity is started: displayed, the reward callbacks and hidden all fire in one
        // main-looper task, whereas MAX opens its full-screen screen and reports hidden only when
        // the user closes it.
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdDisplayed(MaxFullscreenAd.this);
                if (listener instanceof MaxRewardedAdListener) {
                    MaxRewardedAdListener l = (MaxRewardedAdListener) listener;
                    l.onRewardedVideoStarted(MaxFullscreenAd.this);
                    l.onRewardedVideoCompleted(MaxFullscreenAd.this);
                    l.onUserRewarded(MaxFullscreenAd.this, new MaxReward() {
                    });
                }
                listener.onAdHidden(MaxFullscreenAd.this);
            }
        });
    }

    static final MaxError NO_FILL = new MaxError() {
        public int getCode() {
            return 204;
        }

        public String getMessage() {
            return "No fill";
        }
    };
}
