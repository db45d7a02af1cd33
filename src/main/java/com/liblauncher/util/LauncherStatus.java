package com.liblauncher.util;

/**
 * Whether the launcher has finished starting. This app is no launcher, so nothing marks it started.
 */
public class LauncherStatus {
    public static boolean isInitialized() {
        return false;
    }
}
