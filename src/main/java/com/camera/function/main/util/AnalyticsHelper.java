/*
 * Static shortcuts that pass an event name to FirebaseAnalytic.onEvent, either alone or with a
 * single parameter stored under the key "type".
 */
package com.camera.function.main.util;

import android.content.Context;

import java.util.HashMap;

public class AnalyticsHelper {
    public static void logEvent(Context context, String eventCategory) {
        FirebaseAnalytic.onEvent(context, eventCategory);
    }

    public static void logEventWithValue(Context context, String eventCategory, String filters) {
        HashMap<String, String> mapBundle = new HashMap<>();
        mapBundle.put("type", filters);
        FirebaseAnalytic.onEvent(context, eventCategory, mapBundle);
    }
}
