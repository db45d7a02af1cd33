// Stand-in for ExoPlayer's CameraMotionListener (library not served), in the package of the project's CameraMotionRenderer.
package com.google.android.exoplayer2.video.motion;

public interface CameraMotionListener {
    void onCameraMotion(long timeUs, float[] rotation);

    void onCameraMotionReset();
}
