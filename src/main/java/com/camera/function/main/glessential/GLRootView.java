/*
 * Keeps the GL preview view's height in step with the preview's aspect and keeps a typed handle on
 * its renderer for frame reads. setRenderer stores the renderer only when it is a GLRender. Until
 * then, prepareCapture does nothing and captureBitmap returns null. setSurfaceSize stores the size
 * and asks for a new layout, and onMeasure then derives the height from the measured width.
 */
package com.camera.function.main.glessential;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera preview surface. It keeps the aspect of the preview size it is given, and reads the
 * rendered frame for the timed collage (its capture methods run on the GL thread, through
 * queueEvent).
 */
public class GLRootView extends GLSurfaceView {
    private int surfaceWidth;
    private int surfaceHeight;
    private GLRender render;

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Any other renderer still runs, but the capture methods then see no render.
        if (renderer instanceof GLRender) {
            render = (GLRender) renderer;
        }
    }

    /**
     * Preview size with width and height as the screen shows them (portrait).
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until a positive size is set, the view keeps the size the superclass measured.
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            int width = getMeasuredWidth();
            // Integer math: width 1080 with a 480x640 size gives 1080 * 640 / 480 = 1440.
            setMeasuredDimension(width, width * surfaceHeight / surfaceWidth);
        }
    }

    public void prepareCapture() {
        if (render != null) {
            render.drawFrame();
        }
    }

    public Bitmap captureBitmap() {
        return render == null ? null : render.readFrame();
    }

    /**
     * Turns the frame read bottom-up by GL into an upright bitmap.
     */
    public Bitmap processBitmap(Bitmap bitmap) {
        return bitmap == null ? null : GLRender.flipVertically(bitmap);
    }
}
