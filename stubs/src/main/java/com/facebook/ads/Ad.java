/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();

    /** The load configuration built by buildLoadAdConfig(). */
    class LoadAdConfig {
        final AdListener listener;

        LoadAdConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }
}
