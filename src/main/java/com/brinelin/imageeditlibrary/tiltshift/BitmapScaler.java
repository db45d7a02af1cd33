/*
 * Resizes a bitmap to an exact width and height with one filtered matrix scale, stretching it when
 * the aspect ratio differs.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        // Non-positive targets become 1 so both scale factors stay positive.
        if (newWidth <= 0) {
            newWidth = 1;
        }

        if (newHeight <= 0) {
            newHeight = 1;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Matrix matrix = new Matrix();
        matrix.postScale(newWidth / (float) width, newHeight / (float) height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

}
