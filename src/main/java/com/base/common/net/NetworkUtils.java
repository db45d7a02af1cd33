/*
 * Answers whether Wi-Fi or mobile data is up by asking the ConnectivityManager about each network
 * type separately and combining the two answers. The manager is fetched once and kept in a static
 * field.
 */
package com.base.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Cached after the first call, so the context passed later is ignored.
     */
    private static ConnectivityManager connectivityManager;

    public static ConnectivityManager getConnectivityManager(Context context){
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean isMobileConnected(Context context){
        // getNetworkInfo returns null when the device has no network of this type, and the null
        // check turns that into false.
        NetworkInfo networkInfo = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A network counts only when it is both connected and available.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public static boolean isWifiConnected(Context context){
        NetworkInfo networkInfo = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The same test as isMobileConnected, for the Wi-Fi type.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * True when mobile data is up and Wi-Fi is not.
     */
    public static boolean isOnlyMobileConnected(Context context){
        boolean isWifiConnected = isWifiConnected(context);
        boolean isMobileConnected = isMobileConnected(context);
        // Example: with both networks up this gives false, because Wi-Fi is present.
        return isMobileConnected && !isWifiConnected;
    }

    /**
     * Only the Wi-Fi and mobile types are checked, so other network types still count as "no
     * network".
     */
    public static boolean isNoNetworkConnected(Context context){
        boolean isWifiConnected = isWifiConnected(context);
        boolean isMobileConnected = isMobileConnected(context);
        // Only when both checks fail does this give true.
        return !isMobileConnected && !isWifiConnected;
    }
}
