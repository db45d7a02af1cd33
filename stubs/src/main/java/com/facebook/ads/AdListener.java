/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
