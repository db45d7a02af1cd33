/*
 * Records when the rating dialog was last shown, in the default shared preferences, and zeroes two
 * counters in the same editor, so all three values are written by one asynchronous apply.
 */
package com.base.common.UI.RateStar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.base.common.helper2.Logger;

public class RateStarConfig {
    public static void saveShowTime(Context context, long time) {
        Logger.log("RateStarConfigs", "show  tiem: " + time);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt("key_count_save", 0)
                .putInt("key_count_click_gallery", 0);
        editor.putLong("key_show_rate_star_dialog_time", time).apply();
    }
}
