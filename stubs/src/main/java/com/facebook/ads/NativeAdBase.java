/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

/** A filled native ad: its texts name the placement that was asked for. */
public abstract class NativeAdBase extends BaseAd {
    NativeAdBase(String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getAdHeadline() {
        return "Ad " + getPlacementId();
    }

    public String getAdvertiserName() {
        return "Ad " + getPlacementId();
    }

    public String getAdBodyText() {
        return "Placement " + getPlacementId();
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void unregisterView() {
    }

    public enum MediaCacheFlag {
        NONE, ALL
    }
}
