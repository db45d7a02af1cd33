/*
 * Four right-angle rotations, each with its degree value, plus a lookup from any angle.
 */
package com.camera.function.main.constant;

/**
 * Rotation of a camera frame, in degrees.
 */
public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int asInt() {
        return degrees;
    }

    public static Rotation fromInt(int degrees) {
        for (Rotation r : values()) {
            // Normalises first, so -90 maps to ROTATION_270 and 450 maps to ROTATION_90.
            if (r.degrees == (degrees % 360 + 360) % 360) {
                return r;
            }
        }
        // Angles that are not a multiple of 90 give NORMAL.
        return NORMAL;
    }
}
