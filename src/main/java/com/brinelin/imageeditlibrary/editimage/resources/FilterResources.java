/*
 * Locates the two downloadable filter packs, art at index 0 and halo at index 1, under the app's
 * files directory and reports whether each is installed. A pack is ready only when its folder
 * exists on disk and a non-null value is stored under its preference key.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public class FilterResources {

    /** 2个滤镜zip包URL，index = 0:art, 1:halo */
    public static final String[] filterZipUrls = {
            ResourceUrls.baseUrl + "ArtFilters.zip",
            ResourceUrls.baseUrl + "HaloFilters.zip",
    };

    /** index = 0:art, 1:halo */
    public static final String[] filterPrefKeys = {
            "filter_art",
            "filter_halo",
    };

    public static boolean isArtReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(filterPrefKeys[0], null);
        return new File(getArtPath(ctx)).exists() && config != null;
    }

    public static boolean isHaloReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(filterPrefKeys[1], null);
        return new File(getHaloPath(ctx)).exists() && config != null;
    }

    public static String getArtPath(Context ctx) {
        // The folder is named after the preference key, so the art pack lives in <filter
        // dir>/filter_art.
        return getFilterDir(ctx) + File.separator + filterPrefKeys[0];
    }

    public static String getHaloPath(Context ctx) {
        return getFilterDir(ctx) + File.separator + filterPrefKeys[1];
    }

    /** 滤镜文件夹绝对路径 */
    public static String getFilterDir(Context ctx) {
        return ctx.getFilesDir() + "/S9Camera/Filter";
    }
}
