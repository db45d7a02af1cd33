package com.base.common.helper2;

/**
 * Exact, case-sensitive package name checks. packageName must be non-null, because equals is
 * called on it.
 */
public class PackageChecker {
    private static String targetPackage = "com.galaxys.camera4k";

    public static boolean isTargetPackage(String packageName) {
        if (packageName.equals(targetPackage)) {
            return true;
        }

        return false;
    }

    public static boolean isMainPackage(String packageName) {
        if (packageName.equals("com.galaxys.camera4k")) {
            return true;
        }

        return false;
    }

    public static boolean isPackageX(String packageName) {
        if (packageName.equals("com.galaxys.x")) {
            return true;
        }

        return false;
    }

    /**
     * Matches the same name as isPackageX.
     */
    public static boolean isAltPackageX(String packageName) {
        if (packageName.equals("com.galaxys.x")) {
            return true;
        }

        return false;
    }

    public static boolean isPackageY(String packageName) {
        if (packageName.equals("com.galaxys.y")) {
            return true;
        }

        return false;
    }

    public static boolean isPackageZ(String packageName) {
        if (packageName.equals("com.galaxys.z")) {
            return true;
        }

        return false;
    }

    public static boolean isPackageZc(String packageName) {
        if (packageName.equals("com.galaxys.zc")) {
            return true;
        }

        return false;
    }

    public static boolean isMixApp(String packageName) {
        return packageName.equals("com.galaxys.mix");
    }

    public static boolean isS10App(String packageName) {
        return packageName.equals("com.camera.one.s10.camera");
    }
}
