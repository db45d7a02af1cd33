/*
 * Draws one bitmap stretched from its full size into a given destination rect, optionally through
 * a ColorMatrixColorFilter. setImage installs the bitmap and rect and clears any filter.
 * setColorMatrixColorFilter swaps the filter and redraws. draw applies whichever filter is current
 * to the shared paint on each pass.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用ColorMatrix实现多种效果的ImageView
 *
 */

public class ColorMatrixImageView extends View {
    private ColorMatrixColorFilter colorFilter;
    private Rect srcRect;
    private RectF destRect;
    public Bitmap bitmap;
    private Paint paint;

    public ColorMatrixImageView(Context context) {
        super(context);
        initView(context);
    }

    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorMatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        srcRect = new Rect();
        destRect = new RectF();
        paint = new Paint();
        paint.setDither(true);
    }

    public void setImage(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        srcRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        // The caller's RectF is kept by reference, so later changes to it move the image at the
        // next draw.
        destRect = rect;
        colorFilter = null;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With no bitmap only the base view draws; a recycled bitmap is skipped as well.
        if (null == bitmap)
            return;

        canvas.save();
        if (null != colorFilter) {
            paint.setColorFilter(colorFilter);
            if (null != bitmap && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            }
        } else {
            // Needed because the shared paint keeps the last filter set on it.
            paint.setColorFilter(null);
            if (null != bitmap && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            }
        }
        canvas.restore();
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidate();
    }

}
