/*
 * Two methods that each return StateUtil.isPathInvalid's result for the package name.
 */
package com.camera.function.main.util;

/**
 * Package-name guards, like StateUtil.isPathInvalid.
 */
public class RateGuard {
    public static boolean isBlocked(String packageName) {
        return StateUtil.isPathInvalid(packageName);
    }

    public static boolean isRestricted(String packageName) {
        return StateUtil.isPathInvalid(packageName);
    }
}
