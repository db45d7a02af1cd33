/*
 * Draws a circular focus frame into an offscreen bitmap and shows it as this view's image.
 * updateRound clears the bitmap and draws a solid ring, four corner brackets, a center dot image,
 * and a radial whitening outside the ring. finishRound clears and draws only a dashed ring. Both
 * clip to an optional bound, which the first draw moves onto the canvas center. The draw methods
 * need the canvas that the sized constructor or setViewSize creates.
 */
package com.camera.function.main.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brinelin.imageeditlibrary.tiltshift.BitmapScaler;
import com.brinelin.imageeditlibrary.tiltshift.MathUtils;
import com.galaxys.camera4k.R;

/**
 * Draws the round focus frame into its own ARGB_4444 bitmap. Only the sized constructor creates
 * the center dot, bitmap and canvas. Both constructors create the paints.
 */
public class RoundView extends AppCompatImageView{
    private Bitmap bitmap;
    private Bitmap centerBitmap;
    private Canvas canvas;
    private Paint ringPaint;
    private Paint dashedPaint;
    private Paint clearPaint;
    private Paint gradientPaint;

    /**
     * Density converts the 1.5 dp stroke and the 20 dp bracket length to pixels.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private RectF bound;
    private Context context;
    /**
     * Cleared by the first draw that has a bound; from then on the bound is used where it stands.
     */
    private boolean needsBoundCentering = true;

    public RoundView(Context context, int w, int h) {
        this(context, null);
        this.context = context;

        // The dot is a 25 dp scaled copy of a drawable, made once per view.
        centerBitmap = getCenterBitmap();

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

        if (canvas == null && bitmap != null) {
            canvas = new Canvas(bitmap);
        }

        initPaints();
    }

    /**
     * Creates the paints but no bitmap, canvas or dot; setViewSize can supply the bitmap and
     * canvas, and the dot stays absent.
     */
    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (ringPaint == null) {
            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setARGB(178, 255, 255, 255);
            ringPaint.setStrokeWidth(1.5f * this.density + 0.5f);
        }

        if (gradientPaint == null) {
            gradientPaint = new Paint();
            // Alpha 127 of 255, so the area outside the ring is whitened by about half.
            gradientPaint.setARGB(127, 255, 255, 255);
        }

