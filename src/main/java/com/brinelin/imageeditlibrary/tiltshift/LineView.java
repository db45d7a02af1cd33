/*
 * Draws the linear tilt-shift guide into a square offscreen bitmap of side size, then shows that
 * bitmap as the view's image. Callers pass centre, angle and band width in view units; dividing by
 * scale maps them to bitmap pixels. drawTiltShift clears the area, draws two rotated edge lines
 * and then the translucent band shading, all limited by an optional bound. Only the size and scale
 * constructor creates the bitmap and canvas, and detaching recycles the bitmap.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LineView extends AppCompatImageView {

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint strokePaint;
    private Paint gradientPaint;
    private Paint clearPaint;
    private int size;

    private double scale;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RectF bound;
    /**
     * Cleared after the first draw that sees a bound, so the bound is recentred only once.
     */
    private boolean initBounds = true;

    public LineView(Context context, int size, double scale) {
        this(context, null);
        this.size = size;
        this.scale = scale;

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        initPaints();
    }

    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setARGB(178, 255, 255, 255);
            strokePaint.setStrokeWidth(3f);
            strokePaint.setAntiAlias(true);
        }
        if (gradientPaint == null) {
            gradientPaint = new Paint();
            gradientPaint.setARGB(178, 255, 255, 255);
        }
    }

    private void drawGradientBand(float px, float py, float angle, float diameter) {

        px = (float) (px / scale);
        py = (float) (py / scale);
        diameter = (float) (diameter / scale);

        int[] colors = new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};
        double localAngle = 360.0 - angle;
        while (localAngle >= 180) {
            localAngle -= 180;
        }

        // The gradient runs down the unrotated y axis: white outside the band, fading to clear
        // across the outer quarter of the diameter on each side.
        float top = py - diameter / 2;
        float p1 = top;
        float p11 = top + diameter * 0.25f;
        float p22 = py + diameter / 2 - diameter * 0.25f;
        float p2 = py + diameter / 2;

        p1 = MathUtils.clamp(p1, 0f, size);
        p11 = MathUtils.clamp(p11, 0f, size);
        p22 = MathUtils.clamp(p22, 0f, size);
        p2 = MathUtils.clamp(p2, 0f, size);


        // Example: size 1000, centre y 500 and diameter 400 after scaling give stops 300, 400, 600
        // and 700, so pos is {0, 0.3, 0.4, 0.6, 0.7, 1}: white to 0.3, fading to clear by 0.4,
        // clear until 0.6, and back to white at 0.7.
        float[] pos = {0f, p1 / size, p11 / size, p22 / size, p2 / size, 1f};
        LinearGradient gradient = new LinearGradient(0, 0, 0, size, colors, pos, Shader.TileMode.CLAMP);

        gradientPaint.setShader(gradient);
        gradientPaint.setAntiAlias(true);

        canvas.save();
        // Rotation about the centre tilts the band; the rectangle is drawn a full size past each
        // edge so the rotated fill extends beyond the bitmap bounds.
        canvas.rotate(angle, px, py);
        canvas.drawRect(-size, -size, size * 2, size * 2, gradientPaint);

        canvas.restore();

    }

    public void drawTiltShift(float px, float py, float angle, float diameter) {

        canvas.save();

        if (bound != null) {
            if (initBounds) {
                final Rect clip = canvas.getClipBounds();
                final int cx = clip.centerX();
                final int cy = clip.centerY();
                final float bx = bound.centerX();
                final float by = bound.centerY();
                // Example: a clip centre of (500, 500) and a bound centre of (300, 350) shift the
                // bound by (200, 150).
                bound.offset(cx - bx, cy - by);

                initBounds = false;
            }

            canvas.clipRect(bound);
        }

        canvas.drawPaint(clearPaint);

        final float centerX = (float) (px / scale);
        final float centerY = (float) (py / scale);
        final float scaledDiameter = (float) (diameter / scale);
        float top = centerY - scaledDiameter / 2;
        float bottom = centerY + scaledDiameter / 2;

        // Line positions are clamped before rotation, so a band wider than the bitmap puts its
        // lines at 0 and size.
        top = MathUtils.clamp(top, 0f, size);
        bottom = MathUtils.clamp(bottom, 0f, size);

        canvas.save();
        canvas.rotate(angle, centerX, centerY);

        canvas.drawLine(-size, top, size * 2f, top, strokePaint);
        canvas.drawLine(-size, bottom, size * 2f, bottom, strokePaint);

        canvas.restore();

        // Takes the unscaled arguments because it divides by scale itself.
        drawGradientBand(px, py, angle, diameter);
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }


    /**
     * Returns the live rectangle, so changes to it move the clip.
     */
    public RectF getBound() {
        return bound;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
        }
    }

    public void setBound(RectF bound) {
        if (this.bound == null) {
            this.bound = new RectF();
        }
        // Copies the values rather than keeping the caller's rectangle.
        this.bound.set(bound);
    }
}
