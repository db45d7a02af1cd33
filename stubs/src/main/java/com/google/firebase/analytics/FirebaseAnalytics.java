/* Stand-in for Firebase (not served by any registry): no Google backend here; an app is kept on this device and
 * analytics events are written to Logcat (tag FA) instead of being uploaded. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Logs any name as is; the real one drops invalid event names.
        Log.i("FA", "Logging event: " + name + (params == null ? "" : " " + params));
    }
}
