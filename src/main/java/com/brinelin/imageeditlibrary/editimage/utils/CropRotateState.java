/*
 * Tracks rotation in static fields shared across the editor. rotate reduces any turn count to the
 * range 0-3 and adds it to a running total modulo 4, and reset clears both values. isRotated tests
 * whether the total is non-zero, while isSideways and isEnabled test whether the last turn or the
 * total is odd.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

/**
 * The quarter turns applied by the rotate tool: the last one committed and the total since the photo
 * was opened.
 */
public class CropRotateState {

    private static int lastTurns;
    private static int totalTurns;

    public static void rotate(int quarterTurns) {
        // Negative counts are wrapped too: -1 gives ((-1 % 4) + 4) % 4 = 3.
        lastTurns = ((quarterTurns % 4) + 4) % 4;
        // A total of 1 followed by rotate(3) gives (1 + 3) % 4 = 0, upright again.
        totalTurns = (totalTurns + lastTurns) % 4;
    }

    /** The photo stands turned against its file. */
    public static boolean isRotated() {
        return totalTurns != 0;
    }

    /** The last rotation turned the photo on its side. */
    public static boolean isSideways() {
        return lastTurns % 2 == 1;
    }

    /** A rotation was committed before the crop, so the source size must be turned with it. */
    public static boolean isEnabled() {
        return totalTurns % 2 == 1;
    }

    public static void reset() {
        lastTurns = 0;
        totalTurns = 0;
    }
}
