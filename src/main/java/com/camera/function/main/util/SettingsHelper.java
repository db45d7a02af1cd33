package com.camera.function.main.util;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.camera.function.main.ui.PrefKeys;

/**
 * Reads the settings that the settings screen compares against before writing.
 */
public class SettingsHelper {
    private final Activity activity;

    public SettingsHelper(Activity activity) {
        this.activity = activity;
    }

    /** The stored save location: a folder name under DCIM, or a full path. */
    public String getSavedValue() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(PrefKeys.getSaveLocationKey(), CameraDirectory.DEFAULT_FOLDER);
    }
}
