/*
 * Stateless helpers for the photo's bitmaps. decodeSampledBitmap loads a file shrunk by a power of
 * two, scaleBitmap shrinks a bitmap further to fit a box, savePng and saveJpeg write it to a path
 * at a fixed quality, and getViewBitmap renders a view into a new bitmap.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Decoding, scaling and saving of the edited photo, and snapshots of views. */
public class ImageFileUtil {

    /** Decodes with the largest power-of-two sample size that keeps the bitmap at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. If the file
        // cannot be read, the loop does not run, sample stays 1, and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000x3000 file asked for 1000x1000. At sample 1 the halved size 2000x1500
        // passes, so sample becomes 2. At sample 2 the halved size 1000x750 fails on height, so
        // sample stays 2.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales down, keeping the aspect, to fit maxWidth x maxHeight; a bitmap that fits is returned as it is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Example: 2000x1000 into 1000x1000 gives min(0.5, 1) = 0.5, so the result is 1000x500. A
        // scale of 1 or more returns the same object, not a copy.
        float scale = Math.min(maxWidth * 1f / bitmap.getWidth(), maxHeight * 1f / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin bitmap from rounding to zero, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static boolean savePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path) {
        // JPEG is written at quality 95; for PNG, which is lossless, the quality value is ignored.
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, 95);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        // Missing parent folders are created. A failed mkdirs surfaces as an IOException when the
        // stream opens, and that is returned as false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream even when compress fails; the return value is
            // compress's own success flag.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** A snapshot of a laid-out view over the given background colour (0 = transparent); null when it has no size. */
    public static Bitmap getViewBitmap(View view, int backgroundColor) {
        // A view that has not been laid out yet has size 0, and createBitmap would reject that, so
        // null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A colour of 0 draws nothing, leaving the new bitmap transparent; any other colour shows
        // through the view's transparent parts.
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }
}
