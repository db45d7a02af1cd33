/*
 * Decodes a bitmap from a filesystem path or from the application's bundled assets, and returns
 * null rather than throwing when the source is missing or cannot be read.
 */
package com.camera.function.main.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.camera.function.main.ui.CameraApplication;

import java.io.File;
import java.io.IOException;

public class BitmapLoader {
    public static Bitmap loadFile(String fileName) {
        // A missing file returns null at once; decodeFile itself also returns null for data it
        // cannot decode.
        if (!new File(fileName).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap loadAsset(String fileName) {
        AssetManager assets = CameraApplication.getInstance().getAssets();
        try {
            return BitmapFactory.decodeStream(assets.open(fileName));
        } catch (IOException e) {
            return null;
        }
    }
}
