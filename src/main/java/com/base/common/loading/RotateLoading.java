/*
 * A loading spinner drawn as two 90-degree arcs opposite each other. While running, onDraw
 * advances the angle and invalidates itself, so the view redraws every frame without an animator.
 * start shows it at full size and reports onLoadingStart. stop runs a 200 ms shrink, and only a
 * shrink that finishes without being cancelled clears running and reports onLoadingEnd.
 */
package com.base.common.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner of two arcs turning round. stop() shrinks it away and only then reports onLoadingEnd.
 */
public class RotateLoading extends View {

    public interface LoadingListener {
        void onLoadingStart();

        void onLoadingEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float angle;
    private float scale = 1f;
    private boolean running;
    private ValueAnimator stopAnimator;
    private LoadingListener listener;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
        // The stroke is 3 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // Cancelling a shrink in progress keeps its end handler from clearing running after this
        // restart.
        if (stopAnimator != null) {
            stopAnimator.cancel();
        }
        running = true;
        scale = 1f;
        invalidate();
        if (listener != null) {
            listener.onLoadingStart();
        }
    }

    public void stop() {
        // Calling stop when the spinner is not running does nothing and reports no end.
        if (!running) {
            return;
        }
        stopAnimator = ValueAnimator.ofFloat(1f, 0f);
        stopAnimator.setDuration(200);
        stopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        stopAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd, so this flag tells a finished shrink
            // from one cancelled by start().
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                running = false;
                scale = 1f;
                invalidate();
                if (listener != null) {
                    listener.onLoadingEnd();
                }
            }
        });
        stopAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the thick stroke, which is centred on the arc's
        // path, inside the view.
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.save();
        // Scaling about the centre makes the shrink collapse into the middle.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        canvas.drawArc(arcRect, angle, 90, false, paint);
        canvas.drawArc(arcRect, angle + 180, 90, false, paint);
        canvas.restore();
        // Ten degrees per frame means a full turn takes 36 frames, so the speed follows the frame
        // rate.
        angle = (angle + 10) % 360;
        // Requests the next frame; the loop stops once running is false and onDraw returns early.
        invalidate();
    }
}
