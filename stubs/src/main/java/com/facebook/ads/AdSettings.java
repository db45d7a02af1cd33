/* Stand-in for Facebook Audience Network (not served by any registry): no ad server here, so a load ends in a
 * no-fill error on the main looper unless a test calls AudienceNetworkAds.setFill(true); a filled interstitial
 * reports displayed, then dismissed. */
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    private static boolean debugBuild;

    public static boolean isTestMode(Context context) {
        return debugBuild;
    }

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }

    /**
     * Ignored here; Audience Network picks crash or callback for integration errors.
     */
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE
    }
}
