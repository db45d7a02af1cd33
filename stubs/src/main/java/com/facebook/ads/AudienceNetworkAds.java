/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    private static boolean initialized;
    private static boolean fill;

    /** Stand-in only: a test switches loads to fill. */
    public static void setFill(boolean on) {
        fill = on;
    }

    static boolean fills() {
        return fill;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context) {
        // Marks initialized at once; Audience Network initializes in the background first.
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
