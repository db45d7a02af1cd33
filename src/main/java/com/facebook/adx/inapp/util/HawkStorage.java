/*
 * Stores string values in a private SharedPreferences file; get returns null for a key never
 * written.
 */
package com.facebook.adx.inapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the billing wrapper keeps what it last read (prefs file "rx_inapps").
 */
public class HawkStorage {
    private final SharedPreferences prefs;

    public HawkStorage(Context context) {
        prefs = context.getSharedPreferences("rx_inapps", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but a following get already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }
}
