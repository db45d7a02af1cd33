// Stand-in for the photofilters library's NativeImageProcessor (native code in its origin, not served): the same
// pixel operations computed in Java on ARGB int pixels.
package com.filter.photofilters.imageprocessors;

/**
 * Plain Java here; the library implements these as native methods.
 */
public final class NativeImageProcessor {
    private NativeImageProcessor() {
    }

    /** The operations are plain Java here, so they are always there. */
    public static boolean isLibraryLoaded() {
        return true;
    }

    /** Maps R, G and B of each pixel through one 256-entry curve. */
    public static int[] applyRGBCurve(int[] pixels, int[] rgb, int width, int height) {
        return applyChannelCurves(pixels, rgb, rgb, rgb, width, height);
    }

    /** Maps each channel through its own 256-entry curve; a null curve leaves that channel. */
    public static int[] applyChannelCurves(int[] pixels, int[] red, int[] green, int[] blue, int width, int height) {
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            if (red != null) r = red[r];
            if (green != null) g = green[g];
            if (blue != null) b = blue[b];
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        return pixels;
    }

    /** Adds value to R, G and B, clamped to 0..255. */
    public static int[] doBrightness(int[] pixels, int value, int width, int height) {
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            int r = clamp(((p >> 16) & 0xFF) + value), g = clamp(((p >> 8) & 0xFF) + value), b = clamp((p & 0xFF) + value);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        return pixels;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
