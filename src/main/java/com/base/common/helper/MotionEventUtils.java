/*
 * Gives the distance and midpoint of pointers 0 and 1 of a touch event, which must hold two
 * pointers; points (0,0) and (3,4) give 5 and (1.5, 2).
 */
package com.base.common.helper;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MotionEventUtils {

    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    public static PointF midpoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1))/2f;
        float y = (event.getY(0) + event.getY(1))/2f;
        return new PointF(x, y);
    }
}
