/*
 * Turns a filter index into a new bitmap. The source is copied; unless the index lands on the null
 * entry, the source is then drawn onto that copy through a ColorMatrixColorFilter built from the
 * chosen row. filterPhoto and applyFilter are the same call, and isLibraryLoaded always returns
 * true, so readiness checks against it always pass.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The vintage filter set, indexed by its place in the list (0 = the photo unchanged): a colour
 * matrix per filter, computed in Java (a working replacement of the original native library).
 */
public class PhotoProcessing {

    /**
     * Each row is a 4x5 matrix in ColorMatrix order: one line each for R, G, B and A, each with
     * four factors followed by an offset on the 0-255 scale. Entry 0 is null and leaves the photo
     * unchanged.
     */
    private static final float[][] FILTERS = {
            null,
            // warm fade
            {1.1f, 0, 0, 0, 20, 0, 1.0f, 0, 0, 10, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            // black and white
            {0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            // sepia
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            // cyan
            {0.8f, 0, 0, 0, 0, 0, 1.05f, 0, 0, 15, 0, 0, 1.2f, 0, 25, 0, 0, 0, 1, 0},
            // high contrast
            {1.4f, 0, 0, 0, -50, 0, 1.4f, 0, 0, -50, 0, 0, 1.4f, 0, -50, 0, 0, 0, 1, 0},
            // faded retro
            {0.8f, 0.1f, 0.1f, 0, 30, 0.1f, 0.75f, 0.1f, 0, 25, 0.1f, 0.1f, 0.6f, 0, 20, 0, 0, 0, 1, 0},
            // cross process
            {1.2f, 0, 0, 0, -10, 0, 1.1f, 0, 0, 5, 0, 0, 0.7f, 0, 40, 0, 0, 0, 1, 0},
    };

    public static boolean isLibraryLoaded() {
        return true;
    }

    /** The filtered photo as a new bitmap; null for a missing source. */
    public static Bitmap applyFilter(Bitmap source, int index) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // The copy is a mutable ARGB_8888 bitmap, so it can be drawn on while the source stays
        // untouched. Even for the null entry the copy is returned, never the source itself.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        // Any index wraps into the table: with 8 entries, 9 gives 1 and -3 gives 3.
        float[] filter = FILTERS[Math.abs(index) % FILTERS.length];
        if (filter != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(filter)));
            // Source and copy are the same size, so drawing at 0,0 covers every pixel of the copy.
            new Canvas(result).drawBitmap(source, 0, 0, paint);
        }
        return result;
    }

    public static Bitmap filterPhoto(Bitmap source, int index) {
        return applyFilter(source, index);
    }
}
