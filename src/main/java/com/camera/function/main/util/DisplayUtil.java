/*
 * Keeps the application context and the real screen size in static fields written by init, which
 * the getters return. hasNotch reads the cutout from the activity's window insets, and
 * isShowSpreadAd passes straight through to StateUtil.isPathInvalid.
 */
package com.camera.function.main.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowManager;

/**
 * Screen metrics read once at application start (CameraApplication calls init) and re-read when a
 * caller asks before init ran.
 */
public class DisplayUtil {
    private static Context appContext;
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        // Keeping the application context, not the caller's, keeps no Activity referenced from a
        // static field.
        appContext = context.getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * True when the window has a display cutout (API 28+); older systems report none.
     */
    public static boolean hasNotch(Activity activity) {
        // The API check comes first because getDisplayCutout exists only from API 28; root insets
        // are null while the decor view is not attached, which also counts as no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow().getDecorView().getRootWindowInsets() == null) {
            return false;
        }
        DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        // A cutout object with no bounding rectangles counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * Package-name guard, like StateUtil.isPathInvalid.
     */
    public static boolean isShowSpreadAd(String packageName) {
        return StateUtil.isPathInvalid(packageName);
    }
}
