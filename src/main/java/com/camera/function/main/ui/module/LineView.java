/*
 * Draws a horizontal band overlay into an offscreen ARGB_4444 bitmap and shows it as this view's
 * image. updateLine clears the bitmap, draws solid lines at the band's top and bottom, then
 * whitens everything outside the band with a fade. finishLine clears and draws the same two edges
 * dashed, with no fade. Both methods share the bitmap, its canvas and an optional bound, which is
 * centered on the canvas on the first draw and then clips every later draw. The draw methods need
 * the canvas and the paints; only the sized constructor creates both, while setViewSize replaces
 * just the bitmap and canvas.
 */
package com.camera.function.main.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brinelin.imageeditlibrary.tiltshift.MathUtils;

public class LineView extends AppCompatImageView
{
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint strokePaint;
    private Paint dashedPaint;
    private Paint clearPaint;
    private Paint gradientPaint;
    /**
     * Display density, used to turn the 1.5 dp line width into pixels; it is read in a field
     * initializer, so it is ready before the constructor bodies use it.
     */
    private final float density = this.getResources().getDisplayMetrics().density;
    /**
     * Stays true until the first draw with a bound set. That draw moves the bound onto the canvas
     * center once and clears this flag, so a bound set later is used at its given position.
     */
    private boolean needsBoundCentering = true;
    /**
     * Clip rectangle in bitmap pixels; while null, draws cover the whole bitmap.
     */
    private RectF bound;
    /**
     * Size passed to the sized constructor. The clamps in finishLine and updateLine use these
     * fields, while drawFadeGradient reads the bitmap's own size; setViewSize does not change
     * them.
     */
    private int width;
    private int height;

    public LineView(final Context context, final int width, final int height) {
        this(context, null);
        this.width = width;
        this.height = height;
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        if (this.canvas == null) {
            this.canvas = new Canvas(this.bitmap);
        }
        this.initPaints();
    }

    /**
     * Creates no bitmap, canvas or paints.
     */
    public LineView(final Context context, final AttributeSet set) {
        super(context, set);
    }

    /**
     * Creates each paint only if it is still null, so repeated calls keep the existing paints.
     * Line widths are 1.5 dp plus half a pixel: at density 3.0 that gives 5.0 px.
     */
    private void initPaints() {
        if (this.clearPaint == null) {
            (this.clearPaint = new Paint()).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (this.strokePaint == null) {
            this.strokePaint = new Paint();
            // Alpha 178 of 255 is about 70 percent white.
            this.strokePaint.setARGB(178, 255, 255, 255);
            this.strokePaint.setStrokeWidth(1.5f * this.density + 0.5f);
            this.strokePaint.setAntiAlias(true);
        }
        if (this.gradientPaint == null) {
            this.gradientPaint = new Paint();
            this.gradientPaint.setARGB(178, 255, 255, 255);
        }
        if (this.dashedPaint == null) {
            (this.dashedPaint = new Paint()).setColor(Color.parseColor("#66ffffff"));
            // The color #66ffffff above is white at alpha 0x66, about 40 percent.
            this.dashedPaint.setStrokeWidth(1.5f * this.density + 0.5f);
            this.dashedPaint.setAntiAlias(true);
            // Dashes of 50 px separated by 30 px gaps, starting with a dash.
            this.dashedPaint.setPathEffect(new DashPathEffect(new float[] { 50.0f, 30.0f }, 0.0f));
        }
    }

    /**
     * Fills the canvas with a vertical gradient that is opaque white above y - size/2 and below y
     * + size/2. It fades to transparent over 5 percent of size inside each edge, so the band stays
     * clear and the rest is whitened at the paint's alpha. Each stop is clamped to the bitmap and
     * then divided by its height.
     */
    private void drawFadeGradient(final float x, final float y, final float size) {
        int width = 0;
        int height = 0;
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        }
        // -1 is 0xFFFFFFFF, opaque white; 16777215 is 0x00FFFFFF, the same white fully
        // transparent, so blending changes only alpha and never tint.
        final int[] colors = { -1, -1, 16777215, 16777215, -1, -1 };
        final float[] positions = new float[6];
        positions[0] = 0.0f;
        // Example: with height 1000, y 500 and size 200, the stops are 0, 0.40, 0.41, 0.59, 0.60
        // and 1. The result is opaque above 400 px, clear from 410 to 590 px, and opaque again
        // below 600 px.
        positions[1] = MathUtils.clamp(y - size / 2.0f, 0.0f, height) / height;
        positions[2] = MathUtils.clamp(y - size / 2.0f + 0.05f * size, 0.0f, height) / height;
        positions[3] = MathUtils.clamp(y + size / 2.0f - 0.05f * size, 0.0f, height) / height;
        positions[4] = MathUtils.clamp(y + size / 2.0f, 0.0f, height) / height;
        positions[5] = 1.0f;
        final LinearGradient shader = new LinearGradient(0.0f, 0.0f, 0.0f, (float)height, colors, positions, Shader.TileMode.CLAMP);
        this.gradientPaint.setShader(shader);
        this.gradientPaint.setAntiAlias(true);
        this.canvas.save();
        // The rectangle spans three times the bitmap in each direction, so the fill covers all of
        // it; the caller's clip limits where it lands.
        this.canvas.drawRect((float)(-width), (float)(-height), (float)(width * 2), (float)(height * 2), this.gradientPaint);
        this.canvas.restore();
    }

