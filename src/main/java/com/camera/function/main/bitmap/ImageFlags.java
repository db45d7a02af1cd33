/*
 * Process-wide mutable static settings: two flags and an image path.
 */
package com.camera.function.main.bitmap;

public class ImageFlags {
    public static boolean testFlag = true;
    public static boolean debugMode;
    public static String imagePath;
}
