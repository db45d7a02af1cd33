package com.camera.function.main.effect;

import android.content.Context;
import android.graphics.PointF;

import com.camera.function.main.constant.Rotation;

public interface CameraFrameRenderer {

  /**
   * Starts the renderer with the given {@link Context}.
   *
   * @param context The {@link Context} to start with.
   */
  void start(Context context);

  /**
   * Sets the device orientation.
   *
   * @param orientation The orientation in degrees.
   */
  void onOrientationChanged(int orientation);

  /**
   * Processes a frame of camera data.
   *
   * @param width Width of the image, in pixels.
   * @param height Height of the image, in pixels.
   * @param rotation Rotation of the image.
   * @param flipHorizontal Whether the image is flipped horizontally.
   * @param imageNV21 The image data.
   */
  void onPreviewFrame(int width, int height, Rotation rotation, boolean flipHorizontal,
                    byte[] imageNV21, int fuTex);

  /**
   * Releases the renderer.
   */
  void release();

  /**
   * Stops any running processing.
   */
  void reset();

  interface CameraFrameListener {
    void onFrameProcessed();
  }

  int fillContours(PointF[][] landmarks, int width, int height, int fuTex, int orientation);
}
