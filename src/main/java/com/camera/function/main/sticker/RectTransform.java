/*
 * Static helpers that change a RectF in place. scaleRect grows or shrinks it about its own center.
 * rotateRect moves its center around a pivot without turning or resizing it. Sticker uses both to
 * keep its hit-test rects in step with its matrix.
 */
package com.camera.function.main.sticker;

import android.graphics.RectF;

public class RectTransform {

    /**
     * Scales about the center: width 100 with factor 1.5 gives 25 extra on each side, 150 in
     * total.
     */
    public static void scaleRect(RectF rect, float factor) {
        float width = rect.width();
        float height = rect.height();
        float _dw = (factor * width - width) / 2F;
        float _dh = (factor * height - height) / 2F;
        rect.left -= _dw;
        rect.top -= _dh;
        rect.right += _dw;
        rect.bottom += _dh;
    }

    // rotates the rect's center by dt degrees around (rx, ry)
    public static void rotateRect(RectF rect, float rx, float ry, float dt) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        // dt is in degrees. With dt 90 and y pointing down, a center 10 to the right of the pivot
        // moves to 10 below it.
        float sinVal = (float) Math.sin(Math.toRadians(dt));
        float cosVal = (float) Math.cos(Math.toRadians(dt));
        float dx = cx - rx;
        float dy = cy - ry;
        // Moves the rect so its center lands on the rotated point; width and height stay the same.
        rect.offset(rx + dx * cosVal - dy * sinVal - cx, ry + dy * cosVal + dx * sinVal - cy);
    }
}
