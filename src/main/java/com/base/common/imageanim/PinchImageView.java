/*
 * An image view that takes over image placement. The scale type is MATRIX, and applyMatrix builds
 * the image matrix as a fit-centre base followed by outerMatrix; the base is rebuilt whenever the
 * drawable or the view size changes. animateMatrixTo changes outerMatrix and animateMaskTo changes
 * the clip rect, each through a ValueAnimator whose updates recompute or redraw. MathUtils
 * supplies the rect placement and the rect-to-rect matrix.
 */
package com.base.common.imageanim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its drawable fit-centred, with an outer matrix on top of that placement
 * and a mask rect that clips what is drawn; both can be animated.
 */
public class PinchImageView extends ImageView {
    /**
     * Applied after the base placement, so its translations are in view pixels; an identity matrix
     * leaves the image fit-centred.
     */
    private final Matrix outerMatrix = new Matrix();
    /**
     * null means no clip.
     */
    private RectF mask;
    /**
     * Both animators are kept so that a new request can cancel the one still running.
     */
    private ValueAnimator maskAnimator;
    private ValueAnimator matrixAnimator;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw with the matrix set in applyMatrix instead of placing the
        // image itself.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable can have a different size, so the base placement is rebuilt.
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /**
     * The fit-centre placement of the drawable followed by the outer matrix.
     */
    private void applyMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        // Until the drawable has a size and the view is laid out, the base stays identity and only
        // outerMatrix applies.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            RectF placed = new RectF();
            MathUtils.calculateScaledRect(new RectF(0, 0, getWidth(), getHeight()), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), ScaleType.FIT_CENTER, placed);
            // Example: a 2000x1000 image in a 1080x1920 view is placed at (0, 690, 1080, 1230).
            // That gives a scale of 0.54 and a shift of 690 px down.
            MathUtils.calculateRectTranslateMatrix(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), placed, matrix);
        }
        if (outerMatrix != null) {
            matrix.postConcat(outerMatrix);
        }
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask != null) {
            // save and restore keep the clip from reaching anything drawn after this view.
            canvas.save();
            canvas.clipRect(mask);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Moves the clip rect to mask over durationMs; 0 sets it at once.
     */
    public void animateMaskTo(RectF target, long durationMs) {
        if (maskAnimator != null) {
            // Cancelling leaves mask at its last interpolated value, which becomes the start of
            // the new animation.
            maskAnimator.cancel();
        }
        if (target == null) {
            mask = null;
            invalidate();
            return;
        }
        // Copied so that later changes to the caller's rect do not move the mask.
        final RectF end = new RectF(target);
        if (durationMs <= 0) {
            mask = end;
            invalidate();
            return;
        }
        // With no mask yet, the animation starts from the whole view.
        final RectF start = mask != null ? new RectF(mask) : new RectF(0, 0, getWidth(), getHeight());
        maskAnimator = ValueAnimator.ofFloat(0f, 1f);
        maskAnimator.setDuration(durationMs);
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Each edge moves in a straight line, so a left edge going from 0 to 100 is at 25
                // when f is 0.25.
                mask = new RectF(start.left + (end.left - start.left) * f, start.top + (end.top - start.top) * f,
                        start.right + (end.right - start.right) * f, start.bottom + (end.bottom - start.bottom) * f);
                invalidate();
            }
        });
        maskAnimator.start();
    }

    /**
     * Moves the outer matrix to target over durationMs; 0 sets it at once.
     */
    public void animateMatrixTo(Matrix target, long durationMs) {
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
        }
        if (target == null) {
            // A null target stops any running animation and leaves outerMatrix where it stopped.
            return;
        }
        final float[] end = new float[9];
        target.getValues(end);
        if (durationMs <= 0) {
            outerMatrix.setValues(end);
            applyMatrix();
            return;
        }
        final float[] start = new float[9];
        outerMatrix.getValues(start);
        // The same array is reused on every frame instead of allocating a new one.
        final float[] now = new float[9];
        matrixAnimator = ValueAnimator.ofFloat(0f, 1f);
        matrixAnimator.setDuration(durationMs);
        matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    // Each of the nine values moves on its own in a straight line. A scale value
                    // going from 1 to 3 is 2 at f = 0.5, and translations move the same way.
                    now[i] = start[i] + (end[i] - start[i]) * f;
                }
                outerMatrix.setValues(now);
                // Each frame rebuilds the full image matrix, base included.
                applyMatrix();
            }
        });
        matrixAnimator.start();
    }

    public static class MathUtils {
        /**
         * Where content of srcWidth x srcHeight lands inside container under scaleType.
         */
        public static void calculateScaledRect(RectF container, float srcWidth, float srcHeight, ScaleType scaleType, RectF result) {
            float cw = container.width();
            float ch = container.height();
            float scale;
            if (scaleType == ScaleType.FIT_XY) {
                result.set(container);
                return;
            } else if (scaleType == ScaleType.CENTER) {
                scale = 1f;
            } else if (scaleType == ScaleType.CENTER_CROP) {
                // CENTER_CROP takes the larger ratio, so the content covers the container and
                // spills over on one axis.
                scale = Math.max(cw / srcWidth, ch / srcHeight);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                // CENTER_INSIDE is FIT_CENTER capped at 1, so content smaller than the container
                // keeps its size.
                scale = Math.min(1f, Math.min(cw / srcWidth, ch / srcHeight));
            } else {
                // FIT_CENTER, FIT_START, FIT_END and every other type take the smaller ratio, so
                // the whole content fits. A 2000x1000 source in 1080x1920 gives min(0.54, 1.92) =
                // 0.54.
                scale = Math.min(cw / srcWidth, ch / srcHeight);
            }
            float w = srcWidth * scale;
            float h = srcHeight * scale;
            // Content is centred by default: with w of 1080 and h of 540 in 1080x1920, left is 0
            // and top is 690.
            float left = container.left + (cw - w) / 2f;
            float top = container.top + (ch - h) / 2f;
            if (scaleType == ScaleType.FIT_START) {
                left = container.left;
                top = container.top;
            } else if (scaleType == ScaleType.FIT_END) {
                // FIT_END aligns the content to the right and bottom edges instead.
                left = container.right - w;
                top = container.bottom - h;
            }
            result.set(left, top, left + w, top + h);
        }

        /**
         * The matrix that maps the rect from onto the rect to.
         */
        public static void calculateRectTranslateMatrix(RectF from, RectF to, Matrix result) {
            result.reset();
            // A source with zero width or height leaves the identity matrix and avoids a division
            // by zero.
            if (from.width() == 0 || from.height() == 0) {
                return;
            }
            result.postTranslate(-from.left, -from.top);
            result.postScale(to.width() / from.width(), to.height() / from.height());
            // Translating to the origin, scaling, then translating to the target's corner puts
            // from's top-left on to's top-left and stretches its size to to's size.
            result.postTranslate(to.left, to.top);
        }
    }
}
