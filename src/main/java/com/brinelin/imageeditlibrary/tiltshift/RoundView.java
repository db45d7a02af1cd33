/*
 * Draws the circular tilt-shift guide into a square offscreen bitmap shown as the view's image: a
 * stroked circle, a small centre icon and a translucent white radial fill that is clear near the
 * centre. Positions and radius come in view units and are divided by scale. drawRoundShift clears
 * the area first, optionally clipped to a bound that is recentred on the first draw. Detaching
 * recycles the bitmap.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.brinelin.imageeditlibrary.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;


public class RoundView extends AppCompatImageView {

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint clearPaint;
    private Context context;
    private Bitmap centerBitmap;

    private double scale;

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private RectF bound;
    private boolean initBounds = true;

    public RoundView(Context context, int size, double scale) {
        this(context, null);
        this.context = context;
        // scale must be set before getCenterBitmap, which divides by it.
        this.scale = scale;

        centerBitmap = getCenterBitmap();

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
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setARGB(178, 255, 255, 255);
            strokePaint.setStrokeWidth(3f);
        }

        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setARGB(178, 255, 255, 255);
        }
    }


    private Bitmap getCenterBitmap() {

        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_blur_round_center);
        // The icon side is 25 dp converted by MathUtils.dpToPx and then divided by scale. Example:
        // 75 pixels and scale 1.5 give a 50 by 50 icon.
        int size = (int) (MathUtils.dpToPx(context, 25.0f) / scale);

        return BitmapScaler.scaleBitmap(bitmap, size, size);
    }

    public void drawRoundShift(float px, float py, float diameter) {

        canvas.save();

        if (bound != null) {
            if (initBounds) {
                final Rect clip = canvas.getClipBounds();
                final int cx = clip.centerX();
                final int cy = clip.centerY();
                final float bx = bound.centerX();
                final float by = bound.centerY();
                // The bound is moved once so its centre matches the canvas clip centre. Example:
                // centres (500, 500) and (300, 350) shift it by (200, 150).
                bound.offset(cx - bx, cy - by);

                initBounds = false;
            }

            canvas.clipRect(bound);
        }


        // CLEAR wipes the previous guide inside the clip.
        canvas.drawPaint(clearPaint);

        final float centerX = (float) (px / scale);
        final float centerY = (float) (py / scale);
        // The diameter argument is used as the circle's radius, both here and in the gradient.
        final float radius = (float) (diameter / scale);

        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        // Offsets by half the icon size so the icon sits centred on the point.
        canvas.drawBitmap(centerBitmap, centerX - centerBitmap.getWidth() / 2, centerY - centerBitmap.getHeight() / 2, null);


        // Passes the unscaled values because drawRadialGradient divides by scale itself.
        drawRadialGradient(px, py, diameter);
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }

    public void drawRadialGradient(final float px, final float py, final float r) {

        int size = bitmap.getWidth();
        final int[] colors = new int[]{0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};

        // The fill is clear out to half the radius and fades to translucent white at the radius;
        // clamping to size keeps the stops within 0 to 1. Example: r 300 with size 1000 gives {0,
        // 0.5, 1, 1}, and r 1500 gives {0, 0.5, 0.667, 1}.
        float p1 = r - r / 2;

        p1 = Math.max(Math.min(p1, size), 0) / r;
        float p2 = Math.max(Math.min(r, size), 0) / r;

        final float[] pos = {0f, p1, p2, 1f};
        final RadialGradient gradient = new RadialGradient((float) (px / scale), (float) (py / scale), (float) (r / scale), colors, pos, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        canvas.drawRect(0, 0, size, size, fillPaint);
    }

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
