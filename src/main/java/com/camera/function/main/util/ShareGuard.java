package com.camera.function.main.util;

import java.util.Locale;

/**
 * Text for the zoom and recording-time labels, and a package-name guard.
 */
public class ShareGuard {
    /**
     * Zoom ratio with one decimal, "1.5" for 1.5.
     */
    public static String formatZoom(float ratio) {
        return String.format(Locale.US, "%.1f", ratio);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static boolean isRestricted(String packageName) {
        return StateUtil.isPathInvalid(packageName);
    }
}
