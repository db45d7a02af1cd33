/*
 * Builds the directory paths for local effects, online effects and stickers, each under an
 * "S9Camera" folder. Each getter prefers the app's external files area when external storage
 * reports MEDIA_MOUNTED, and uses the internal files directory otherwise. Any Exception, or an
 * ExceptionInInitializerError, also falls back to the internal directory. The getters are
 * evaluated on every call, so their answers follow changes in storage state. The static fields are
 * computed once when the class loads, always from internal storage, and need
 * CameraApplication.getInstance() to be usable by then.
 */
package com.camera.function.main.effect.resource;

import android.os.Environment;

import com.camera.function.main.ui.CameraApplication;

import java.io.File;

public class EffectPaths {
    /**
     * Always under internal storage. EffectLoader reads the getters, not these fields, so the two
     * can point to different places.
     */
    public static final String localEffectPath = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator +"LocalEffect";
    public static final String onlineEffectPath = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "OnlineEffect";
    public static final String stickerPath = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "Sticker";

    /**
     * When storage is mounted the result is <external files dir>/S9Camera/LocalEffect, otherwise
     * <internal files dir>/S9Camera/LocalEffect.
     */
    public static String getLocalEffectDir() {
        String strDir;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    // Passing null as the type asks for the root of the app's external files area
                    // rather than a typed subfolder.
                    strDir = CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "S9Camera" + File.separator +"LocalEffect";
                } catch (Exception e) {
                    strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "LocalEffect";
                }
            } else {
                strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "LocalEffect";
            }
        } catch (Exception ex) {
            strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "LocalEffect";
        } catch (ExceptionInInitializerError ex) {
            strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "LocalEffect";
        }
        return strDir;
    }

    /**
     * Same choice between external and internal storage as getLocalEffectDir, ending in
     * "OnlineEffect". This is the target of EffectLoader.copyFileEffect.
     */
    public static String getOnlineEffectDir() {
        String strDir;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    strDir =  CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "S9Camera" + File.separator + "OnlineEffect";
                } catch (Exception e) {
                    strDir =  CameraApplication.getInstance().getFilesDir() + File.separator +"S9Camera" + File.separator + "OnlineEffect";
                }
            } else {
                strDir =  CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "OnlineEffect";
            }
        } catch (Exception ex) {
            strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "OnlineEffect";
        } catch (ExceptionInInitializerError ex) {
            strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "OnlineEffect";
        }
        return strDir;
    }

    /**
     * Same storage choice again, ending in "Sticker".
     */
    public static String getStickerDir() {
        String strDir;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    strDir =  CameraApplication.getInstance().getExternalFilesDir(null) + File.separator + "S9Camera" + File.separator + "Sticker";
                } catch (Exception e) {
                    strDir =  CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "Sticker";
                }
            } else {
                strDir =  CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "Sticker";
            }
        } catch (Exception ex) {
            strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "Sticker";
        } catch (ExceptionInInitializerError ex) {
            strDir = CameraApplication.getInstance().getFilesDir() + File.separator + "S9Camera" + File.separator + "Sticker";
        }
        return strDir;
    }
}
