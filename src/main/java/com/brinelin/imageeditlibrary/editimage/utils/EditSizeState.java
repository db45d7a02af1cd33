package com.brinelin.imageeditlibrary.editimage.utils;

/**
 * The output size, in pixels of the source file, after a crop; the save dialog offers sizes from it.
 */
public class EditSizeState {

    public static int width;
    public static int height;

    public static boolean hasSize() {
        return width > 0 && height > 0;
    }

    public static boolean isCropped() {
        return hasSize();
    }

    /** Turns the size of the source file to the way the photo is shown when its rotations in total leave it sideways. */
    public static void adjustSize() {
        if (CropRotateState.isEnabled()) {
            swapSize();
        }
    }

    public static void swapSize() {
        int w = width;
        width = height;
        height = w;
    }

    public static void reset() {
        width = 0;
        height = 0;
    }
}
