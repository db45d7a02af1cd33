/*
 * Tells which app build is running by comparing a package name with fixed package strings using
 * case-sensitive equals. Every method calls equals on the given name, so a null name throws
 * NullPointerException. Many methods are aliases that delegate to another check, so several names
 * always give the same answer.
 */
package com.base.common.helper2;

public class PackageChecker {
    /**
     * Holds the same package string that isMainPackage tests.
     */
    private static String targetPackage = "com.galaxys.camera4k";

    /**
     * Compares with the targetPackage field rather than a literal, so changing that field changes
     * only this check.
     */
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
     * Tests the same package as isPackageX.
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

    /**
     * Only an exact match counts; a prefix or suffix of a package name does not.
     */
    public static boolean isMixApp(String packageName) {
        return packageName.equals("com.galaxys.mix");
    }

    public static boolean isS10App(String packageName) {
        return packageName.equals("com.camera.one.s10.camera");
    }

    // Flavour checks called by the gallery, editor and share screens. The package names are the
    // ones those callers pair with each flavour (save folders, FileProvider authorities).
    public static boolean isS9Camera(String packageName) {
        return isMainPackage(packageName);
    }

    /**
     * Another alias of isMainPackage, so it and isS9Camera always agree.
     */
    public static boolean isGalaxyCamera(String packageName) {
        return isMainPackage(packageName);
    }

    /** Ad slots of the gallery's date headers (same builds as the share screen's ads). */
    public static boolean isAdPackage(String packageName) {
        return isMainPackage(packageName);
    }

    /**
     * True for the same package as isPackageX, via isAltPackageX.
     */
    public static boolean isAltAdPackage(String packageName) {
        return isAltPackageX(packageName);
    }

    /** Sticker presets set by the camera's home page. */
    public static boolean isSupported(String packageName) {
        return isMainPackage(packageName);
    }

    /** The s9 build uses the editor's "_s9" main menu. */
    public static boolean isDefaultLayoutDevice(String packageName) {
        // The only negating check here: it is true for every package except the main one,
        // including unknown packages.
        return !isMainPackage(packageName);
    }

    public static boolean isPrimeBuild(String packageName) {
        return packageName.equals("com.galaxys.camera4kx");
    }

    /**
     * Alias of isPrimeBuild.
     */
    public static boolean isPrimeApp(String packageName) {
        return isPrimeBuild(packageName);
    }

    public static boolean isCameraX(String packageName) {
        return packageName.equals("com.camera.x");
    }

    public static boolean isOneS10Camera(String packageName) {
        // Alias of isS10App.
        return isS10App(packageName);
    }

    public static boolean isHwCamera(String packageName) {
        return packageName.equals("com.camera.one.hw.camera");
    }

    public static boolean isOneHwCamera(String packageName) {
        // Alias of isHwCamera.
        return isHwCamera(packageName);
    }

    /** The coin build. */
    public static boolean isCoolMiCamera(String packageName) {
        return packageName.equals("cool.mi.camera");
    }

    /**
     * isCoinBuild and matchPackage both delegate to isCoolMiCamera, so all three agree.
     */
    public static boolean isCoinBuild(String packageName) {
        return isCoolMiCamera(packageName);
    }

    /** Hides the editor's coin entry. */
    public static boolean matchPackage(String packageName) {
        return isCoolMiCamera(packageName);
    }

    public static boolean isIosCamera(String packageName) {
        return packageName.equals("cool.ios.camera");
    }

    public static boolean isOs13Camera(String packageName) {
        // Alias of isIosCamera.
        return isIosCamera(packageName);
    }

    // Filter store flavours; the code names none of their packages.
    public static boolean isUnlockedApp(String packageName) {
        // Each of the seven filter-store checks matches its own distinct package, so at most one
        // of them is true for a given name.
        return packageName.equals("com.galaxys.unlocked");
    }

    public static boolean isVideoUnlockApp(String packageName) {
        return packageName.equals("com.galaxys.videounlock");
    }

    public static boolean isFreeFilterApp(String packageName) {
        return packageName.equals("com.galaxys.freefilter");
    }

    public static boolean isFreeStoreApp(String packageName) {
        return packageName.equals("com.galaxys.freestore");
    }

    public static boolean isTrialFilterApp(String packageName) {
        return packageName.equals("com.galaxys.trialfilter");
    }

    public static boolean isTrialStoreApp(String packageName) {
        return packageName.equals("com.galaxys.trialstore");
    }

    public static boolean isTrialEffectApp(String packageName) {
        return packageName.equals("com.galaxys.trialeffect");
    }
}
