/*
 * Connects a GL preview view to a CameraEngine and a GLRender, and turns touches on that view into
 * zoom, swipe, tap and tilt-shift input. Camera frames trigger GL redraws. The first preview size
 * makes the CanvasView overlay visible, and its draw callback paints the focus indicator through
 * PreviewOverlayRenderer. Focus is a small state machine in focusStateCode: 0 focusing, 1
 * succeeded, 2 failed, 3 nothing to show. Autofocus callbacks, touch focus and draw-time timeouts
 * move it between these states. refreshCameraSettings fills the capability and mode lists that the
 * focus, zoom and ratio methods read, so those methods do little until it has run. onPause and
 * onResume set the paused flag that gates drawing.
 */
package com.camera.function.main.glessential;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.camera.function.main.engine.CameraEngine;
import com.camera.function.main.indicator.IndicatorState;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.CanvasView;
import com.camera.function.main.ui.PrefKeys;
import com.camera.function.main.ui.PreviewOverlayRenderer;
import com.camera.function.main.ui.UiState;
import com.camera.function.main.ui.module.CollageMaskView;
import com.camera.function.main.ui.module.LineView;
import com.camera.function.main.ui.module.RoundView;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.LineTouchController;
import com.camera.function.main.util.PremiumChecker;
import com.camera.function.main.util.RateGuard;
import com.camera.function.main.util.RoundTouchController;
import com.camera.function.main.util.ShareGuard;
import com.camera.function.main.util.StateUtil;
import com.galaxys.camera4k.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the CanvasRenderer for the CanvasView built in the constructor, which calls draw(Canvas)
 * to paint the overlay.
 */
public class CameraSession implements CanvasRenderer {
  /**
   * Static, so every instance shares it. A pinch sets it; a new single-finger down clears it.
   * While it is set, horizontal drags and release handling are skipped.
   */
  public static boolean isScaling = false;
  private CameraPreviewActivity activity;
  private GLRender renderer;
  private CameraEngine camera;
  private final UiState uiState;
  private CanvasView canvasView;

  private PreviewOverlayRenderer overlay;
  private FrameLayout container;
  private CollageMaskView collageMask;
  private SurfaceSizeListener surfaceSizeListener;
  private GLRootView glView;
  private GestureListener gestureListener;
  private SwipeListener swipeListener;
  private ScaleGestureDetector scaleDetector;
  /**
   * Start of the current recording in milliseconds. resumeRecording moves it forward by each pause
   * so that getElapsedMillis leaves out paused time.
   */
  private long recordStartTime;

  /**
   * Position of the last single-finger down, used as the origin for drag and swipe deltas.
   */
  private float downX;
  private float downY;

  /**
   * Holds a timestamp after pauseRecording, then a pause length after resumeRecording.
   */
  private long pausedAt;
  private boolean faceDetectEnabled;
  private boolean scaledByGesture;
  private boolean aeLocked;
  private List<Integer> zoomRatios;
  private boolean aeLockSupported;
  private boolean faceDetectionSupported;
  private int previewHeight;
  private int previewWidth;
  private float exposureStep;
  private int exposureMax;

  private int exposureMin;
  private boolean hdrSupported;
  private boolean smoothZoom;
  private List<String> flashModes;
  private List<String> colorModes;
  private List<String> focusModes;

  private List<String> exposureModes;
  private List<String> sceneModes;
  private boolean zoomSupported;
  private int maxZoomIndex;
  private List<String> supportedFocusModes;
  private List<Camera.Size> pictureSizes;
    private List<Camera.Size> videoSizes;
  private LineTouchController lineFocus;

  private RoundTouchController roundFocus;
  /**
   * Index into focusModes of the selected mode, or -1 for none. setFocusModeByIndex ignores a
   * request for the index already held.
   */
  private int focusModeIndex = -1;
  private boolean autoFocusApplied;
  private boolean continuousFocusActive;
  private boolean touchFocusActive;
  private int touchFocusX;
  private int touchFocusY;
  /**
   * Inverse of previewToTouchMatrix. It maps view pixels into the camera's -1000..1000 area space
   * and is rebuilt on every focus tap.
   */
  private Matrix touchToPreviewMatrix = new Matrix();
  /**
   * Maps camera area coordinates (-1000..1000 on each axis) to view pixels. It is also handed out
   * by getFaceMatrix.
   */
  private Matrix previewToTouchMatrix = new Matrix();
  private int focusStateCode = 3;
  /**
   * Time the current focus result was shown; -1 means draw applies no timeout.
   */
  private long focusStartTime = -1;
  /**
   * Delayed task posted by updateFocusState; it is kept so cancelPendingFocusReset can remove it.
   */
  private Runnable resetFocusTask;

  /**
   * Created without a Looper argument, so it posts to the looper of the thread that builds the
   * session.
   */
  private final Handler handler = new Handler();
  /**
   * Starts true, so draw paints nothing until onResume runs.
   */
  private boolean paused = true;
  /**
   * setFocusMode ignores requests while this equals 2.
   */
  private volatile int focusState = 0;
  private long autoFocusStartTime = -1;
  /**
   * Static cache of the latest faces from PreviewSizeCollector. It is null until faces arrive, and
   * refreshCameraSettings and onPreviewStarted reset it.
   */
  private static CameraEngine.Face[] cachedPreviewSizes;

  long touchDownTime = System.currentTimeMillis();

