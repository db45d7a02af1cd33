/* Stand-in for Unity Ads (not served by any registry): no ad server here, so a load ends in a no-fill failure on
 * the main looper unless a test calls UnityAds.setFill(true); a filled ad, once shown, reports start, then finish. */
package com.unity3d.services.banners;

public class UnityBannerSize {
    /**
     * Width and height are dropped in this stub, unlike Unity Ads, whose UnityBannerSize keeps
     * them.
     */
    public UnityBannerSize(int width, int height) {
    }
}
