/*
 * Static helpers to write a bitmap or raw bytes to a path, making missing parent folders first,
 * and to load bitmaps from a file or an asset. Success or failure is reported through
 * SaveCallback.onComplete, with null for success and the exception otherwise; saveBitmap reports
 * on the calling thread, saveBytesAsync from the Runnable given to BackgroundRunner.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.camera.function.main.callback.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * The bitmap is written as a JPEG at quality 100.
     */
    public static void saveBitmap(Bitmap bitmap, String targetPath, SaveCallback resultCallback) {
        ensureParentDirs(targetPath);
        try {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(targetPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (IOException e) {
                // passed on so the callback reports the failure
                throw e;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e2) {
                    }
                }
            }
            if (resultCallback != null) {
                resultCallback.onComplete(null);
            }
        } catch (Exception e) {
            if (resultCallback != null) {
                resultCallback.onComplete(e);
            }
        }
    }

    public static Bitmap loadBitmapFile(String path) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(assetName);
        } catch (IOException e) {

        }
        // A missing or unopenable asset ends as null instead of an exception.
        if (inputStream == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeStream(inputStream);
    }

    public static void ensureParentDirs(String path) {
        File file = new File(path);
        // mkdirs creates every missing level of the folder chain, not only the last one.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    public static void saveBytesAsync(final byte[] bytes, final String path, final SaveCallback resultCallback) {
        // The folders are made on the calling thread; only the write waits for the background
        // runner.
        ensureParentDirs(path);
        BackgroundRunner.runInBackground(new Runnable() {
            public void run() {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // Both the write and the callback run inside the Runnable handed to
                    // BackgroundRunner.runInBackground, so the callback comes from whichever
                    // thread runs it.
                    if (resultCallback != null) {
                        resultCallback.onComplete(null);
                    }
                } catch (Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onComplete(e);
                    }
                }
            }
        });
    }
}