  /**
   * Views are added in order: the canvas overlay (hidden until a preview size is known), then the
   * collage mask, which FrameLayout draws above it. setupRenderer runs last because it needs the
   * container to add the tilt-shift views.
   */
  public CameraSession(CameraPreviewActivity context, GLRootView glRootView) {
    this.glView = glRootView;
    this.activity = context;
    this.canvasView = new CanvasView(context.getApplicationContext(), this);
    this.uiState = new UiState();
    this.canvasView.setVisibility(View.INVISIBLE);
    this.container = (FrameLayout) context.findViewById(R.id.preview);
    this.overlay = new PreviewOverlayRenderer(context);
    this.container.addView(canvasView);
    this.collageMask = new CollageMaskView(context);
    this.container.addView(collageMask);
    setupRenderer();
  }

  /**
   * Creates the camera engine and the GL renderer, wires the frame, preview-size, pinch and touch
   * callbacks, and adds the hidden round and line tilt-shift views. When glView is null, only the
   * engine, pinch detector and renderer are created.
   */
  private void setupRenderer() {
    if (glView != null) {
      glView.setEGLContextClientVersion(2);
      glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }

    camera = new CameraEngine(activity);
    // With RENDERMODE_WHEN_DIRTY set below, the view redraws only when asked, so each frame from
    // the camera drives exactly one render request.
    camera.setFrameListener(new FrameListener() {
      @Override
      public void onFrameReady() {
        if (glView != null) {
          glView.requestRender();
        }
      }
    });
    camera.setPreviewSizeListener(new PreviewSizeListener() {
      @Override
      public void onPreviewSize(final int width, final int height) {
        // View sizes and visibility must be changed on the UI thread, so the update is posted
        // there.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (glView != null) {
              glView.setSurfaceSize(width, height);
            }
            if (canvasView != null) {
              canvasView.setPreviewSize(width, height);
              canvasView.setVisibility(View.VISIBLE);
            }
            if (surfaceSizeListener != null && glView != null) {
              surfaceSizeListener.onSurfaceSize(glView.getWidth(), glView.getHeight());
            }
          }
        });
      }
    });
    // Pinch zoom passes the scale factor minus one as the zoom input. For example, a factor of
    // 1.05 sends 0.05 and 0.95 sends -0.05. The current ratio is then shown as a fading message.
    scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        scaledByGesture = true;
        camera.setZoom(scaleFactor - 1.0f);
        activity.showFadingMessage("x " + ShareGuard.formatZoom(getZoomRatio()), 20);
        isScaling = true;
        return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {

      }

    });
    renderer = new GLRender(activity, camera);

    if (glView != null) {
      glView.setRenderer(renderer);
      glView.setRenderMode(GLRootView.RENDERMODE_WHEN_DIRTY);
      glView.setClickable(false);

      // Keeps the EGL context across onPause on API 11 and later, so GL resources survive a pause.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        glView.setPreserveEGLContextOnPause(true);
      }

      glView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          // The scale detector sees every event first, including multi-finger ones, so a pinch is
          // recognised before the single-finger logic below.
          if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
          }

          // When tilt-shift is on and no photo or HDR action is pending, the controller gets the
          // event first. If it returns false, it consumed the touch: the camera gestures are
          // skipped and the else branch pushes the new shape to the renderer.
          boolean shouldFocus = true;
          if ((activity != null)) {
            if (activity.isTiltShiftOn()) {
              shouldFocus = !activity.isPhotoPending() && !activity.isHdrButtonSelected()
                  ? roundFocus.onRoundTouchEvent(event) : true;
            } else if (activity.isTiltLineShift()) {
              shouldFocus = !activity.isPhotoPending() && !activity.isHdrButtonSelected()
                  ? lineFocus.onLineTouchEvent(event) : true;
            }
          } else {
            shouldFocus = true;
          }
          if (shouldFocus) {
            int pointers = event.getPointerCount();
            // Only single-pointer events reach the gesture code; pinches are left to the scale
            // detector.
            if (pointers == 1) {
              switch (event.getAction()) {
                // ACTION_DOWN: record the origin and time of this gesture, and clear any scaling
                // left from a previous pinch.
                case 0:
                  isScaling = false;
                  downX = event.getX();
                  downY = event.getY();
                  touchDownTime = System.currentTimeMillis();
                  break;

                // ACTION_MOVE: a horizontal drag needs at least 40 px of x travel and an angle of
                // at most 40 degrees from horizontal. For example, dx=60 and dy=30 gives atan(0.5)
                // = 26.6 degrees, which counts as a right drag.
                case 2:
                  if (!isScaling && !activity.isTiltShiftOn() && !activity.isTiltLineShift()) {
                    float x = event.getX();
                    float y = event.getY();
                    float deltaX = x - downX;
                    float deltaY = y - downY;
                    double angle = Math.atan(Math.abs(deltaY) / Math.abs(deltaX)) * 180.0 / Math.PI;

                    if (deltaX >= 40 && angle <= 40) {
                      if (swipeListener != null) {
                        // Timing since the last drag decides the kind. A gap of 200-1000 ms
                        // between this touch-down and the last drag gives a short drag, over 1000
                        // ms a long one, and under 200 ms nothing. lastUpdateTime becomes now,
                        // which is later than touchDownTime, so later moves in the same gesture
                        // give a negative gap and fire nothing.
                        if (touchDownTime - IndicatorState.lastUpdateTime >= 200L
                                && touchDownTime - IndicatorState.lastUpdateTime <= 1000L) {
                          swipeListener.dragRight();
                          IndicatorState.lastUpdateTime = System.currentTimeMillis();
                        } else if (touchDownTime - IndicatorState.lastUpdateTime > 1000L) {
                          swipeListener.dragRightLong();
                          IndicatorState.lastUpdateTime = System.currentTimeMillis();
                        }
                      }
                    } else if (deltaX <= -40 && angle <= 40) {
                      if (swipeListener != null) {
                        if (touchDownTime - IndicatorState.lastUpdateTime >= 200L
                                && touchDownTime - IndicatorState.lastUpdateTime <= 1000L) {
                          swipeListener.dragLeft();
                          IndicatorState.lastUpdateTime = System.currentTimeMillis();
                        } else if (touchDownTime - IndicatorState.lastUpdateTime > 1000L) {
                          swipeListener.dragLeftLong();
                          IndicatorState.lastUpdateTime = System.currentTimeMillis();
                        }
                      }
                    }
                  }
                  break;
                // ACTION_UP: the vertical swipe threshold scales with screen density. At density 3
                // it is 3*31*4+0.5 = 372.5 px, so dy must pass that distance down or up.
                case 1:
                  if (!isScaling) {
                    float x = event.getX();
                    float y = event.getY();
                    float deltaX = x - downX;
                    float deltaY = y - downY;
                    float threshold = (CameraApplication.getInstance().getResources()
                            .getDisplayMetrics().density * 31.0f) * 4 + 0.5f;
                    if (deltaY > 0) {
                      if (deltaY > threshold) {
                        if (swipeListener != null) {
                          swipeListener.swipeDown();
                        }
                      }
                    } else if (-deltaY > threshold) {
                      if (swipeListener != null) {
                        swipeListener.swipeUp();
                      }
                    }
                    // A release within 20 px of the down point on both axes counts as a touch
                    // release for the gesture listener.
                    if (Math.abs(deltaX) < 20.0f && Math.abs(deltaY) < 20.0f) {
                      if (gestureListener != null) {
                        gestureListener.onTouchRelease(event);
                      }
                    }
                  }
                  break;
              }
            }
          } else {
            // The tilt-shift controller consumed this event, so its current centre and radius are
            // copied into the renderer's blur parameters.
            if (activity != null) {
              if (activity.isTiltShiftOn()) {
                float centerX = roundFocus.getCenterX();
                float centerY = roundFocus.getCenterY();
                float radius = roundFocus.getRadius();
                renderer.setRadialTiltShiftParams(centerX, centerY, radius);
              } else if (activity.isTiltLineShift()) {
                float centerX = lineFocus.getCenterX();
                float centerY = lineFocus.getCenterY();
                float radius = lineFocus.getRadius();
                renderer.setLinearTiltShiftParams(centerX, centerY, radius);
              }
            }
          }
          return true;
        }
      });

      glView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps that finish a pinch are ignored.
          if (scaleDetector.isInProgress()) {
            return;
          }
          if (gestureListener != null) {
            gestureListener.onTap();
          }
        }
      });
      glView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Long presses during a pinch are consumed without notifying the listener.
          if (scaleDetector.isInProgress()) {
            return true;
          }
          if (gestureListener != null) {
            gestureListener.onLongPress();
          }
          return true;
        }
      });
    }

    try {
      camera.setGlRender(renderer);
    } catch (Exception e) {
    }

    // Screen size comes from ScreenUtils, or from PremiumChecker if that throws. If both throw,
    // the method returns before the tilt-shift views and controllers are built, and roundFocus and
    // lineFocus stay null.
    try {
      int screenWidth;
      int screenHeight;

      try {
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
      } catch (Exception e) {
        try {
          screenWidth = PremiumChecker.getScreenWidth();
          screenHeight = PremiumChecker.getScreenHeight();
        } catch (Exception e2) {
          return;
        }
      }

      // Each tilt-shift overlay is screen-sized, centred and hidden. showRoundFocus and
      // showLineFocus make it visible.
      try {
        FrameLayout.LayoutParams roundParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        roundParams.gravity = Gravity.CENTER;
        RoundView roundView = new RoundView(activity, screenWidth, screenHeight);
        roundView.setVisibility(View.GONE);
        roundView.setLayoutParams(roundParams);
        container.addView(roundView);
        roundFocus = new RoundTouchController(activity);
        roundFocus.setRoundView(roundView);

        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        lineParams.gravity = Gravity.CENTER;
        LineView lineView = new LineView(activity, screenWidth, screenHeight);
        lineView.setVisibility(View.GONE);
        lineView.setLayoutParams(lineParams);
        container.addView(lineView);
        lineFocus = new LineTouchController(activity);
        lineFocus.setLineView(lineView);
      } catch (Exception e) {
      }
    } catch (OutOfMemoryError e) {
    }
  }

  /**
   * Rebuilds the forward matrix, then stores its inverse in touchToPreviewMatrix.
   */
  private void updateInverseMatrix() {
    updateTransformMatrix();
    previewToTouchMatrix.invert(touchToPreviewMatrix);
  }

  /**
   * The order matters: mirror x for the front camera, rotate by display rotation, scale 2000 units
   * to the view size, then move the origin to the view centre. Example: for a 1080x1920 view, a
   * back camera and rotation 90, the point (1000,0) rotates to (0,1000), scales to (0,960) and
   * translates to (540,1920).
   */
  private void updateTransformMatrix() {
    previewToTouchMatrix.reset();
    boolean flipVertical = renderer.isFrontCamera();
    previewToTouchMatrix.setScale(flipVertical ? -1.0f : 1.0f, 1.0f);
    int rotation = camera.getDisplayRotation();
    previewToTouchMatrix.postRotate(rotation);
    if (glView != null) {
      previewToTouchMatrix.postScale((glView.getWidth() / 2000f),
              (glView.getHeight() / 2000f));
      previewToTouchMatrix.postTranslate(glView.getWidth() / 2f,
              glView.getHeight() / 2f);
    }
  }

  /**
   * Starts an autofocus cycle. Continuous focus is switched to auto first, and autoFocusApplied
   * records that so retriggerContinuousFocus can switch back later. In auto mode the indicator
   * shows "focusing" with no timeout until the callback reports a result. Without auto mode, a set
   * touch area is shown as a success with a timeout.
   */
  private void triggerAutoFocus() {
    if (camera != null) {
      cancelPendingFocusReset();
      if (camera.isContinuousFocus() && containsFocusMode("focus_mode_auto")) {
        camera.setFocusMode("focus_mode_auto");
        autoFocusApplied = true;
      }

      if (camera.isAutoFocus()) {
        focusStateCode = 0;
        focusStartTime = -1;
        autoFocusStartTime = System.currentTimeMillis();
        camera.cancelAutoFocus();
        Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
          @Override
          public void onAutoFocus(boolean success, Camera camera) {
            updateFocusState(success, false);
          }
        };
        camera.autoFocus(callback);
      } else if (touchFocusActive) {
        focusStateCode = 1;
        focusStartTime = System.currentTimeMillis();
      }
    }
  }

  /**
   * Without pro mode, or on the front camera, continuous-video focus is used if isStickerBankReady
   * is true, otherwise continuous-picture focus. If that mode is not offered, nothing is applied.
   * In pro mode the saved preference is used, falling back to the first offered mode. The last
   * argument false means no autofocus is triggered here.
   */
  private void applyDefaultFocusMode() {
    if (!activity.isProModeVisible() || renderer.isFrontCamera()) {
      boolean useIndoorMode = activity.isStickerBankReady();
      String defaultMode = useIndoorMode
          ? "focus_mode_continuous_video" : "focus_mode_continuous_picture";
      trySetFocusMode(defaultMode, true, true, false);
      return;
    }

    String savedMode = PreferenceManager.getDefaultSharedPreferences(activity)
            .getString(PrefKeys.getFocusModeKey(), "focus_mode_auto");
    if (!trySetFocusMode(savedMode, true, true, false)) {
      setFocusModeByIndex(0, true, true, false);
    }
  }

  /**
   * Looks up value in the keys array and returns the label at the same index, so the two arrays
   * must be parallel. Returns null when no key matches.
   */
  private String translateOption(String value, int labelsRes, int keysRes) {
    String[] labels = activity.getResources().getStringArray(labelsRes);
    String[] keys = activity.getResources().getStringArray(keysRes);
    for (int i = 0; i < keys.length; ++i) {
      if (value.equals(keys[i])) {
        return labels[i];
      }
    }
    return null;
  }

  // Maps the touch point into the camera's -1000..1000 area space and builds a 100x100 focus area.
  private ArrayList<Camera.Area> buildFocusArea(float x, float y) {
    // The 100x100 square is shifted, not shrunk, to stay inside -1000..1000. For example, a mapped
    // x of -980 gives left -1030, which is clamped to left -1000 and right -900. The area gets
    // weight 1000.
    float[] points = new float[]{x, y};
    updateInverseMatrix();
    touchToPreviewMatrix.mapPoints(points);
    x = points[0];
    y = points[1];
    Rect rect = new Rect();
    rect.left = (int) x - 50;
    rect.right = (int) x + 50;
    rect.top = (int) y - 50;
    rect.bottom = (int) y + 50;
    if (rect.left < -1000) {
      rect.left = -1000;
      rect.right = rect.left + 100;
    } else if (rect.right > 1000) {
      rect.right = 1000;
      rect.left = rect.right - 100;
    }
    if (rect.top < -1000) {
      rect.top = -1000;
      rect.bottom = rect.top + 100;
    } else if (rect.bottom > 1000) {
      rect.bottom = 1000;
      rect.top = rect.bottom - 100;
    }
    ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
    areas.add(new Camera.Area(rect, 1000));
    return areas;
  }

  /**
   * Arguments are positional: trySetFocusMode passes its second, third and fourth arguments here
   * unchanged. Only the last one decides whether autofocus runs after the switch. A null mode list
   * or an unchanged index returns at once, so re-selecting the current mode does not restart
   * focus.
   */
  private void setFocusModeByIndex(int index, boolean checkContinuous, boolean skipCameraApply,
      boolean triggerAfFlag) {
    if (focusModes == null || index == focusModeIndex) {
      return;
    }
    focusModeIndex = index;
    String mode = focusModes.get(focusModeIndex);
    if (!checkContinuous) {
      translateFocusLabel(mode);
    }
    applyFocusMode(mode, triggerAfFlag);
  }

  /**
   * Order matters. updateFocusState(false, true) clears the indicator but may post a reset task
   * when the active mode is auto; the cancel right after removes it. refreshCameraControls reads
   * focusModeIndex, which the caller has already updated. Touch areas are cleared before any new
   * autofocus, and locked mode never triggers one.
   */
  private void applyFocusMode(String focusMode, boolean triggerAf) {
    if (camera == null) {
      return;
    }

    camera.cancelAutoFocus();
    updateFocusState(false, true);
    cancelPendingFocusReset();
    autoFocusApplied = false;
    camera.setFocusMode(focusMode);
    refreshCameraControls();
    resetTouchFocus();

    if (triggerAf && !focusMode.equals("focus_mode_locked")) {
      triggerAutoFocus();
    }
  }

  /**
   * Returns true whenever the mode is in the list, even if it is already selected and nothing
   * changes.
   */
  private boolean trySetFocusMode(String focusMode, boolean triggerSound, boolean previewAf,
      boolean reset) {
    if (focusModes != null) {
      int index = focusModes.indexOf(focusMode);
      if (index != -1) {
        setFocusModeByIndex(index, triggerSound, previewAf, reset);
        return true;
      }
    }
    return false;
  }

  private boolean containsFocusMode(String focusMode) {
    if (focusModes != null) {
      return focusModes.indexOf(focusMode) != -1;
    }
    return false;
  }

  public List<String> getFlashModes() {
    return flashModes;
  }

  public List<String> getFocusModes() {
    return focusModes;
  }

  public List<String> getExposureModes() {
    return exposureModes;
  }

  /**
   * Releases the camera and renderer, drops listener and controller references, and removes every
   * view from the preview container, including the overlay, mask and tilt-shift views. The
   * activity reference is cleared as well, so the session cannot be reused afterwards.
   */
  public void release() {
    if (camera != null) {
      camera.release();
    }
    if (renderer != null) {
      renderer.release();
    }
    if (activity != null) {
      activity = null;
    }
    if (scaleDetector != null) {
      scaleDetector = null;
    }
    if (surfaceSizeListener != null) {
      surfaceSizeListener = null;
    }
    if (collageMask != null) {
      collageMask = null;
    }
    if (gestureListener != null) {
      gestureListener = null;
    }
    if (swipeListener != null) {
      swipeListener = null;
    }
    if (roundFocus != null) {
      roundFocus = null;
    }
    if (lineFocus != null) {
      lineFocus = null;
    }
    if (overlay != null) {
      overlay.release();
    }
    if (container != null) {
      container.removeAllViews();
      container = null;
    }
  }

  /**
   * Clears camera focus areas and hides the focus indicator.
   */
  public void resetTouchFocus() {
    if (camera == null) {
      return;
    }
    camera.clearFocusAreas();
    touchFocusActive = false;
    focusStateCode = 3;
  }

  public boolean hasFocusArea() {
    return touchFocusActive;
  }

  /**
   * View-pixel position of the last touch the camera accepted as a focus area; read it together
   * with hasFocusArea.
   */
  public Pair<Integer, Integer> getFocusArea() {
    return new Pair<Integer, Integer>(touchFocusX, touchFocusY);
  }

  /**
   * Returns -1 until triggerAutoFocus first starts an autofocus.
   */
  public long getFocusElapsedMillis() {
    if (autoFocusStartTime != -1) {
      return System.currentTimeMillis() - autoFocusStartTime;
    }
    return -1;
  }

  public CameraEngine.Face[] getFaces() {
    return cachedPreviewSizes;
  }

  /**
   * Returns the shared matrix, rebuilt on each call. Focus taps also rebuild it, so callers should
   * not keep it across calls.
   */
  public Matrix getFaceMatrix() {
    updateTransformMatrix();
    return previewToTouchMatrix;
  }

  /**
   * Flips exposure lock only when supported, cancelling any autofocus and clearing the indicator
   * first. Exceptions are swallowed.
   */
  public void toggleAeLock() {
    if (camera == null) {
      return;
    }

    try {
      if (aeLockSupported) {
        aeLocked = !aeLocked;
        camera.cancelAutoFocus();
        updateFocusState(false, true);
        camera.setAutoExposureLock(aeLocked);
        uiState.setLocked(aeLocked);
      }
    } catch (Exception e) {
    }
  }

  public boolean isAeLocked() {
    return aeLocked;
  }

  /**
   * Zoom ratios are in hundredths, so 150 becomes 1.5. A zoom level past the end of the list uses
   * the last ratio.
   */
  public float getZoomRatio() {
    if (zoomRatios == null) {
      return 1.0f;
    }
    if (camera != null) {
      int zoomLevel = camera.getZoomLevel();
      if (zoomRatios.size() > zoomLevel) {
        return zoomRatios.get(zoomLevel).intValue() / 100.0f;
      } else {
        return zoomRatios.get(zoomRatios.size() - 1).intValue() / 100.0f;
      }
    }
    return 1.0f;
  }

  public void stopCapture() {
    camera.reopen();
  }

  public RoundTouchController getRoundTouchController() {
    return roundFocus;
  }

  public LineTouchController getLineTouchController() {
    return lineFocus;
  }

  /**
   * Converts an exposure step count to EV. For example, step -2 with exposureStep 0.5 gives -1.0.
   */
  public float getExposureCompensation(int step) {
    return step * exposureStep;
  }

  /**
   * Centres the circle on the screen with a radius of 40% of screen width; a 1080 px wide screen
   * gets radius 432. Any exception, including one from a controller that was never built, is
   * swallowed.
   */
  public void showRoundFocus(boolean show) {
    try {
      if (show) {
        renderer.setRadialTiltShift(true);
        roundFocus.setRoundCenter(PremiumChecker.getScreenWidth() / 2, PremiumChecker.getScreenHeight() / 2, PremiumChecker.getScreenWidth() * 0.4f);
        roundFocus.showRound();
      } else {
        renderer.setRadialTiltShift(false);
        roundFocus.hideRound();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Uses the GL view's size rather than the screen's. If glView is null, the renderer flag is
   * still set but no line is shown.
   */
  public void showLineFocus(boolean show) {
    try {
      if (show) {
        renderer.setLinearTiltShift(true);
        if (glView != null) {
          lineFocus.setLineCenter(glView.getWidth() / 2, glView.getHeight() / 2, glView.getWidth() * 0.4f);
          lineFocus.showLine();
        }
      } else {
        renderer.setLinearTiltShift(false);
        lineFocus.hideLine();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns early when StateUtil.isPathInvalid is true for the package name. Otherwise it records
   * the start time, starts recording in the renderer, sends a local "stop_sleep_timer" broadcast,
   * and logs a different analytics event for long-press starts.
   */
  public void onShutterPressed() {
    if (StateUtil.isPathInvalid(com.blankj.utilcode.util.AppUtils.getAppPackageName())) {
      return;
    }
    recordStartTime = System.currentTimeMillis();
    if (renderer != null) {
      renderer.startVideoRecording();
    }

    Intent intent = new Intent("stop_sleep_timer");
    android.support.v4.content.LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent);

    if (!CameraApplication.longPressShutter) {
      FirebaseAnalytic.onEvent(CameraApplication.getInstance(), "main_click_videoshutter");
    } else {
      FirebaseAnalytic.onEvent(CameraApplication.getInstance(), "main_longclick_shutter");
    }
  }

  /**
   * Drawing does nothing while paused. A shown focus result expires after 1000 ms, or after 3000
   * ms when the focus-shoot preference is on and no capture or timer is running. For example, a
   * success at t=0 is hidden on the first draw after t=3000. During focusing, focusStartTime is
   * -1, so no timeout applies.
   */
  public void draw(Canvas canvas) {
    if (paused) {
      return;
    }

    if (focusStateCode != 3) {
      long duration = 1000;

      if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean(PrefKeys.getPhotoFocusShootKey(), true) && !CameraApplication.isCaptureInProgress && !CameraApplication.isTimerRunning) {
          duration = 3000;
      }
      if (focusStartTime != -1 && System.currentTimeMillis() > focusStartTime + duration) {
        focusStateCode = 3;
      }
    }
    overlay.draw(canvas);
  }

  /**
   * touchFocusActive is cleared first, so a rejected focus area leaves no stale point. Autofocus
   * is triggered whether or not the area was accepted.
   */
  public void focusAt(MotionEvent event) {
    if (camera != null) {
      touchFocusActive = false;
      ArrayList<Camera.Area> areas = buildFocusArea(event.getX(), event.getY());
      if (camera.setFocusAreas(areas)) {
        touchFocusActive = true;
        touchFocusX = (int) event.getX();
        touchFocusY = (int) event.getY();
      }
      triggerAutoFocus();
    }
  }

  public void setGestureListener(GestureListener gestureListener) {
    this.gestureListener = gestureListener;
  }

  public void setSwipeListener(SwipeListener swipeListener) {
    this.swipeListener = swipeListener;
  }

  /**
   * The last argument decides whether autofocus runs after the switch.
   */
  public void setFocusMode(String focusMode, boolean checkContinuous, boolean skipCameraApply) {
    if (focusState == 2) {
      return;
    }
    trySetFocusMode(focusMode, checkContinuous, true, skipCameraApply);
  }

  public void setCollage(int flag) {
    if (collageMask != null) {
      collageMask.setCollageFlag(flag);
    }
  }

  /**
   * Passing isExposeLock=true only clears the indicator. Otherwise the result is shown and its
   * timeout starts. While a mode is selected and the camera's active mode is auto,
   * retriggerContinuousFocus is scheduled for 3000 ms later. With face detection on, autofocus is
   * cancelled after each result.
   */
  public void updateFocusState(boolean success, boolean isExposeLock) {
    if (isExposeLock) {
      focusStateCode = 3;
    } else {
      focusStateCode = success ? 1 : 2;
      focusStartTime = System.currentTimeMillis();
    }

    String currentMode = getCurrentFocusMode();
    if (currentMode != null && camera.getActiveFocusMode().equals("focus_mode_auto")) {
      resetFocusTask = new Runnable() {
        @Override
        public void run() {
          resetFocusTask = null;
          retriggerContinuousFocus();
        }
      };
      handler.postDelayed(resetFocusTask, 3000L);
    }

    if (faceDetectEnabled && !isExposeLock && camera != null) {
      camera.cancelAutoFocus();
    }
  }

  /**
   * Checks the supportedFocusModes list filled in by refreshCameraSettings; false before that.
   */
  public boolean isFocusModeSupported(String focusMode) {
    if (supportedFocusModes != null) {
      return supportedFocusModes.indexOf(focusMode) != -1;
    }
    return false;
  }

  public String translateFocusLabel(String focusMode) {
    return translateOption(focusMode, R.array.focus_mode_labels, R.array.focus_mode_keys);
  }

  public void pauseRecording() {
    pausedAt = System.currentTimeMillis();
    if (renderer != null) {
      renderer.pauseRecording();
    }
  }

  /**
   * Shifts the start time by the pause length. Example: start 10000, pause at 15000, resume at
   * 18000 gives a pause of 3000 and a new start of 13000, so elapsed time at 18000 is 5000.
   */
  public void resumeRecording() {
    long paused = System.currentTimeMillis() - pausedAt;
    pausedAt = paused;
    recordStartTime = recordStartTime + paused;
    if (renderer != null) {
      renderer.resumeRecording();
    }
  }

  /**
   * Checks whether any stored preview size matches the ratio within 0.05: 4:3 for "4x3", 1:1 for
   * "1x1", and screenHeight/screenWidth or 16:9 for "fs". A 1920x1080 size (1.778) matches "fs".
   * An unknown ratio string or a null size list gives false.
   */
  public boolean hasSizesForRatio(String ratio) {
    int screenWidth = PremiumChecker.getScreenWidth();
    int screenHeight = PremiumChecker.getScreenHeight();
    if (videoSizes != null) {
      boolean found = true;
      List<Camera.Size> filtered = new ArrayList<Camera.Size>();
      for (Camera.Size size : videoSizes) {
        double ratio2 = size.width / (double) size.height;
        int index = -1;
        // The hash-code switch only narrows the cases; each case confirms the match with equals
        // before choosing an index.
        switch (ratio.hashCode()) {
          case 3277:
            if (ratio.equals("fs")) {
              index = 2;
            }
            break;
          case 50858:
            if (ratio.equals("1x1")) {
              index = 1;
            }
            break;
          case 53743:
            if (ratio.equals("4x3")) {
              index = 0;
            }
            break;
        }
        switch (index) {
          case 0:
            if (Math.abs(ratio2 - 1.3333333333333333d) < 0.05d) {
              filtered.add(size);
            }
            break;

          case 1:

            if (Math.abs(ratio2 - 1.0d) < 0.05d) {
              filtered.add(size);
            }
            break;
          case 2:
            if (Math.abs(ratio2 - (screenHeight / (double) screenWidth)) < 0.05d || Math.abs(ratio2 - 1.7777777777777777d) < 0.05d) {
              filtered.add(size);
            }
            break;

          default:
            break;
        }
      }
      if (filtered.size() == 0) {
        found = false;
      }
      return found;
    }
    return false;
  }

  /**
   * Returns early when RateGuard blocks the package. Otherwise it ends burst mode, resets pause
   * bookkeeping, and broadcasts "end_record_video" before the renderer stops recording, then
   * "start_sleep_timer" afterwards.
   */
  public void stopRecording() {
    if (RateGuard.isBlocked(com.blankj.utilcode.util.AppUtils.getAppPackageName())) {
      return;
    }
    CameraPreviewActivity.burstActive = false;
    pausedAt = 0L;

    Intent intent = new Intent("end_record_video");
    android.support.v4.content.LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent);

    if (renderer != null) {
      renderer.stopVideoRecording();
    }

    Intent intent2 = new Intent("start_sleep_timer");
    android.support.v4.content.LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent2);
  }

  /**
   * Sets paused first so draw stops, then pauses the GL view, releases the renderer's camera
   * resources and pauses the overlay canvas.
   */
  public void onPause() {
    paused = true;
    if (glView != null) {
      glView.onPause();
    }
    if (renderer != null) {
      renderer.releaseCameraResources();
    }
    if (canvasView != null) {
      canvasView.onPause();
    }
  }

  /**
   * Mirrors onPause: clears paused, then resumes the GL view, the renderer's camera and the
   * overlay canvas.
   */
  public void onResume() {
    paused = false;
    if (glView != null) {
      glView.onResume();
    }
    if (renderer != null) {
      renderer.resumeCamera();
    }
    if (canvasView != null) {
      canvasView.onResume();
    }
  }

  public void resetRender() {
    renderer.stopCamera();
  }

  /**
   * Drops pending focus resets and indicator state, stops any continuous-focus animation, and
   * resets the overlay.
   */
  public void onCameraReleased() {
    cancelPendingFocusReset();
    focusStartTime = -1;
    focusStateCode = 3;
    if (continuousFocusActive) {
      continuousFocusActive = false;
      overlay.startFocusAnimation(false);
    }
    overlay.reset();
  }

  /**
   * Package-name guard, like StateUtil.isPathInvalid.
   */
  public boolean isCameraOpenBlocked() {
    return StateUtil.isPathInvalid(com.blankj.utilcode.util.AppUtils.getAppPackageName());
  }

  /**
   * Whether the screen's preview ratio is ratio ("4x3", "1x1" or "fs").
   */
  public boolean isPreviewRatio(String ratio) {
    return ratio.equals(activity.getPreviewRatio());
  }

  public UiState getState() {
    return uiState;
  }

  public CameraEngine getEngine() {
    return camera;
  }

  public GLRender getRenderer() {
    return renderer;
  }

  /**
   * Meaningful only after onShutterPressed has set the start time.
   */
  public long getElapsedMillis() {
    return System.currentTimeMillis() - recordStartTime;
  }

  public boolean isFocusing() {
    return focusStateCode == 0;
  }

  public boolean isFocusFailed() {
    return focusStateCode == 2;
  }

  public boolean isFocusSuccess() {
    return focusStateCode == 1;
  }

  /**
   * Restores the session's chosen focus mode after triggerAutoFocus switched to auto. It acts only
   * when that switch happened, the camera's active mode differs, and continuous-picture focus is
   * offered. A RuntimeException from the camera is reported as an analytics event instead of being
   * thrown.
   */
  public void retriggerContinuousFocus() {
    String currentMode = getCurrentFocusMode();

    if (camera != null && currentMode != null && !camera.getActiveFocusMode().equals(currentMode) && containsFocusMode("focus_mode_continuous_picture") && autoFocusApplied) {
      autoFocusApplied = false;
      camera.cancelAutoFocus();
      focusStateCode = 3;
      try {
        camera.setFocusMode(currentMode);
      } catch (RuntimeException e) {
        FirebaseAnalytic.onEvent(
            CameraApplication.getInstance(), "continuous_focus_value", e.getMessage());
      }
    }
  }

  /**
   * Stops the focus-moving animation. It then installs a move listener only for continuous-picture
   * mode when isStickerBankReady is false; otherwise it clears the listener. The listener starts
   * or stops the animation only when the moving state changes.
   */
  public void refreshCameraControls() {
    if (continuousFocusActive) {
      continuousFocusActive = false;
      overlay.startFocusAnimation(false);
    }

    String currentMode = null;
    if (focusModeIndex != -1) {
      currentMode = focusModes.get(focusModeIndex);
    }

    if (camera != null && currentMode != null && currentMode.equals("focus_mode_continuous_picture") && !activity.isStickerBankReady()) {
      camera.setAutoFocusMoveListener(new CameraEngine.AutoFocusMoveListener() {
        @Override
        public void onAutoFocusMoving(boolean isFocusing) {
          if (isFocusing != continuousFocusActive) {
            continuousFocusActive = isFocusing;
            if (overlay != null) {
              overlay.startFocusAnimation(isFocusing);
            }
          }
        }
      });
    } else if (camera != null) {
      camera.setAutoFocusMoveListener(null);
    }
  }

  /**
   * Pro mode applies scene, white balance, colour effect and ISO from preferences. Otherwise only
   * ISO can change, through the night-scene preference. Each setter returns the offered choices,
   * which are stored. The capability values are copied into fields as assigned below.
   */
  public void refreshCameraSettings() {
    zoomSupported = false;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    String sceneMode = "auto";
    String whiteBalance = "auto";
    String colorEffect = "none";
    String isoMode = "auto";

    if (activity.isProModeVisible()) {
      sceneMode = prefs.getString(PrefKeys.getSceneKey(), "auto");
      whiteBalance = prefs.getString(PrefKeys.getWhiteBalanceKey(), "auto");
      colorEffect = prefs.getString(PrefKeys.getColorKey(), "none");
      isoMode = prefs.getString(PrefKeys.getIsoKey(), "auto");
    } else {
      if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PrefKeys.getPhotoNightSceneKey(), false)) {
        isoMode = PreferenceManager.getDefaultSharedPreferences(activity).getString(PrefKeys.getPhotoNightSceneValueKey(), "auto");
      }
    }

    // Apply and capture all camera settings
    CameraEngine.ModeChoice scenes = camera.setSceneMode(sceneMode);
    if (scenes != null) {
      sceneModes = scenes.choices;
    }

    CameraEngine.CameraCapabilities capabilities = camera.getCameraCapabilities();
    if (capabilities != null) {
      zoomSupported = capabilities.zoomSupported;
      if (zoomSupported) {
        maxZoomIndex = capabilities.maxZoom;
        zoomRatios = capabilities.zoomRatios;
      }

      supportedFocusModes = capabilities.flashModes;
      focusModes = capabilities.focusModes;
      pictureSizes = capabilities.pictureSizes;
      videoSizes = capabilities.previewSizes;

      smoothZoom = capabilities.exposureSupported;
      previewWidth = capabilities.minExposure;
      previewHeight = capabilities.maxExposure;
      exposureStep = capabilities.exposureStep;
      hdrSupported = capabilities.stabilizationSupported;
      exposureMin = capabilities.maxMeteringAreas;
      exposureMax = capabilities.minZoom;
      faceDetectionSupported = capabilities.faceDetectionSupported;
      aeLockSupported = capabilities.autoExposureLockSupported;
    }

    CameraEngine.ModeChoice flashes = camera.setColorEffect(colorEffect);
    if (flashes != null) {
      flashModes = flashes.choices;
    }

    CameraEngine.ModeChoice colors = camera.setWhiteBalance(whiteBalance);
    if (colors != null) {
      colorModes = colors.choices;
    }

    CameraEngine.ModeChoice isoModes = camera.setIso(isoMode);
    if (isoModes != null) {
      exposureModes = isoModes.choices;
      isoModes.selected.equals("auto");
    }

    // Clearing the index keeps the same-index check in setFocusModeByIndex from skipping the
    // default mode. A list with one mode or none is set to null, which turns every focus-mode
    // setter into a no-op.
    focusModeIndex = -1;
    overlay.reset();

    if (focusModes != null && focusModes.size() > 1) {
      applyDefaultFocusMode();
    } else {
      focusModes = null;
    }

    // Old faces are cleared. Face detection runs only when supported and enabled in preferences,
    // and only then is the listener installed.
    cachedPreviewSizes = null;
    if (faceDetectionSupported) {
      faceDetectEnabled = prefs.getBoolean(PrefKeys.getFaceDetectionKey(), false);
    } else {
      faceDetectEnabled = false;
    }

    if (faceDetectEnabled) {
      camera.setFaceListener(new PreviewSizeCollector());
    }
  }

  /**
   * Enables face detection for the new preview and drops faces cached from before it.
   */
  public void onPreviewStarted() {
    if (faceDetectEnabled) {
      camera.enableFaceDetection();
      cachedPreviewSizes = null;
    }
  }

  /**
   * Removes the delayed refocus task posted by updateFocusState, if any.
   */
  public void cancelPendingFocusReset() {
    if (resetFocusTask != null) {
      handler.removeCallbacks(resetFocusTask);
      resetFocusTask = null;
    }
  }

  public boolean isPaused() {
    return paused;
  }

  /**
   * Returns null without a camera, without a mode list, without a selection, or if the index is
   * past the end of the list.
   */
  public String getCurrentFocusMode() {
    if (camera == null) {
      return null;
    }

    if (focusModes != null && focusModeIndex != -1) {
      if (focusModes.size() <= focusModeIndex) {
        return null;
      }
      return focusModes.get(focusModeIndex);
    }
    return null;
  }

  public int getPreviewWidth() {
    return previewWidth;
  }

  public int getPreviewHeight() {
    return previewHeight;
  }

  public boolean isSmoothZoom() {
    return smoothZoom;
  }

  public List<String> getSceneModes() {
    return sceneModes;
  }

  public List<String> getColorModes() {
    return colorModes;
  }

  /**
   * onTap and onLongPress come from the view's click listeners; onTouchRelease comes from a
   * single-finger release that moved less than 20 px.
   */
  public interface GestureListener {
    void onLongPress();

    void onTap();

    void onTouchRelease(MotionEvent motionEvent);
  }

  /**
   * Receives the GL view's width and height each time a preview size is reported.
   */
  public interface SurfaceSizeListener {
    void onSurfaceSize(int width, int height);
  }

  public interface PreviewSizeListener {
    void onPreviewSize(int width, int height);
  }

  public interface FrameListener {
    void onFrameReady();
  }

  /**
   * swipeUp and swipeDown fire on release past the density-based threshold; the drag callbacks
   * fire during a move and depend on the time since the last drag.
   */
  public interface SwipeListener {
    void swipeUp();

    void swipeDown();

    void dragLeftLong();

    void dragRightLong();

    void dragLeft();

    void dragRight();
  }

  /**
   * Copies each non-null face array into the static cache so later callbacks cannot change what
   * getFaces returns. A null array keeps the previous faces.
   */
  static class PreviewSizeCollector implements CameraEngine.FaceListener {
    @Override
    public void onFaces(CameraEngine.Face[] faces) {
      if (faces != null) {
        cachedPreviewSizes = new CameraEngine.Face[faces.length];
        System.arraycopy(faces, 0, cachedPreviewSizes, 0, faces.length);
      }
    }
  }
}
