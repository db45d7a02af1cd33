// Stand-in for Firebase ML Kit's FirebaseVisionFace (library not served): a found face's contours by type. The
// stand-in detector finds no faces, so none is made here.
package com.google.firebase.ml.vision.face;

import android.util.SparseArray;

public class FirebaseVisionFace {
    private final SparseArray<FirebaseVisionFaceContour> contours;

    public FirebaseVisionFace(SparseArray<FirebaseVisionFaceContour> contours) {
        this.contours = contours;
    }

    public FirebaseVisionFaceContour getContour(int contourType) {
        return contours.get(contourType);
    }
}
