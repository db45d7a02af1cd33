// Stand-in for Firebase ML Kit's FirebaseVisionImage (library not served): a frame's bytes and their metadata.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {
    final byte[] bytes;
    final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        this.bytes = bytes;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(bytes, metadata);
    }

    /** Whether the bytes hold a whole frame of the metadata's size (NV21 and YV12: 12 bits a pixel). */
    public boolean isComplete() {
        if (bytes == null || metadata == null || metadata.width <= 0 || metadata.height <= 0) return false;
        // A 640 by 480 frame needs 460800 bytes; fewer make the detector fail.
        return bytes.length >= metadata.width * metadata.height * 3 / 2;
    }
}
