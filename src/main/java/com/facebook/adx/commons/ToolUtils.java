package com.facebook.adx.commons;

import android.content.Context;

public class ToolUtils {

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The SDK's hidden strings (hex cipher text) stay hidden: no decoder is written, the input comes back unchanged.
     */
    public static String decode(String hex) {
        return hex;
    }

    /** Whether the app was installed from Google Play; other installs get the networks' test units. */
    public static boolean checkInstallSource(Context context) {
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    /** Logs whether the server config marks this app as live. */
    public static void checkAppLive(Context context) {
        LogUtils.log("app_live: " + AppConfig.getInstance(context).getString("app_live", ""));
    }

    /** Whether the device's country is one of the comma-separated ones (no list denies none). */
    public static boolean checkDeny(Context context, String countries) {
        if (countries == null || countries.isEmpty()) return false;
        String country = AppConfig.getInstance(context).getCountry();
        for (String c : countries.split(",")) {
            if (c.trim().equalsIgnoreCase(country)) return true;
        }
        return false;
    }
}
