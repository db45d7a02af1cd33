package com.liblauncher.util;

import android.util.DisplayMetrics;

public class DimenUtils {

    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return Math.round(dp * metrics.density);
    }
}
