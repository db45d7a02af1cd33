// Stand-in for Firebase ML Kit's FirebaseVisionPoint (library not served): one contour point.
package com.google.firebase.ml.vision.common;

public final class FirebaseVisionPoint {
    private final Float x;
    private final Float y;

    public FirebaseVisionPoint(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
