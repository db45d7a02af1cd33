/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final BaseAd ad;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // Callbacks receive this inner object, not the AdView, unlike Audience Network, which
        // passes the view itself.
        ad = new BaseAd(placementId) {
        };
    }

    public String getPlacementId() {
        return ad.getPlacementId();
    }

    public void setAdListener(AdListener listener) {
        ad.listener = listener;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return ad.buildLoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        ad.loadAd(config);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
