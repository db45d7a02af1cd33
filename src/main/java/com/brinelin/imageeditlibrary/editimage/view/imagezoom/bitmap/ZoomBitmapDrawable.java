/*
 * Wraps a Bitmap as a Drawable that draws it at the origin with dithering and bitmap filtering on.
 * It reports the bitmap's pixel size as both its intrinsic and its minimum size. Alpha and color
 * filter changes go into the one Paint used for drawing.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * ImageZoomView图片类
 *
 */
public class ZoomBitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;

    public ZoomBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A null or recycled bitmap draws nothing, and any exception from drawBitmap is
            // swallowed, so a failed draw leaves the canvas unchanged.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the bitmap's pixels are, so callers never treat the
        // drawable as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
