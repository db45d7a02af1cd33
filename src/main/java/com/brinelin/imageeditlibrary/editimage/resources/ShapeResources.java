/*
 * Locates the two downloadable shape packs, frame at index 0 and texture at index 1, under the
 * app's files directory and reports whether each is installed. A pack is ready only when its
 * folder exists and its preference key holds a value.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public class ShapeResources {

    /** 2个形状zip包URL，index = 0:frame, 1:texture */
    public static final String[] shapeZipUrls = {
            ResourceUrls.baseUrl + "ShapeFrame.zip",
            ResourceUrls.baseUrl + "ShapeTexture.zip",
    };

    /** index = 0:frame, 1:texture */
    public static final String[] shapePrefKeys = {
            "shape_frame",
            "shape_texture",
    };

    public static boolean isFrameReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(shapePrefKeys[0], null);
        // A folder left on disk without the key, or a key without the folder, both read as not
        // ready.
        return new File(getFramePath(ctx)).exists() && config != null;
    }

    public static boolean isTextureReady(Context ctx) {
        String config = PreferenceManager.getDefaultSharedPreferences(ctx).getString(shapePrefKeys[1], null);
        return new File(getTexturePath(ctx)).exists() && config != null;
    }

    public static String getFramePath(Context ctx) {
        // The folder is named after the preference key, so the frame pack lives in <shape
        // dir>/shape_frame.
        return getShapeDir(ctx) + File.separator + shapePrefKeys[0];
    }

    public static String getTexturePath(Context ctx) {
        return getShapeDir(ctx) + File.separator + shapePrefKeys[1];
    }

    /** 形状文件夹绝对路径 */
    public static String getShapeDir(Context ctx) {
        return ctx.getFilesDir() + "/S9Camera/Shape";
    }
}
