/*
 * Reads the display metrics of the context's resources. dpToPx multiplies by the density without
 * rounding, so 10 dp at density 2.5 is 25 px, and dp2px makes the same call. The screen getters
 * return the current metrics' width and height in pixels.
 */
package com.brinelin.imageeditlibrary.editimage.util;

import android.content.Context;

/**
 * dp to pixel conversion and screen size.
 */
public class DimenUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
