/* Stand-in for Unity Ads (not served by any registry): no ad server here, so a load ends in a no-fill failure on
 * the main looper unless a test calls UnityAds.setFill(true); a filled ad, once shown, reports start, then finish. */
package com.unity3d.services.monetization;

import com.unity3d.ads.UnityAds;

public class UnityMonetization {
    public static boolean isReady(String placementId) {
        return UnityAds.isReady(placementId);
    }
}
