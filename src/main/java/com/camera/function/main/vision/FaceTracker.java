/*
 * Derives blink, eye-open and mouth-open states for the first face from ratios of distances
 * between fixed landmark indices. setLandmarks must supply the current frame's points before any
 * query, and hasBlinked also compares against the ratio stored by its previous call.
 */
package com.camera.function.main.vision;

import android.graphics.PointF;

public class FaceTracker {
    public int faceCount;
    boolean blinked;
    double previousRatio;
    public PointF[][] landmarks;

    public FaceTracker() {
        faceCount = 0;
        landmarks = null;
        previousRatio = 0;
        blinked = false;
    }

    /**
     * Euclidean distance between two landmark points of face 0.
     */
    double distance(int index1, int index2) {
        return Math.sqrt(Math.pow(landmarks[0][index1].x - landmarks[0][index2].x, 2) + Math.pow(landmarks[0][index1].y - landmarks[0][index2].y, 2));
    }

    public void setLandmarks(int faces, PointF[][] face_landmarks) {
        faceCount = faces;
        landmarks = face_landmarks;
    }

    public boolean hasBlinked() {
        blinked = false;
        if (faceCount > 0) {
            // Distance from the midpoint of points 36 and 39 to point 43, divided by the distance
            // from point 43 to point 46.
            double ratio = Math.sqrt(Math.pow((0.5d * (landmarks[0][39].x + landmarks[0][36].x)) - landmarks[0][43].x, 2) + Math.pow((0.5d * (landmarks[0][39].y + landmarks[0][36].y)) - landmarks[0][43].y, 2)) / Math.sqrt(Math.pow(landmarks[0][46].x - landmarks[0][43].x, 2) + Math.pow(landmarks[0][46].y - landmarks[0][43].y, 2));
            // A blink is a rise of more than 15% since the last call: 0.50 to 0.60 gives 0.1/0.5 =
            // 0.2, which counts. The first call only records a baseline.
            if (previousRatio != 0 && (ratio - previousRatio) / previousRatio > 0.15) {
                blinked = true;
            }
            previousRatio = ratio;
        }
        return blinked;
    }

    public boolean isEyeOpen() {
        if (landmarks[0] == null) return false;
        // Eye height (top 72 to bottom 73) against its width (corners 52 and 55); an open eye is
        // about a third as high as it is wide, a closed one well under a fifth.
        if (distance(72, 73) > distance(52, 55) * 0.2) return true;
        return false;
    }

    public boolean isMouthOpen() {
        if (landmarks[0] == null) return false;
        double ratio = (float) distance(93, 87) / (float) distance(90, 84);
        // Open above 0.3, e.g. 6/15 = 0.4.
        if (ratio > 0.3) return true;
        return false;
    }
}
