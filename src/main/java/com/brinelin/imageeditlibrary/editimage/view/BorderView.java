/*
 * Draws a bitmap inside a rounded-corner border inset from a bounds rectangle, over a fill colour
 * or a fill bitmap. setBounds must come before setBitmap, which derives both the outer rect and
 * the inset inner rect. setSize and setRadius then reshape the border. onDraw and
 * getCompoundBitmap share the same drawing steps; the latter renders off screen and crops to the
 * bounds.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BorderView extends View {
    private Context context;
    private Bitmap bitmap;
    private Bitmap fillBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int fillWidth;
    private int fillHeight;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    /**
     * Inner rectangle that clips and holds the bitmap: the outer rect inset by borderSize on every
     * side.
     */
    private float borderLeft;
    private float borderTop;
    private float borderRight;
    private float borderBottom;
    private float fillScale = 1f;
    private RectF bounds;
    private float radius = 0;
    private float borderSize = 0;
    private int fillColor;
    private boolean isFillColor;
    private Paint paint;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public void recycleBitmaps() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            if (fillBitmap != null && !fillBitmap.isRecycled()) {
                fillBitmap.recycle();
                fillBitmap = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires setBounds first. The bitmap is later stretched to fill the inner rect.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        rectLeft = bounds.left;
        rectTop = bounds.top;
        rectRight = bounds.right;
        rectBottom = bounds.bottom;
        borderLeft = rectLeft+borderSize;
        borderTop = rectTop+borderSize;
        borderRight = rectRight-borderSize;
        borderBottom = rectBottom-borderSize;
        invalidate();
    }

    public void setBounds(RectF rect) {
        bounds = rect;
    }

    /**
     * Renders like onDraw into a view-sized ARGB_4444 bitmap, then crops to the bounds when they
     * lie inside the view; otherwise it returns the bitmap uncropped.
     */
    public Bitmap getCompoundBitmap() {
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect(Math.round(rectLeft), Math.round(rectTop), Math.round(rectRight), Math.round(rectBottom));
        if (isFillColor) {
            canvas.drawColor(fillColor);
        } else if (fillBitmap != null) {
            // Drawn unscaled at the bounds' top-left corner, which is why setFillBitmap grows the
            // fill to cover the bounds.
            canvas.drawBitmap(fillBitmap, rectLeft, rectTop, paint);
        }
        canvas.save();
        Path border = new Path();
        border.addRoundRect(new RectF(borderLeft, borderTop, borderRight, borderBottom), radius, radius, Path.Direction.CCW);
        // From Android P, clip ops other than intersect and difference are rejected, so REPLACE is
        // used only below P. There the rounded path replaces the bounds clip, while from P on it
        // is intersected with that clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(border);
        } else {
            canvas.clipPath(border, Region.Op.REPLACE);
        }
        canvas.drawBitmap(bitmap, null, new Rect(Math.round(borderLeft), Math.round(borderTop), Math.round(borderRight), Math.round(borderBottom)), paint);
        canvas.restore();
        if (rectLeft + bounds.width() <= output.getWidth() && rectTop + bounds.height() <= output.getHeight()) {
            output = Bitmap.createBitmap(output, Math.round(rectLeft), Math.round(rectTop), Math.round(bounds.width()), Math.round(bounds.height()));
        }
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect(Math.round(rectLeft), Math.round(rectTop), Math.round(rectRight), Math.round(rectBottom));
        if (isFillColor) {
            canvas.drawColor(fillColor);
        } else if (fillBitmap != null) {
            canvas.drawBitmap(fillBitmap, rectLeft, rectTop, paint);
        }
        canvas.save();
        Path border = new Path();
        border.addRoundRect(new RectF(borderLeft, borderTop, borderRight, borderBottom), radius, radius, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(border);
        } else {
            canvas.clipPath(border, Region.Op.REPLACE);
        }
        canvas.drawBitmap(bitmap, null, new Rect(Math.round(borderLeft), Math.round(borderTop), Math.round(borderRight), Math.round(borderBottom)), paint);

        canvas.restore();
    }

    /**
     * Scales the fill up until both its width and its height cover the bounds. For example, a
     * 300-wide fill on 600-wide bounds gets scale 2. A fill that is already large enough is used
     * as is and is not copied.
     */
    public void setFillBitmap(Bitmap bitmap) {
        fillWidth = bitmap.getWidth();
        fillHeight = bitmap.getHeight();
        if (fillWidth < bounds.width()) {
            fillScale = Math.max(bounds.width() / fillWidth, bounds.height() / fillHeight);
            fillBitmap = Bitmap.createScaledBitmap(bitmap, (int) (fillWidth * fillScale), (int) (fillHeight * fillScale), true);
        } else if (fillHeight < bounds.height()) {
            fillScale = bounds.height() / fillHeight;
            fillBitmap = Bitmap.createScaledBitmap(bitmap, (int) (fillWidth * fillScale), (int) (fillHeight * fillScale), true);
        } else {
            fillBitmap = bitmap;
        }
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    /**
     * Takes effect at the next redraw; it does not invalidate.
     */
    public void setIsFillColor(boolean isFill) {
        this.isFillColor = isFill;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Uses the outer rect stored by setBitmap, so a size of 20 on (0,0,600,400) gives an inner
     * rect of (20,20,580,380).
     */
    public void setSize(float size) {
        this.borderSize = size;
        borderLeft = rectLeft+borderSize;
        borderTop = rectTop+borderSize;
        borderRight = rectRight-borderSize;
        borderBottom = rectBottom-borderSize;
        invalidate();
    }
}
