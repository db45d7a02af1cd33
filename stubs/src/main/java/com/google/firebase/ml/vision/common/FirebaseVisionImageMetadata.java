// Stand-in for Firebase ML Kit's FirebaseVisionImageMetadata (library not served): size, format and rotation of a frame.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    final int width;
    final int height;
    final int format;
    final int rotation;

    private FirebaseVisionImageMetadata(Builder builder) {
        width = builder.width;
        height = builder.height;
        format = builder.format;
        rotation = builder.rotation;
    }

    public static class Builder {
        private int width;
        private int height;
        private int format;
        private int rotation;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(this);
        }
    }
}
