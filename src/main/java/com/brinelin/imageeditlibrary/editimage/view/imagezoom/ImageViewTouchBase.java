/*
 * Keeps two matrices. The base one is rebuilt from the view and drawable sizes. The user one is
 * changed by postScale, postTranslate and zoomTo, and reset whenever a new drawable or display
 * type arrives. Every change ends by setting their product as the image matrix, which works
 * because the scale type is forced to MATRIX. center runs after each user change to pull the image
 * back over the view, and getScale reads only the user matrix, so 1 means fitted.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.editimage.view.imagezoom.bitmap.ZoomBitmapDrawable;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.easing.CubicEasing;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.easing.Easing;

/**
 * An image view that shows its bitmap through a base matrix (the bitmap fitted to the view) and a
 * user matrix (zoom and pan), so that callers can map between bitmap and screen coordinates.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType { NONE, FIT_TO_SCREEN, FIT_IF_BIGGER }

    /**
     * Highest user zoom postScale allows; the lowest is 1, the fitted size.
     */
    public static final float MAX_SCALE = 4f;

    /**
     * Maps the bitmap to its fitted view position; rebuilt by updateBaseMatrix and never touched
     * by gestures.
     */
    protected final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan on top of the fitted image; its x scale is what getScale reports.
     */
    protected final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for the product, reused by each getImageViewMatrix call.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    protected DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    protected boolean scaleEnabled = true;
    protected final Easing easing = new CubicEasing();
    /**
     * Bound to the looper of the thread that builds the view; it runs zoomTo's frames.
     */
    protected final Handler handler = new Handler();

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        // A new display type drops the user zoom so the image refits.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new ZoomBitmapDrawable(bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image always starts unzoomed.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed size refits; the user zoom is kept.
        if (changed) {
            updateBaseMatrix();
        }
    }

    /** Fits the drawable into the view by the display type, centred. */
    protected void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        float w = getWidth(), h = getHeight();
        // Leaves the base matrix as identity until the view is laid out and the drawable has a
        // size, so there is never a division by zero.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = 1f;
            if (displayType != DisplayType.NONE) {
                // Fits the whole image: a 2000x1000 image in a 1080x1920 view gets min(0.54, 1.92)
                // = 0.54 and shows at 1080x540.
                scale = Math.min(w / dw, h / dh);
                if (displayType == DisplayType.FIT_IF_BIGGER) {
                    // FIT_IF_BIGGER only shrinks, so a small image stays at its own size.
                    scale = Math.min(scale, 1f);
                }
            }
            baseMatrix.setScale(scale, scale);
            // Centres the scaled image; for the example above the shift is (0, (1920 - 540) / 2) =
            // (0, 690).
            baseMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** The matrix from bitmap to view coordinates (a copy). */
    public Matrix getImageViewMatrix() {
        // Base first, then the user matrix, so zoom and pan work in view coordinates.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        // Returns a copy, so callers can change it without touching this view's state.
        return new Matrix(displayMatrix);
    }

    /** Where the bitmap lies in the view, or null without one. */
    public RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /** The user zoom, 1 when fitted. */
    public float getScale() {
        suppMatrix.getValues(values);
        // Reads only the x scale; this code only scales and translates the user matrix, so it
        // equals the y scale.
        return values[Matrix.MSCALE_X];
    }

    protected void postScale(float factor, float centerX, float centerY) {
        // Clamps the product to 1..MAX_SCALE: at 3.5 with factor 1.5 the target 5.25 becomes 4,
        // and 4 / 3.5 is applied.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        // Both getScale calls run before the matrix changes, so they read the same value.
        suppMatrix.postScale(target / getScale(), target / getScale(), centerX, centerY);
        center();
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
    }

    /** Keeps the bitmap over the view: centred when smaller, edges inside when larger. */
    protected void center() {
        RectF rect = getBitmapRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            // Narrower than the view: centre it. With view width 1000 and an image 600 wide whose
            // left is at 100, dx = 200 - 100 = 100.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms to the given scale about a point, eased over the duration. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final long durationMs) {
        final long start = SystemClock.uptimeMillis();
        final float from = getScale();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Time elapsed, capped at the duration so the last frame uses the end time.
                long t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                // Absolute scale the easing gives for this moment, going from the starting scale
                // toward the target.
                float target = (float) easing.easeOut(t, from, scale - from, durationMs);
                // Turned into a factor relative to the current scale, because postScale
                // multiplies.
                postScale(target / getScale(), centerX, centerY);
                if (t < durationMs) {
                    // Reposts itself for the next frame; the frame at the full duration is the
                    // last.
                    handler.post(this);
                }
            }
        });
    }
}
