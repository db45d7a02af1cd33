/*
 * Reads bitmaps from assets or files and writes bitmaps or raw bytes to disk, creating parent
 * directories first. saveBitmap runs on the caller's thread, while saveBytes hands its write to
 * ThreadRunner, so its callback fires on a new background thread. Both report the outcome through
 * ResultCallback, with null for success and the exception for failure.
 */
package com.camera.function.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.camera.function.main.engine.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileUtils {

    public static Bitmap loadAsset(Context c, String name) {
        InputStream in = null;
        try {
            in = c.getResources().getAssets().open(name);
        } catch (IOException e) {
            // The file was missing
        }
        // An IOException from open leaves in null, so a missing asset returns null instead of
        // throwing.
        if (in == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeStream(in);
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }


    /**
     * Writes bmp as JPEG at quality 100 on the calling thread. callback may be null. An
     * IOException while opening the file is passed to callback.
     */
    public static void saveBitmap(final Bitmap bmp,
                                  final String filePath, final ResultCallback callback) {
        ensureParentDirs(filePath);
        FileOutputStream fos = null;
        Exception failure = null;
        try {
            fos = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            // the file could not be opened; reported to the callback
            failure = e;
        } catch (Exception e) {
            // Any other exception, such as one from a null bitmap, is recorded the same way so the
            // callback still hears about it.
            failure = e;
        } finally {
            // Flushing and closing happen whether or not compress succeeded; errors here are
            // dropped and do not change the reported result.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException ignored) {
            }
        }

        if (failure != null) {
            if (callback != null) {
                callback.onResult(failure);
            }
            return;
        }

        if (callback == null) {
            return;
        }

        // If the callback throws on the success report, that exception is passed to the same
        // callback a second time.
        try {
            callback.onResult(null);
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }

    public static void saveBytes(final byte[] bytes,
                                 final String filePath, final ResultCallback callback) {
        // Directories are created on the calling thread before the background write begins.
        ensureParentDirs(filePath);
        ThreadRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(filePath);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(e);
                    }
                }
            }
        });
    }

    // Takes a file path and creates all the parent directories for the path to
    // be accessible
    public static void ensureParentDirs(String filePath) {
        String PIC_PATH = filePath;
        File f = new File(PIC_PATH);
        // mkdirs creates every missing ancestor, so a path like a/b/c/x.jpg gets a, b and c in one
        // call.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
    }

}
