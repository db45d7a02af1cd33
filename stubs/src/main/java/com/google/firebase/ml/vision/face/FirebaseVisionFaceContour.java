// Stand-in for Firebase ML Kit's FirebaseVisionFaceContour (library not served): the points of one face contour.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

public class FirebaseVisionFaceContour {
    private final List<FirebaseVisionPoint> points;

    public FirebaseVisionFaceContour(List<FirebaseVisionPoint> points) {
        this.points = points;
    }

    public List<FirebaseVisionPoint> getPoints() {
        return points;
    }
}
