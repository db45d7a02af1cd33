/* Stand-in for Unity Ads (not served by any registry): no ad server here, so a load ends in a no-fill failure on
 * the main looper unless a test calls UnityAds.setFill(true); a filled ad, once shown, reports start, then finish. */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