        if (dashedPaint == null) {
            dashedPaint = new Paint();
            dashedPaint.setStyle(Paint.Style.STROKE);
            dashedPaint.setAntiAlias(true);
            dashedPaint.setColor(Color.parseColor("#66ffffff"));
            dashedPaint.setStrokeWidth(1.5f * this.density + 0.5f);
            dashedPaint.setPathEffect(new DashPathEffect(new float[] {50.0f, 30.0f}, 0.0f));
        }
    }

    /**
     * Fills the whole bitmap with a radial gradient around (cx, cy). It is transparent out to 90
     * percent of radius, ramps to opaque white at radius, and stays opaque beyond it through
     * CLAMP, all at the paint's alpha over the existing pixels. It neither clears nor clips, so
     * updateRound calls it inside its own clip.
     */
    public void drawRadialGradient(float cx, float cy, float radius) {
        float feather = radius / 2;
        int width = 0;
        int height = 0;

        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        }

        int[] colors = new int[] {0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};

        Math.max(Math.min(radius - feather, width), 0.0f);
        // Example: radius 300 and width 1080 give stops 0, 0.9, 1.0 and 1.0, so the ramp runs from
        // 270 to 300 px. With radius 1200, the third stop becomes 1080 / 1200 = 0.9, so the edge
        // turns opaque at once at 1080 px.
        float[] stops = new float[] {0.0f, 0.9f, Math.max(Math.min(radius, width), 0.0f) / radius, 1.0f};

        RadialGradient radialGradient = new RadialGradient(cx, cy, radius, colors, stops, Shader.TileMode.CLAMP);

        gradientPaint.setShader(radialGradient);
        canvas.drawRect(0, 0, width, height, gradientPaint);
    }

    /**
     * Decodes the dot drawable and passes it to BitmapScaler.scaleBitmap with a 25 dp square size.
     */
    private Bitmap getCenterBitmap() {
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.photo_blur_round_center);

        int size = MathUtils.dpToPx(context, 25.0f);

        return BitmapScaler.scaleBitmap(originalBitmap, size, size);
    }

    /**
     * 绘制准星
     */
    public void updateRound(float cx, float cy, float radius) {
        // Every shape is drawn after a clear and under the bound clip, so inside the bound the
        // bitmap holds only this frame.
        canvas.save();

        if (bound != null) {
            if (needsBoundCentering) {
                // The clip bounds are still the whole bitmap here. The bound's center is moved
                // onto the bitmap's center once: for example, a 400x400 bound at the origin on a
                // 1080x1920 bitmap moves by (340, 760).
                Rect clipBounds = canvas.getClipBounds();
                int clipCX = clipBounds.centerX();
                int clipCY = clipBounds.centerY();
                float boundCX = bound.centerX();
                float boundCY = bound.centerY();
                bound.offset(clipCX - boundCX, clipCY - boundCY);
                needsBoundCentering = false;
            }

            canvas.clipRect(bound);
        }

        // CLEAR removes earlier frames only inside the clip.
        canvas.drawPaint(clearPaint);

        // 画圆
        canvas.drawCircle(cx, cy, radius, ringPaint);

        // 画四个角，左上、右上、左下、右下
        canvas.drawLine(cx - radius, cy - radius, cx - radius, cy - radius + (20.0f * this.density + 0.5f),
                ringPaint);
        // Each corner gets two strokes of 20 dp plus half a pixel, starting from a corner of the
        // circle's bounding square. One runs vertically and one horizontally, both pointing
        // inward; at density 3.0 each stroke is 60.5 px.
        canvas.drawLine(cx - radius, cy - radius, cx - radius + (20.0f * this.density + 0.5f), cy - radius,
                ringPaint);

        canvas.drawLine(cx + radius, cy - radius, cx + radius, cy - radius + (20.0f * this.density + 0.5f),
                ringPaint);
        canvas.drawLine(cx + radius, cy - radius, cx + radius - (20.0f * this.density + 0.5f), cy - radius,
                ringPaint);

        canvas.drawLine(cx - radius, cy + radius, cx - radius, cy + radius - (20.0f * this.density + 0.5f),
                ringPaint);
        canvas.drawLine(cx - radius, cy + radius, cx - radius + (20.0f * this.density + 0.5f), cy + radius,
                ringPaint);

        canvas.drawLine(cx + radius, cy + radius, cx + radius, cy + radius - (20.0f * this.density + 0.5f),
                ringPaint);
        canvas.drawLine(cx + radius, cy + radius, cx + radius - (20.0f * this.density + 0.5f), cy + radius,
                ringPaint);

        // 中心有个小点
        if (centerBitmap != null && !centerBitmap.isRecycled()) {
            // Integer halves of the dot's size center it on (cx, cy), off by at most half a pixel.
            canvas.drawBitmap(centerBitmap, cx - (centerBitmap.getWidth() / 2), cy - (centerBitmap.getHeight() / 2),
                    null);
        }

        // Drawn last, over the shapes, so everything beyond 90 percent of radius, including the
        // corner brackets, gets the white overlay.
        drawRadialGradient(cx, cy, radius);

        // Restoring lifts the clip before the image is handed over.
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Replaces the bitmap and canvas at the new size while keeping the paints, the dot, the bound
     * and the centering flag; nothing is shown until the next draw.
     */
    public void setViewSize(int width, int height) {
        if (bitmap != null) {
            bitmap = null;
        }

        if (canvas != null) {
            canvas = null;
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
    }

    /**
     * 绘制虚线圆框
     */
    public void finishRound(float cx, float cy, float radius) {
        // Settled form of the frame: after the clear it draws only a dashed ring, with no
        // brackets, dot or gradient.
        canvas.save();

        if (bound != null) {
            if (needsBoundCentering) {
                Rect clipBounds = canvas.getClipBounds();
                int clipCX = clipBounds.centerX();
                int clipCY = clipBounds.centerY();
                float boundCX = bound.centerX();
                float boundCY = bound.centerY();
                bound.offset(clipCX - boundCX, clipCY - boundCY);
                needsBoundCentering = false;
            }

            canvas.clipRect(bound);
        }

        canvas.drawPaint(clearPaint);

        canvas.drawCircle(cx, cy, radius, dashedPaint);

        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the internal rectangle, which is offset to the canvas center once a draw has used
     * it.
     */
    public RectF getBound() {
        return bound;
    }

    /**
     * Drops the bitmap reference without recycling it; the canvas and the dot are left as they
     * are.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (bitmap != null) {
            bitmap = null;
        }
    }

    /**
     * Copies the values into this view's own RectF. The centering flag is not reset, so after the
     * first bound draw a new bound is used as given.
     */
    public void setBound(RectF bound) {
        if (this.bound == null) {
            this.bound = new RectF();
        }

        this.bound.set(bound);
    }
}
