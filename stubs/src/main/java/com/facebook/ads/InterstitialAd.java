/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AudienceNetworkAds.post(new Runnable() {
            @Override
            public void run() {
                if (!(listener instanceof InterstitialAdListener)) return;
                ((InterstitialAdListener) listener).onInterstitialDisplayed(InterstitialAd.this);
                ((InterstitialAdListener) listener).onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
