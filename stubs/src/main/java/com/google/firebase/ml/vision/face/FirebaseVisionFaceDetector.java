// Stand-in for Firebase ML Kit's FirebaseVisionFaceDetector (library not served; a detection model is not rebuilt):
// a plain stand-in that finds no faces. Its Task comes from the real play-services-tasks library: an empty list
// for a whole frame, a failure for a frame whose bytes don't fill its metadata's size.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionFaceDetector implements Closeable {
    /** options: performance and contour modes, which change nothing when no face is found. */
    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        if (image == null || !image.isComplete()) {
            return Tasks.forException(new IllegalArgumentException("image data doesn't fill the given size"));
        }
        // The task is already complete when returned, whereas the real detector finishes it later
        // on a worker thread.
        return Tasks.forResult(Collections.<FirebaseVisionFace>emptyList());
    }

    @Override
    public void close() throws IOException {
    }
}
