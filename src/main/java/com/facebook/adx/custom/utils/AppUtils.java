package com.facebook.adx.custom.utils;

import android.app.Activity;
import android.content.Context;

import com.facebook.adx.ads.Interstitial;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;

import java.util.Map;

public class AppUtils {

    /**
     * Shows the placement's interstitial (behind a loading screen) when at least {@code minutes} have passed since
     * it was last tried; the time is kept in "show_ad_" + placement.
     */
    public static void ShowAdByHours(Activity activity, String placement, int minutes) {
        AppConfig config = AppConfig.getInstance(activity);
        if (config.isRemoveAds()) return;
        long last = config.getLong("show_ad_" + placement, 0);
        if (System.currentTimeMillis() - last < minutes * 60 * 1000L) return;
        config.putLong("show_ad_" + placement, System.currentTimeMillis());
        new Interstitial(activity, placement).loadAndShow();
    }

    /** Writes the SDK's stored settings to the log. */
    public static void showData(Context context) {
        Map<String, ?> all = context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            LogUtils.log("data", e.getKey() + " = " + e.getValue());
        }
    }
}
