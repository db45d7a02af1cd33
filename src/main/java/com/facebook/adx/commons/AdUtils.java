/*
 * Decides whether an ad unit may run in the device's country and turns a network-list config
 * string into a JSONArray. checkTarget compares the country from AppConfig with a "target" list
 * and logs an analytics event when the ad is blocked. getNetworkList accepts either a JSON object
 * holding "network_list" or a bare JSON array.
 */
package com.facebook.adx.commons;

import android.content.Context;

import com.facebook.adx.firebase.BaseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils {

    /**
     * Compares by equals, so only string elements can match; any exception inside the loop is
     * printed and the result is false.
     */
    private static Boolean checkArray(String country, JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                if (country.equals(array.get(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false only when "target" exists, parses as a JSON array and does not contain the
     * country; a missing key or any parse failure allows the ad. For example, with target
     * ["US","VN"] and country "DE", the result is false and the event name is
     * "Ad_disable_country_" + adName.
     */
    public static boolean checkTarget(Context context, JSONObject config, String adName) {
        try {
            if (config.has("target")) {
                // getString also returns the text of a real JSON array, so "target" may be stored
                // either as an array or as a string holding one.
                String target = config.getString("target");
                JSONArray country = new JSONArray(target);
                if (!checkArray(AppConfig.getInstance(context).getCountry(), country)) {
                    LogUtils.log(adName + " only allow " + target + ", Your device is " + AppConfig.getInstance(context).getCountry());
                    Map<String, String> params = new HashMap<>();
                    params.put("country", AppConfig.getInstance(context).getCountry());
                    params.put("target", target);
                    BaseLog.getInstance(context).logEvent("Ad_disable_country_" + adName, params);
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Any text containing "network_list" is parsed as an object, and a field whose text is "null"
     * yields null. If that parsing throws, the whole text is retried as a bare array; if that also
     * fails, the result is null.
     */
    public static JSONArray getNetworkList(Context context, String logTag, String jsonData) {
        try {
            JSONArray networkList = null;

            if (jsonData.contains("network_list")) {
                JSONObject config = new JSONObject(jsonData);
                if (!config.getString("network_list").equals("null")) {
                    String strNetworkList = config.getString("network_list");
                    networkList = new JSONArray(strNetworkList);
                }
            } else if (jsonData.equals("{\"network_list\":null}")) {
                networkList = null;
            } else {
                networkList = new JSONArray(jsonData);
            }

            return networkList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return new JSONArray(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
