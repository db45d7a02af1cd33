/*
 * Maps every pixel of a bitmap through a CubeLut into a new bitmap of the same size and config,
 * working on a copied pixel array so the source stays unchanged.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

public class PixelLutProcessor implements LutProcessor {

    @Override
    public Bitmap apply(Bitmap original, CubeLut lut) {
        // A null or recycled source yields null, as does any exception or out-of-memory error
        // while allocating the result below.
        if (original == null || original.isRecycled()) return null;
        final int width = original.getWidth();
        final int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0 ,width, 0, 0, width, height);
        for (int y = 0; y < height; y ++) {
            for (int x = 0; x < width; x ++) {
                int index = y * width + x;
                pixels[index] = lut.mapColor(pixels[index]);
            }
        }
        try {
            Bitmap newBitmap = Bitmap.createBitmap(width, height, original.getConfig());
            newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return newBitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
