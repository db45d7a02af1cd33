/*
 * Static screen and bar queries built on the blankj utilcode ScreenUtils and BarUtils, plus a
 * shared status-bar colour flag and a pass-through to StateUtil.isPathInvalid.
 */
package com.camera.function.main.util;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * Screen and status-bar checks the preview layout and the face tracker use.
 */
public class PremiumChecker {
    /**
     * Whether the status bar is painted in the preview's background colour.
     */
    public static boolean coloredStatusBar = true;

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * Height a preview or picture size should reach: the screen's short side.
     */
    public static int getTargetHeight() {
        // The short side decides: a 1080x2340 screen gives 1080 whatever the orientation.
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static boolean hasStatusBarInset(Context context) {
        // The context argument is not used; the answer rests only on the status bar height
        // BarUtils reports.
        return BarUtils.getStatusBarHeight() > 0;
    }

    /**
     * True when the navigation bar takes part of the activity's screen.
     */
    public static boolean check(Activity activity) {
        // A null activity gives false without calling BarUtils.
        return activity != null && BarUtils.isNavBarVisible(activity);
    }

    /**
     * Package-name guard, like StateUtil.isPathInvalid.
     */
    public static boolean isPremium(String packageName) {
        return StateUtil.isPathInvalid(packageName);
    }
}
