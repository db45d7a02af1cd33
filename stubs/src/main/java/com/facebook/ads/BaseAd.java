/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

/** What the stand-in's ads share: the placement, the listener and a load that answers on the main looper. */
abstract class BaseAd implements Ad {
    private final String placementId;
    AdListener listener;
    boolean loaded;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        loadAd();
    }

    public void loadAd() {
        final boolean fill = AudienceNetworkAds.fills();
        AudienceNetworkAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (fill) {
                    listener.onAdLoaded(BaseAd.this);
                    // An impression is logged right on load here; Audience Network logs one only
                    // when the ad is shown on screen.
                    listener.onLoggingImpression(BaseAd.this);
                } else {
                    listener.onError(BaseAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
