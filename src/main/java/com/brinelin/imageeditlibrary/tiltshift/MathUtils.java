/*
 * Static helpers: clamp a value to a range, turn dp into whole pixels, read the screen size in
 * pixels, and measure a two-finger spread.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Small maths and screen helpers of the tilt-shift views.
 */
public class MathUtils {
    public static float clamp(float value, float min, float max) {
        // If min is above max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Distance between the first two pointers of a pinch.
     */
    public static double getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Needs at least two pointers in the event.
        return Math.sqrt(x * x + y * y);
    }
}
