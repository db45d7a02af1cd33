/*
 * Static checks that decide whether an ad placement may show. Time spacing and skip counts are
 * stored per zone in AppConfig, targeting is by country list, and there is a location-permission
 * test. It also sets up test mode for the Facebook ads SDK when AppConfig enables it.
 */
package com.facebook.adx.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.ads.AdSettings;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsUtils {
    /**
     * Matches with equals against each raw element, so non-string elements never match. A null
     * query throws inside the loop and is caught, giving false.
     */
    private static Boolean checkArray(String query, JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (query.equals(array.get(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean checkLimitTime(Context context, String zoneId, Integer timeLimit) {
        AppConfig appConfig = AppConfig.getInstance(context);
        long lastTime = appConfig.getLong("delay_ad_" + zoneId, 0);
        long cuTime = System.currentTimeMillis();
        // timeLimit is in minutes; for example, 5 allows a show once more than 300000 ms have
        // passed. A passing check also records the current time, so checking and recording happen
        // in one call. A null timeLimit throws NullPointerException on unboxing.
        if (cuTime - lastTime > timeLimit * 60 * 1000) {
            appConfig.putLong("delay_ad_" + zoneId, System.currentTimeMillis());
            return true;
        } else {
            LogUtils.log("MON", "SKIP ADS DELAY TIMES");
            return false;
        }
    }

    public static boolean checkPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSkip(Context context, String zoneId, Integer skipAd) {
        AppConfig appConfig = AppConfig.getInstance(context);
        int adSkipTimes = appConfig.getInteger(("skip_ad_" + zoneId));
        // Starting from a stored count of 0 and a skipAd of 2, the calls return false, false, and
        // then true from then on. The count stops increasing once it reaches skipAd.
        if (adSkipTimes >= skipAd) {
            return true;
        }
        appConfig.putInteger("skip_ad_" + zoneId, adSkipTimes + 1);
        LogUtils.log("MON", "SKIP ADS BY COUNTING");
        return false;
    }

    public static boolean checkTarget(Context context, JSONObject object) {
        try {
            // "target" is a JSON array string of country codes. If the key is absent, or parsing
            // fails and the exception is caught, the result is true; it is false only when the
            // country is not listed.
            if (object.has("target")) {
                String str = object.getString("target");
                JSONArray array = new JSONArray(str);
                String countryCode = AppConfig.getInstance(context).getCountry();
                if (!checkArray(countryCode, array)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void initTestMode(Context context) {
        if (AppConfig.getInstance(context).isTestMode()) {
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
    }
}
