// Stand-in for Firebase ML Kit's FirebaseVisionFaceDetectorOptions (library not served): the detector's modes.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    final int performanceMode;
    final int contourMode;

    private FirebaseVisionFaceDetectorOptions(Builder builder) {
        performanceMode = builder.performanceMode;
        contourMode = builder.contourMode;
    }

    public static class Builder {
        private int performanceMode = 1;
        private int contourMode = 1;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(this);
        }
    }
}
