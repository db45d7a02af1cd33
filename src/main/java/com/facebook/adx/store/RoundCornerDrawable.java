/*
 * Draws a bitmap through a clamped BitmapShader into a rounded rectangle. Each bounds change
 * recomputes the shader's matrix, so draw only has to fill that rectangle.
 */
package com.facebook.adx.store;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with rounded corners, inset by a margin, scaled to cover its bounds (centerCrop) or stretched
 * (fitXY).
 */
class RoundCornerDrawable extends Drawable {
    private final Bitmap bitmap;
    private final float radius;
    private final int margin;
    private final Type type;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    /**
     * The rectangle it draws into, empty until onBoundsChange runs; a draw before then paints
     * nothing.
     */
    private final RectF rect = new RectF();

    RoundCornerDrawable(Bitmap bitmap, int radius, int margin, Type type) {
        this.bitmap = bitmap;
        this.radius = radius;
        this.margin = margin;
        this.type = type;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Uses only the bounds' width and height, so the rectangle starts at the margin from the
        // drawable's own origin.
        rect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
        float sx = rect.width() / bitmap.getWidth();
        float sy = rect.height() / bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (type == Type.centerCrop) {
            // Cover scaling uses the larger factor so both sides are filled, and the overflow is
            // centred. Example: a 100x50 bitmap in an 80x80 rectangle gives sx 0.8, sy 1.6 and s
            // 1.6. It becomes 160x80, shifted left by 40 plus the margin.
            float s = Math.max(sx, sy);
            matrix.setScale(s, s);
            matrix.postTranslate(margin + (rect.width() - bitmap.getWidth() * s) / 2, margin + (rect.height() - bitmap.getHeight() * s) / 2);
        } else {
            // Separate factors stretch each axis, so the aspect ratio is not kept.
            matrix.setScale(sx, sy);
            matrix.postTranslate(margin, margin);
        }
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners and the margin leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    enum Type {
        centerCrop, fitXY
    }
}
