/*
 * Wraps a nine-value array in Matrix.setValues order and computes its inverse through
 * android.graphics.Matrix; invert makes the same call. The array is kept exactly as given and
 * returned as it is, so changes the caller makes to it show through.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Matrix;

/**
 * The nine values of a 3x3 image matrix; its inverse maps view coordinates back to bitmap pixels.
 */
public class ImageMatrixValues {

    private final float[] values;

    public ImageMatrixValues(float[] values) {
        this.values = values;
    }

    public float[] getValues() {
        return values;
    }

    /** The inverse; a matrix that has none (e.g. all zeros) gives all zeros. */
    public ImageMatrixValues inverse() {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        Matrix inverse = new Matrix();
        float[] result = new float[9];
        if (matrix.invert(inverse)) {
            inverse.getValues(result);
        }
        return new ImageMatrixValues(result);
    }

    public ImageMatrixValues invert() {
        return inverse();
    }
}
