/*
 * A View that hands its drawing to a CanvasRenderer and, once given a preview size, takes the full
 * width with a height set by the preview's aspect ratio. While resumed, it redraws itself every
 * 100 ms through a self-reposting handler loop that onResume starts and onPause stops.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.camera.function.main.glessential.CanvasRenderer;

/**
 * Displays filtered images onto a canvas.
 */
public class CanvasView extends View {
    private final CanvasRenderer renderer;
    /**
     * The handler is bound to the looper of the thread that builds the view.
     */
    private final Handler handler = new Handler();
    private final Runnable invalidateRunnable;
    private final int[] location = new int[2];
    private int sizeWidth;
    private int sizeHeight;
    private double aspectRatio;

    public CanvasView(Context context, CanvasRenderer renderer) {
        super(context);
        this.renderer = renderer;
        invalidateRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
                // Reposting itself keeps the redraw going until onPause removes it.
                handler.postDelayed(this, 100);
            }
        };
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            renderer.draw(canvas);
        } catch (Exception ignore) {
        }
    }

    public void setPreviewSize(int width, int height) {
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        sizeWidth = width;
        sizeHeight = height;
        // For example, 1080x1920 gives 0.5625; a zero height gives infinity or NaN, which
        // onMeasure ignores because it checks for zero sizes.
        aspectRatio = (double) sizeWidth / (double) sizeHeight;

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = originalWidth;
        int height = originalHeight;

        // Set the correct measured dimensions.
        if (sizeWidth != 0 && sizeHeight != 0) {
            // Set the proper height to maintain the aspect ratio.
            height = (int) ((double) width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    public void onPause() {
        // removeCallbacks drops every pending post of the runnable, so one onPause stops the loop
        // even after repeated onResume calls.
        handler.removeCallbacks(invalidateRunnable);
    }

    public void onResume() {
        invalidateRunnable.run();
    }
}
