/* Stand-in for AppLovin MAX (not served by any registry): no ad server here, so a load ends in a no-fill failure
 * on the main looper unless a test calls AppLovinSdk.setFill(true); a filled ad reports displayed, then hidden. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout implements MaxAd {
    private final String adUnitId;
    private String placement;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Each call answers once and nothing reloads afterwards, unlike MAX, whose banners refresh on
     * their own by default.
     */
    public void loadAd() {
        final boolean fill = AppLovinSdk.fills();
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fill) {
                    listener.onAdLoaded(MaxAdView.this);
                    listener.onAdDisplayed(MaxAdView.this);
                } else {
                    listener.onAdLoadFailed(adUnitId, MaxFullscreenAd.NO_FILL);
                }
            }
        });
    }
}
