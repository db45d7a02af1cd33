package com.camera.function.main.effect;

import android.content.Context;
import android.graphics.PointF;

import com.camera.function.main.constant.Rotation;

public interface CameraFrameRenderer {

  /**
   * Attaches the renderer to the given {@link Context}.
   *
   * @param context The {@link Context} to attach to.
   */
  void attach(Context context);

  /**
   * Sets the filter id.
   *
   * @param filter The filter id.
   */
  void setFilter(int filter);

  /**
   * Processes a frame of camera data.
   *
   * @param width Width of the image, in pixels.
   * @param height Height of the image, in pixels.
   * @param rotation Rotation of the image.
   * @param flipHorizontal Whether the image is flipped horizontally.
   * @param imageNV21 The image data.
   */
  void processFrame(int width, int height, Rotation rotation, boolean flipHorizontal,
                    byte[] imageNV21, int fuTex);

  /**
   * Releases the renderer.
   */
  void release();

  /**
   * Stops any running processing.
   */
  void stop();

  interface CameraFrameListener {
    void onComplete();
  }

  int trackLandmarks(PointF[][] landmarks, int width, int height, int fuTex, int orientation);
}
