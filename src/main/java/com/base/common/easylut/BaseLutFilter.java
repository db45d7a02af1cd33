/*
 * Applies a colour lookup table to a bitmap. Subclasses draw the table image in createLut.
 * applyFilter turns that image into a CubeLut using the stored coordinate type, then hands the
 * source to the processor.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

public abstract class BaseLutFilter implements LutFilter {
    private final LutProcessor processor;
    private final CoordinateToColor.Type type;

    protected BaseLutFilter(LutProcessor processor, CoordinateToColor.Type type) {
        this.processor = processor;
        this.type = type;
    }

    protected abstract Bitmap createLut();

    @Override
    public Bitmap applyFilter(Bitmap src) {
        // createLut runs on every call, so the table is rebuilt each time a filter is applied.
        CubeLut cube = CubeLut.fromBitmap(createLut(), type);
        return processor.apply(src, cube);
    }

    public static abstract class FilterBuilder<B> {
        protected LutProcessor processor = new PixelLutProcessor();
        protected CoordinateToColor.Type type = CoordinateToColor.Type.RGB_TO_XYZ;
    }
}