    /**
     * Redraws the band as two dashed edges without a fade. It replaces whatever the bitmap held
     * inside the bound, or in the whole bitmap when there is no bound.
     */
    public void finishLine(final float y, final float size) {
        this.canvas.save();
        if (this.bound != null) {
            if (this.needsBoundCentering) {
                // The clip bounds are still the full bitmap here, because the clip is applied only
                // after centering. Example: on a 1080x1920 bitmap, bound (0,0,1000,1000), centered
                // at (500,500), moves by (40,460) to (40,460,1040,1460).
                final Rect clipBounds = this.canvas.getClipBounds();
                final int centerX = clipBounds.centerX();
                final int centerY = clipBounds.centerY();
                final float boundCenterX = this.bound.centerX();
                final float boundCenterY = this.bound.centerY();
                this.bound.offset(centerX - boundCenterX, centerY - boundCenterY);
                this.needsBoundCentering = false;
            }
            this.canvas.clipRect(this.bound);
        }
        // CLEAR wipes to transparent only inside the current clip, so pixels outside the bound
        // keep earlier drawings.
        this.canvas.drawPaint(this.clearPaint);
        // Edges are clamped to 0..height, so a band reaching past the bitmap puts its line on the
        // border. The lines run from -width to 2*width, so they cross the bitmap fully.
        final float top = MathUtils.clamp(y - size / 2.0f, 0.0f, (float) this.height);
        final float bottom = MathUtils.clamp(y + size / 2.0f, 0.0f, (float) this.height);
        final Canvas canvas = this.canvas;
        final float left = (float) (-this.width);
        final float right = (float) (this.width * 2);
        canvas.drawLine(left, top, right, top, this.dashedPaint);
        this.canvas.drawLine((float) (-this.width), bottom, (float) (this.width * 2), bottom, this.dashedPaint);
        // Restoring drops the clip, so the next draw starts from the full bitmap again.
        this.canvas.restore();
        // Hands the updated bitmap to the ImageView for display; this is skipped once
        // onDetachedFromWindow has recycled it.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.setImageBitmap(this.bitmap);
        }
    }

    /**
     * Live form of the band: clears inside the bound, draws solid edges with the stroke paint,
     * then the fade gradient, all under the same clip; x is only passed through to
     * drawFadeGradient.
     */
    public void updateLine(final float x, final float y, final float size) {
        this.canvas.save();
        if (this.bound != null) {
            if (this.needsBoundCentering) {
                final Rect clipBounds = this.canvas.getClipBounds();
                final int centerX = clipBounds.centerX();
                final int centerY = clipBounds.centerY();
                final float boundCenterX = this.bound.centerX();
                final float boundCenterY = this.bound.centerY();
                this.bound.offset(centerX - boundCenterX, centerY - boundCenterY);
                this.needsBoundCentering = false;
            }
            this.canvas.clipRect(this.bound);
        }
        this.canvas.drawPaint(this.clearPaint);
        final float top = MathUtils.clamp(y - size / 2.0f, 0.0f, (float) this.height);
        final float bottom = MathUtils.clamp(y + size / 2.0f, 0.0f, (float)this.height);
        // This inner save/restore wraps only the two lines. The outer pair, restored after the
        // gradient, keeps the bound clip in force for drawFadeGradient.
        this.canvas.save();
        this.canvas.drawLine((float)(-this.width), top, (float)(this.width * 2), top, this.strokePaint);
        this.canvas.drawLine((float)(-this.width), bottom, (float)(this.width * 2), bottom, this.strokePaint);
        this.canvas.restore();
        this.drawFadeGradient(x, y, size);
        this.canvas.restore();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.setImageBitmap(this.bitmap);
        }
    }

    /**
     * Replaces the bitmap and canvas at a new size but keeps width, height, the paints, the bound
     * and the centering flag; the new bitmap appears only after the next draw.
     */
    public void setViewSize(final int newWidth, final int newHeight) {
        if (this.bitmap != null) {
            this.bitmap = null;
        }
        if (this.canvas != null) {
            this.canvas = null;
        }
        this.bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
        this.canvas = new Canvas(this.bitmap);
    }

    /**
     * Returns the internal rectangle itself, so after the first bound draw it holds the centered
     * position, and changes to it affect later draws.
     */
    public RectF getBound() {
        return this.bound;
    }

    /**
     * Recycles the bitmap and drops it, leaving the canvas field as it is; the draw methods then
     * skip setImageBitmap.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    /**
     * Copies the values into a RectF this view owns, so later changes to the caller's rectangle
     * have no effect.
     */
    public void setBound(final RectF rectF) {
        if (this.bound == null) {
            this.bound = new RectF();
        }
        this.bound.set(rectF);
    }
}
