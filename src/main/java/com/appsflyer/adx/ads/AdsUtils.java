/*
 * Static helpers for ad display: a location-permission check, a full-screen ad entry point, and a
 * reward-video entry point. The reward-video entry point shows the shared RewardAdsHelper's ad
 * only when one is already loaded.
 */
package com.appsflyer.adx.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.adx.commons.LogUtils;

public class AdsUtils {

    /**
     * Checks only ACCESS_FINE_LOCATION, granted either to the calling process or to this app
     * itself.
     */
    public static boolean checkPermission(Context context) {
        int res = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static void showFullScreenAds(Activity activity) {
        showFullScreenAds(activity, null);
    }

    public static void showFullScreenAds(final Activity activity, final MonsterAdListener monsterAdListener) {
    }

    public static void rewardVideo(final Context context, final RewardAdsHelper.OnRewardLoadListener onRewardLoadListener) {
        LogUtils.log("#Reward Video");
        RewardAdsHelper rewardAdsHelper = RewardAdsHelper.getInstance(context);
        // The listener is set on the shared singleton, so it replaces any listener an earlier
        // caller registered.
        rewardAdsHelper.setOnRewardLoadListener(onRewardLoadListener);
        // When nothing is loaded, no load is started here; the call only logs.
        if (rewardAdsHelper.isLoaded()) {
            rewardAdsHelper.showRewardVideo();
        } else {
            Log.wtf("Reward","not load");
        }
    }

}
