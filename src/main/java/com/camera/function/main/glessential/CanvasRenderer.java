/*
 * A single callback that paints the preview's overlay onto the canvas it is given.
 */
package com.camera.function.main.glessential;

import android.graphics.Canvas;

/**
 * Draws the overlay of the preview (CanvasView calls it on every redraw).
 */
public interface CanvasRenderer {
    void draw(Canvas canvas);
}
