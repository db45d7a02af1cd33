/*
 * Reads the default shared preference is_remove_ad, which counts as false when it has never been
 * written, to decide whether the gallery ad may show. It forwards show requests to
 * AdAndUpdateHelper with the fixed source "gallery".
 */
package com.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.base.common.helper2.AdAndUpdateHelper;

/**
 * The gate of the full-screen ad shown when the gallery opens: off once the user has removed ads.
 */
public class AdPolicy {
    public static boolean isEnabled(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false);
    }

    /**
     * Does not check isEnabled itself, so the gate has to be tested before calling this.
     */
    public static void show(Activity activity, String placement) {
        AdAndUpdateHelper.showAdDialog(activity, placement, "gallery");
    }
}
