package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.view.MotionEvent;

/** Clamping, screen size, dp and the distance between two fingers. */
public class MathUtils {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static double getSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
