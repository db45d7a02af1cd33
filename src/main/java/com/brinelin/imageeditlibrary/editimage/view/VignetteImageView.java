/*
 * Draws the photo scaled into bitmapRect, then a radial gradient over the same rect, and can paint
 * that gradient onto a full-size copy through getOriginBitmap. The intensity and feather setters
 * only store values and redraw; the gradient is rebuilt on every draw from the current values. The
 * guide ring shows while the helper paint has alpha above 0; setBitmap resets that alpha to fully
 * opaque, and setPaintAlpha changes it.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vignette preview: the photo in its on-screen rect with the edges darkened (intensity > 0) or
 * lightened (< 0), the fade starting at (1 - feather) of the radius; a guide ring shows the
 * unfaded middle while the helper paint is visible.
 */
public class VignetteImageView extends View {

    private Bitmap bitmap;
    /**
     * Where the photo is drawn in the view; setBitmapRectF copies the caller's rect, and a null
     * rect keeps the last one.
     */
    private RectF bitmapRect = new RectF();
    /**
     * Default 14, an edge alpha of round(14 * 2.55) = 36 out of 255.
     */
    private int intensity = 14;
    private float feather = 0.3f;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint helperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VignetteImageView(Context context) {
        this(context, null);
    }

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helperPaint.setColor(Color.WHITE);
        helperPaint.setStyle(Paint.Style.STROKE);
        helperPaint.setStrokeWidth(2f);
    }

    public void setBitmapRectF(RectF rect) {
        if (rect != null) {
            bitmapRect = new RectF(rect);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new photo brings the guide ring back at full opacity.
        helperPaint.setAlpha(255);
        invalidate();
    }

    /** -100 (lightest edges) .. 100 (darkest). */
    public void setVignetteIntensity(int intensity) {
        this.intensity = intensity;
        invalidate();
    }

    /** 0 (hard edge) .. 1 (fades from the centre). */
    public void setVignetteFeather(float feather) {
        this.feather = feather;
        invalidate();
    }

    public int getPaintAlpha() {
        return helperPaint.getAlpha();
    }

    public void setPaintAlpha(int alpha) {
        helperPaint.setAlpha(alpha);
        invalidate();
    }

    private void drawVignette(Canvas canvas, RectF rect) {
        // Half the diagonal, so the gradient reaches its full edge colour only at the corners of
        // the rect.
        float radius = (float) Math.hypot(rect.width(), rect.height()) / 2f;
        // Maps intensity to edge alpha: 100 gives 255 black, and -40 gives 102 white.
        int edge = intensity >= 0 ? Color.argb(Math.round(intensity * 2.55f), 0, 0, 0)
                : Color.argb(Math.round(-intensity * 2.55f), 255, 255, 255);
        // 1 - feather is clamped to 0..0.99 so the stops stay in ascending order; feather 0.3
        // gives 0.7, leaving the first 70% of the radius untouched.
        float inner = Math.max(0f, Math.min(0.99f, 1f - feather));
        vignettePaint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), radius,
                new int[]{edge & 0x00FFFFFF, edge & 0x00FFFFFF, edge}, new float[]{0f, inner, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, vignettePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a live photo nothing is drawn, not even the ring.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        drawVignette(canvas, bitmapRect);
        if (helperPaint.getAlpha() > 0) {
            // Same radius as the gradient's inner stop, without its clamp, so the ring marks where
            // the fade starts.
            float radius = (float) Math.hypot(bitmapRect.width(), bitmapRect.height()) / 2f * (1f - feather);
            canvas.drawCircle(bitmapRect.centerX(), bitmapRect.centerY(), radius, helperPaint);
        }
    }

    /** The photo at its own size with the vignette, without the guide; null without a photo. */
    public Bitmap getOriginBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Works on a mutable ARGB_8888 copy, so the shown photo stays unchanged and a canvas can
        // draw into the copy.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The gradient is rebuilt for the full-size rect, so the vignette keeps the same
        // proportions as in the preview.
        drawVignette(new Canvas(result), new RectF(0, 0, result.getWidth(), result.getHeight()));
        return result;
    }
}
