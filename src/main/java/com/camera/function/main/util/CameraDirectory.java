/*
 * Works out the save folder from the save-location preference: an empty value falls back to the
 * default folder name, a value starting with "/" is used as a full path, and anything else is a
 * folder under DCIM. createOutputFile makes that folder when needed and appends the file name.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.camera.function.main.ui.PrefKeys;

import java.io.File;
import java.io.IOException;

/**
 * The folder photos and videos are saved in: the save-location preference, a folder name under
 * DCIM ("s9 camera" by default) or a full path.
 */
public class CameraDirectory {
    public static final String DEFAULT_FOLDER = "s9 camera";
    private final Context context;

    public CameraDirectory(Context context) {
        this.context = context;
    }

    public static File getBaseFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static File getSaveFolder(String location) {
        if (location == null || location.length() == 0) {
            location = DEFAULT_FOLDER;
        }
        // "Pictures" gives DCIM/Pictures, while "/sdcard/Pictures" is taken as it is.
        return location.startsWith("/") ? new File(location) : new File(getBaseFolder(), location);
    }

    public File getSaveFolder() {
        return getSaveFolder(PreferenceManager.getDefaultSharedPreferences(context).getString(PrefKeys.getSaveLocationKey(), DEFAULT_FOLDER));
    }

    /**
     * The save folder (made when missing) joined with name, which starts with a separator
     * (StateUtil.newFileName).
     */
    public File createOutputFile(String name) throws IOException {
        File folder = getSaveFolder();
        // An existing folder skips mkdirs; only a failed creation throws.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // The name is added by plain string concatenation, so "/IMG_1.jpg" gives folder/IMG_1.jpg,
        // while a name without the leading separator would merge with the folder's own name.
        return new File(folder.getAbsolutePath() + name);
    }
}
