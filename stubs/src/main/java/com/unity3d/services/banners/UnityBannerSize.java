/* Stand-in for Unity Ads (not served by any registry): no ad server here, so a load ends in a no-fill failure on
 * the main looper unless a test calls UnityAds.setFill(true); a filled ad, once shown, reports start, then finish. */
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
