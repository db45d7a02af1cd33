/*
 * Maps three downloadable background packs to their zip URLs, preference keys and folder names by
 * a shared index from 0 to 2. It also builds their paths under the app's internal files directory
 * and answers readiness questions. A pack counts as ready only when its folder exists and its
 * preference key holds a value, such as the one ResourceDownloader writes under its prefKey after
 * unzipping.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public class BackgroundResources {

    /** 一个背景对应一个zip包，index = 0~2 */
    public static final String[] backgroundZipUrls = {
            ResourceUrls.baseUrl + "BgTypeOne.zip",
            ResourceUrls.baseUrl + "BgTypeThree.zip",
            ResourceUrls.baseUrl + "BgTypeFour.zip",
    };

    /** index = 0~2 */
    public static final String[] backgroundPrefKeys = {
            "bg_type_one_new",
            "bg_type_three_new",
            "bg_type_four_new",
    };

    /** 文件夹名称，index = 0~2 */
    public static final String[] backgroundFolderNames = {
            "bg_type_one",
            "bg_type_three",
            "bg_type_four",
    };

    /** 返回3个背景根目录完整路径（不保证存在） */
    public static String[] getBackgroundPaths(Context ctx) {
        // Builds one path per folder name, so index 0 gives <background dir>/bg_type_one. Nothing
        // is created on disk.
        String[] paths = new String[backgroundFolderNames.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = getBackgroundDir(ctx) + File.separator + backgroundFolderNames[i];
        }
        return paths;
    }

    public static void deleteBackgrounds(Context ctx) {
        try {
            // Deletes each background folder through ResourceFileUtils. Any exception stops the
            // loop and is swallowed, so the caller gets no failure signal.
            for (String path : getBackgroundPaths(ctx)) {
                if (path != null) {
                    ResourceFileUtils.deleteFile(new File(path));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static boolean isTypeOneReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(backgroundPrefKeys[0], null);
        // Both checks must pass: a stored value without the folder, or the folder without a stored
        // value, reads as not ready.
        return new File(getTypeOnePath(ctx)).exists() && config != null;
    }

    public static boolean isTypeThreeReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(backgroundPrefKeys[1], null);
        return new File(getTypeThreePath(ctx)).exists() && config != null;
    }

    public static boolean isTypeFourReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(backgroundPrefKeys[2], null);
        return new File(getTypeFourPath(ctx)).exists() && config != null;
    }

    /**
     * The subfolder is named after the preference key string, so this gives <background
     * dir>/bg_type_one_new.
     */
    public static String getTypeOnePath(Context ctx) {
        return getBackgroundDir(ctx) + File.separator + backgroundPrefKeys[0];
    }

    public static String getTypeThreePath(Context ctx) {
        return getBackgroundDir(ctx) + File.separator + backgroundPrefKeys[1];
    }

    public static String getTypeFourPath(Context ctx) {
        return getBackgroundDir(ctx) + File.separator + backgroundPrefKeys[2];
    }

    /** 背景文件夹绝对路径 */
    public static String getBackgroundDir(Context ctx) {
        // getFilesDir is app-private internal storage, so these paths need no storage permission
        // and are removed along with the app's data.
        return ctx.getFilesDir() + "/S9Camera/Background";
    }
}
