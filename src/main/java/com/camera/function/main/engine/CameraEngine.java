/*
 * Drives the legacy android.hardware.Camera for a GL-rendered preview activity. It opens a camera
 * by facing, chooses picture and preview sizes from preferences and the aspect-ratio indicator,
 * hands each preview frame to the GL renderer through a two-slot buffer, and takes single photos,
 * preview-rendered photos or exposure-bracketed bursts. The usual order is setGlRender, then
 * openCamera to configure parameters and buffers, then initTexture to supply the SurfaceTexture,
 * then startPreview to attach it, start the hardware preview and launch the PreviewLoop thread.
 * The engine's monitor guards camera, frameAvailable, stopRequested and bufferIndex, which camera
 * callbacks, the loop thread and the setters all share. Teardown is stopPreview followed by
 * releaseCamera; restartCamera and reopen wrap that pair with openCamera and startPreview.
 */
package com.camera.function.main.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.camera.function.main.glessential.CameraSession;
import com.camera.function.main.glessential.GLRender;
import com.camera.function.main.glessential.GLRootView;
import com.camera.function.main.indicator.IndicatorState;
import com.camera.function.main.ui.CameraApplication;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.PrefKeys;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.PremiumChecker;
import com.camera.function.main.util.StateUtil;
import com.galaxys.camera4k.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CameraEngine implements SurfaceTexture.OnFrameAvailableListener,Camera.PreviewCallback {

    /**
     * Chosen picture height and width, stored by openCamera and shared statically with other
     * classes; release sets both back to zero.
     */
    public static int pictureHeight;
    public static int pictureWidth;
    /**
     * Parameter key that setIso found the driver accepts for ISO; null when no known key exists.
     */
    private String isoKey;
    private SurfaceTexture surfaceTexture;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private int cameraId = 0;
    /**
     * Copied from the activity in prepareCapture; it decides whether each JPEG is collected into a
     * burst or delivered singly, and it suppresses the single-shot feedback.
     */
    private boolean burstMode;
    /**
     * Normalized zoom position, clamped to [0, 1] by setZoom and scaled by the driver's max zoom
     * to get an index.
     */
    private double zoomFactor = 0.0;
    /**
     * Last zoom index written to the parameters; setZoom compares against it before writing a new
     * index.
     */
    private int zoomIndex = 0;
    /**
     * Clockwise preview rotation in degrees computed by updateDisplayRotation from the sensor
     * orientation and the display rotation.
     */
    int displayRotation;
    /**
     * Slot of frameBuffers that onPreviewFrame writes into; PreviewLoop flips it between 0 and 1
     * after each frame.
     */
    private int bufferIndex;
    private GLRootView glRootView;

    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera.Parameters cameraParameters;
    private Camera camera;
    /**
     * Rotation applied to captured JPEGs through setRotation in prepareCapture; it starts at 90
     * and is updated by the orientation listener.
     */
    private int jpegRotation = 90;
    private GLRender.PhotoBatchCallback burstListener;

    /**
     * Set by onPreviewFrame and cleared by PreviewLoop after it flips the slot; read and written
     * only under the engine's monitor inside those two methods.
     */
    private boolean frameAvailable;
    private GLRender.PictureCallback photoListener;
    private CameraSession.PreviewSizeListener previewSizeListener;
    /**
     * Set by stopPreview so that PreviewLoop exits; startPreview clears it before starting a new
     * loop thread.
     */
    private boolean stopRequested;
    private Thread previewThread;
    private CameraSession.FrameListener frameListener;
    /**
     * JPEGs collected during a burst in arrival order; the first one is taken at the base exposure
     * and the rest follow burstExposures.
     */
    private final List<byte[]> pendingBurstImages = new ArrayList<>();
    /**
     * Number of frames in a burst; half of it (integer division) gives how many frames sit below
     * and above the base exposure.
     */
    private int burstFrames = 3;
    /**
     * Exposure compensation index for each burst frame, with the base value first, then the
     * under-exposed values, then the over-exposed values.
     */
    private List<Integer> burstExposures;
    /**
     * Single byte array handed back to the camera after each preview frame; with buffered preview
     * callbacks, frames arrive only while a buffer is queued.
     */
    private byte[] previewBuffer;
    /**
     * Total EV spread from the base exposure to each end of the bracket; prepareCapture divides it
     * by the half-burst count.
     */
    private double evRange = 2.0;
    /**
     * Number of JPEGs a burst waits for before it is delivered; zero outside burst mode.
     */
    private int burstCount;
    /**
     * Device rotation rounded to 0, 90, 180 or 270 by updateOrientation; getDisplayOrientation
     * maps it to the opposite angle.
     */
    private int deviceRotation;
    /**
     * True only while restartCamera runs, so that startPreview skips notifyPreviewSize; it is
     * auto-unboxed where it is read.
     */
    private Boolean restarting = false;
    /**
     * Preview dimensions used to size the frame buffers and reported by notifyPreviewSize;
     * openCamera replaces the 640x480 defaults.
     */
    private int previewHeight = 480;
    private int previewWidth = 640;
    /**
     * Zoom index that getZoomLevel reports; only setZoom changes it.
     */
    private int zoomLevel;
    /**
     * Set once openCamera has configured sizes and buffers, and cleared by releaseCamera.
     */
    private boolean previewReady = false;
    private GLRender glRender;
    /**
     * Two preview-frame slots, so that the renderer can read one slot while the next frame is
     * copied into the other.
     */
    private FrameBuffer[] frameBuffers;
    private CameraPreviewActivity activity;
    private OrientationEventListener orientationEventListener;

    /**
     * Both frame slots are created empty here; openCamera sizes them for the chosen preview, so
     * onPreviewFrame must not run before that.
     */
    public CameraEngine(CameraPreviewActivity activity) {
        super();
        this.activity = activity;
        bufferIndex = 0;
        frameBuffers = new FrameBuffer[2];
        frameBuffers[0] = new FrameBuffer();
        frameBuffers[1] = new FrameBuffer();
        glRootView = activity.getGlRootView();
    }

    /**
     * Builds the SurfaceTexture on the caller's GL texture and registers this engine so that each
     * new frame is forwarded through onFrameAvailable; it must run before startPreview, which
     * attaches this texture.
     */
    public void initTexture(int texId) {
        surfaceTexture = new SurfaceTexture(texId);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Attaches the texture, reports the preview size unless a restart is in progress, starts the
     * hardware preview and starts a fresh PreviewLoop thread. It does nothing when
     * StateUtil.isPathInvalid is true for the app package or when no camera is open.
     */
    public void startPreview() {
        if (StateUtil.isPathInvalid(com.blankj.utilcode.util.AppUtils.getAppPackageName())) {
            return;
        }
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (Exception ignored) {
            }
            if (!restarting) {
                notifyPreviewSize();
            }
            resumePreview();
            // stopRequested is cleared before the thread starts; otherwise a new loop would see
            // the flag left by the last stopPreview and exit immediately.
            stopRequested = false;
            frameAvailable = false;
            try {
                previewThread = new Thread(new PreviewLoop());
                previewThread.start();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts or restarts the hardware preview and then tells the camera session that the preview
     * started. If startPreview throws, an analytics event with the SDK level, device and message
     * is sent and the session is not told.
     */
    public void resumePreview() {
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception e) {
            FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "camera_startpreview_failure_para", Build.VERSION.SDK_INT + "," + Build.MANUFACTURER + Build.MODEL + "," + e.getMessage());
            return;
        }
        try {
            if (activity != null) {
                CameraSession cameraSession = activity.getCameraSession();
                if (cameraSession != null) {
                    cameraSession.onPreviewStarted();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Under the monitor it raises stopRequested and wakes PreviewLoop out of its wait so the
     * thread can return. The thread is not joined; its reference is dropped before the hardware
     * preview stops.
     */
    public void stopPreview() {
        synchronized (this) {
            try {
                if (camera != null) {
                    stopRequested = true;
                    // wake the preview loop so it can exit
                    notify();
                    previewThread = null;
                    camera.stopPreview();
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Must run on the GL thread that owns the texture. It latches the newest frame, fills the
     * caller's matrix with the texture transform and returns the frame timestamp in nanoseconds;
     * on any exception it returns 1 and the matrix may not have been written.
     */
    public long updateTexture(float[] mTmpMatrix) {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(mTmpMatrix);
            return surfaceTexture.getTimestamp();
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Shows the capture feedback on the UI thread unless a burst is running or feedback is
     * suppressed, then runs takePhoto 120 ms later through the decor view's main-thread queue.
     * Without an activity, takePhoto runs at once on the calling thread.
     */
    private void takePictureDelayed() {
        try {
            if (!burstMode && !CameraApplication.suppressCaptureFeedback && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.showCaptureFeedback();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (activity != null) {
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takePhoto();
                    }
                }, 120);
            } else {
                takePhoto();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fires one hardware capture. The route for the result depends on whether the activity needs
     * the rendered preview instead of the camera JPEG. Burst frames re-enter through
     * takePictureDelayed from the JPEG callback until burstCount images exist.
     */
    private void takePhoto() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
        boolean isOSSound = defaultSharedPreferences.getBoolean(PrefKeys.systemShutterSoundKey(), false);

        Camera.ShutterCallback shutterCallback = null;
        // An empty shutter callback is passed only when the system-sound preference is on;
        // otherwise takePicture gets null for the shutter.
        if (isOSSound) {
            shutterCallback = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {}
            };
        }
        // enableShutterSound exists from API 17; failures are dropped so that the capture still
        // goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (camera != null) {
                    camera.enableShutterSound(isOSSound);
                }
            } catch (Exception ignored) {
            }
        }

        Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, Camera camera) {
                // The platform stops the preview once takePicture is called, so it is restarted
                // before the bytes are processed on a worker thread.
                CameraEngine.this.resumePreview();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (burstMode) {
                            pendingBurstImages.add(bytes);

                            // A full burst restores the base exposure and then reorders the
                            // frames. With burstFrames 3, burstExposures is [e, e-s, e+s], so the
                            // images arrive as base, under, over; mid is 1 and the list passed on
                            // is [under, base, over], that is, indices 1, 0, 2.
                            if (pendingBurstImages.size() >= burstCount) {
                                if (pendingBurstImages.size() > burstCount) {
                                    Log.e("CameraEngine", "pending_burst_images size " + pendingBurstImages.size() + " is greater than n_burst " + burstCount);
                                }
                                if (burstExposures != null && burstExposures.size() > 0) {
                                    setExposureCompensation(burstExposures.get(0));
                                }
                                int mid = pendingBurstImages.size() / 2;
                                List<byte[]> resultImageForLocalCam = new ArrayList<>();
                                for (int i=0;i<mid;i++) {
                                    resultImageForLocalCam.add(pendingBurstImages.get(i + 1));
                                }
                                resultImageForLocalCam.add(pendingBurstImages.get(0));
                                for (int i=0;i<mid;i++) {
                                    resultImageForLocalCam.add(pendingBurstImages.get(mid + 1));
                                }
                                if (burstListener != null) {
                                    burstListener.onBurstCaptured(resultImageForLocalCam);
                                }
                                pendingBurstImages.clear();
                            } else {
                                // Not all frames have arrived yet: the exposure at the index equal
                                // to the current count is set for the next frame, and another
                                // delayed capture starts. After the first image, for example,
                                // index 1 (the under-exposed value) is applied.
                                setExposureCompensation(burstExposures.get(pendingBurstImages.size()));
                                takePictureDelayed();
                            }
                        } else if (photoListener != null && bytes != null) {
                            photoListener.onJpegTaken(bytes);
                        }
                    }
                }).start();
            }
        };

        try {
            if (camera != null) {
                // needOpt is true only when none of the rendered, overlay, effect or
                // preview-capture conditions hold; in that case the camera's own JPEG is delivered
                // through the jpeg callback.
                boolean needOpt = !(activity.needsRenderedCapture()
                        || activity.isOverlayCaptureActive() || activity.isEffectCaptureActive()
                        || activity.captureFromPreview || activity.isPreviewCapturePending());
                if (needOpt) {
                    camera.takePicture(shutterCallback, null, jpeg);
                } else {
                    // In the rendered path the camera still takes a picture, but its bytes are
                    // dropped. The listener is asked for a shutter, a GL render is requested and
                    // the preview is resumed; all three happen only when photoListener is set.
                    Camera.PictureCallback callback = new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(final byte[] bytes, Camera camera) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (photoListener != null) {
                                        photoListener.onShutterRequested();
                                        glRootView.requestRender();
                                        resumePreview();
                                    }
                                }
                            }).start();
                        }
                    };

                    camera.takePicture(shutterCallback, null, callback);
                }
            }
        } catch (final RuntimeException e) {
        }
    }

    /**
     * Reads the driver's EV step per compensation index and falls back to 1/3 only if the read
     * throws. A driver may still report 0, which prepareCapture replaces. It needs an open camera.
     */
    private float getExposureStep() {
        Camera.Parameters params = camera.getParameters();
        float exposure_step = 1.0f / 3.0f;
        try {
            exposure_step = params.getExposureCompensationStep();
        } catch (Exception ignored) {
        }
        return exposure_step;
    }

    private int getJpegRotation() {
        return jpegRotation;
    }

    /**
     * Clears the images, exposures and expected count left from the previous capture;
     * prepareCapture calls it before deciding on burst mode.
     */
    private void resetBurst() {
        pendingBurstImages.clear();
        burstExposures = null;
        burstCount = 0;
    }

    /**
     * Returns the first camera id whose facing matches (0 back, 1 front as in Camera.CameraInfo).
     * It returns 0 when none matches or when the query throws.
     */
    public static int findCameraId(int facing) {
        int n;
        try {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            n = Camera.getNumberOfCameras();
            for (int i = 0; i < n; i++) {
                Camera.getCameraInfo(i, camInfo);
                if (camInfo.facing == facing) {
                    return i;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Picks the size whose width/height ratio is closest to desiredRatio; on a tie the earlier
     * size stays, and an empty list gives null. For desired 1.333, 1920x1080 (off by 0.444) loses
     * to 1280x960 (off by 0).
     */
    private Camera.Size pickSizeByRatio(List<Camera.Size> sizes, double desiredRatio) {
        double minRatioDiff = Double.MAX_VALUE;
        Camera.Size result = null;
        double realRatio;

        for (Camera.Size size : sizes) {
            realRatio = (double)size.width / size.height;
            double ratioDiff = realRatio - desiredRatio;
            if (Math.abs(ratioDiff) < minRatioDiff) {
                minRatioDiff = Math.abs(ratioDiff);
                result = size;
            }
        }
        return result;
    }

    /**
     * Translates the driver's focus-mode strings into the app's "focus_mode_*" names in a fixed
     * order, independent of the driver's order. A null list gives an empty list.
     */
    private List<String> mapFocusModes(List<String> focusModes) {
        List<String> ret = new ArrayList<>();
        if (focusModes != null) {
            if (focusModes.contains("auto")) {
                ret.add("focus_mode_auto");
            }
            if (focusModes.contains("infinity")) {
                ret.add("focus_mode_infinity");
            }
            if (focusModes.contains("macro")) {
                ret.add("focus_mode_macro");
            }
            // the locked mode is offered whenever "auto" is supported
            if (focusModes.contains("auto")) {
                ret.add("focus_mode_locked");
            }
            if (focusModes.contains("fixed")) {
                ret.add("focus_mode_fixed");
            }
            if (focusModes.contains("edof")) {
                ret.add("focus_mode_edof");
            }
            if (focusModes.contains("continuous-picture")) {
                ret.add("focus_mode_continuous_picture");
            }
            if (focusModes.contains("continuous-video")) {
                ret.add("focus_mode_continuous_video");
            }
        }
        return ret;
    }

    /**
     * Translates the driver's flash modes into "flash_*" names. It needs glRender, which decides
     * the front-camera case.
     */
    private List<String> mapFlashModes(List<String> flashModes) {
        List<String> modes = new ArrayList<>();
        if (flashModes != null) {
            if (flashModes.contains("off")) {
                modes.add("flash_off");
            }
            if (flashModes.contains("auto")) {
                modes.add("flash_auto");
            }
            if (flashModes.contains("on")) {
                modes.add("flash_on");
            }
            if (flashModes.contains("torch")) {
                modes.add("flash_torch");
            }
            if (flashModes.contains("red-eye")) {
                modes.add("flash_red_eye");
            }
        }

        // With one usable mode or none, the front camera offers off plus screen flash, and the
        // rear camera offers no flash modes at all.
        if (modes.size() <= 1) {
            if (glRender.isFrontCamera()) {
                modes.clear();
                modes.add("flash_off");
                modes.add("flash_frontscreen_on");
            } else {
                modes.clear();
            }
        }
        return modes;
    }

    /**
     * Called by the orientation listener with a 0–359 angle. It rounds the angle to the nearest
     * quarter turn and derives the JPEG rotation from the sensor orientation, subtracting the
     * device angle for the front camera and adding it otherwise.
     */
    private void updateOrientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Integer rounding to the nearest 90: 50 becomes 95/90*90 = 90, and 350 becomes 395/90*90
        // = 360, which the modulo below turns into 0.
        int newOrientation = (45 + orientation) / 90 * 90;
        int cameraOrientation = getCameraOrientation();
        int photoRotation;
        if (glRender == null) {
            photoRotation = (cameraOrientation + newOrientation) % 360;
        } else if (glRender.isFrontCamera()) {
            // Front example: sensor 270 with the device at 90 gives (270 + 360 - 90) % 360 = 180.
            // For the rear camera, sensor 90 with the device at 90 gives 180.
            photoRotation = (cameraOrientation + 360 - newOrientation) % 360;
        } else {
            photoRotation = (cameraOrientation + newOrientation) % 360;
        }
        if (photoRotation != jpegRotation) {
            jpegRotation = photoRotation;
        }
        if (newOrientation % 360 != deviceRotation) {
            deviceRotation = newOrientation % 360;
        }
    }

    /**
     * Maps an app flash name to the driver value. Screen flash becomes "off" because it is not
     * done by the hardware flash, and unknown names also become "off". Switching on a null string
     * throws NullPointerException, which setFlashMode catches.
     */
    private String toCameraFlashMode(String flash_mode) {
        switch (flash_mode) {
            case "flash_off":
                flash_mode = "off";
                break;
            case "flash_auto":
                flash_mode = "auto";
                break;
            case "flash_on":
                flash_mode = "on";
                break;
            case "flash_torch":
                flash_mode = "torch";
                break;
            case "flash_red_eye":
                flash_mode = "red-eye";
                break;
            case "flash_frontscreen_on":
                flash_mode = "off";
                break;
            default:
                flash_mode = "off";
        }
        return flash_mode;
    }

    /**
     * Despite its name, this maps the other way: a driver focus-mode string becomes the app's
     * "focus_mode_*" name. Null or unknown values give an empty string, and "focus_mode_locked" is
     * never produced.
     */
    private String toCameraFocusMode(String focus_mode) {
        String camera_focus_mode = "";
        if (focus_mode != null) {
            if (focus_mode.equals("auto")) {
                camera_focus_mode = "focus_mode_auto";
            } else if (focus_mode.equals("infinity")) {
                camera_focus_mode = "focus_mode_infinity";
            } else if (focus_mode.equals("macro")) {
                camera_focus_mode = "focus_mode_macro";
            } else if (focus_mode.equals("fixed")) {
                camera_focus_mode = "focus_mode_fixed";
            } else if (focus_mode.equals("edof")) {
                camera_focus_mode = "focus_mode_edof";
            } else if (focus_mode.equals("continuous-picture")) {
                camera_focus_mode = "focus_mode_continuous_picture";
            } else if (focus_mode.equals("continuous-video")) {
                camera_focus_mode = "focus_mode_continuous_video";
            }
        }
        return camera_focus_mode;
    }

    /**
     * Largest by height only; width is ignored and the first of equal heights wins. An empty list
     * gives null.
     */
    public Camera.Size findLargestSize(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }
        Camera.Size bestSize = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size currentSize = sizes.get(i);
            if (currentSize.height > bestSize.height) {
                bestSize = currentSize;
            }
        }
        return bestSize;
    }

    /**
     * The size with the least height (the low picture quality), the first of equal ones; null for
     * none.
     */
    public Camera.Size findSmallestSize(List<Camera.Size> sizes) {
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            if (smallest == null || size.height < smallest.height) {
                smallest = size;
            }
        }
        return smallest;
    }

    /**
     * Among sizes within 0.05 of the wanted ratio, picks the one whose height is closest to the
     * shorter screen side. With a 1080x2340 screen and ratio 4/3, 1440x1080 (difference 0) beats
     * 1280x960 (difference 120). With no size in tolerance it falls back to pickSizeByRatio. It
     * needs the activity.
     */
    public Camera.Size chooseSizeForScreen(List<Camera.Size> list, double ratio) {
        if (list == null) {
            return null;
        }
        Camera.Size result = null;
        double minDiff = Double.MAX_VALUE;
        Point windowSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(windowSize);
        int min = Math.min(windowSize.y, windowSize.x);
        // If the smaller window dimension is not positive, the window height is used as the
        // target.
        if (min <= 0) {
            min = windowSize.y;
        }

        for (Camera.Size size : list) {
            double ratio2 = size.width / (double) size.height;
            if (Math.abs(ratio2 - ratio) <= 0.05 && Math.abs(min - size.height) < minDiff) {
                result = size;
                minDiff = Math.abs(min - size.height);
            }
        }

        if (result != null) {
            return result;
        } else {
            // might not have any matching aspect ratios, try again with a more relaxed criteria
            return pickSizeByRatio(list, ratio);
        }
    }

    /**
     * Returns null when there is no real choice (a null list or one entry), and the setters then
     * change nothing. An unsupported request falls back to the default, then to the first choice:
     * [auto, 100, 200] with "800" and default "auto" selects "auto".
     */
    ModeChoice chooseMode(List<String> choices, String selected, String defaultMode) {
        if (choices == null || choices.size() <= 1) {
            return null;
        }
        if (!choices.contains(selected)) {
            if (choices.contains(defaultMode)) {
                selected = defaultMode;
            } else {
                selected = choices.get(0);
            }
        }
        return new ModeChoice(choices, selected);
    }

    /**
     * Adds delta to the normalized zoom, clamps it to [0, 1] and scales it by the max zoom index.
     * With maxZoom 30 and a factor of 0.5 the index is 15. The parameters are written back even
     * when the index is unchanged.
     */
    public void setZoom(double delta) {
        synchronized (this) {
            try {
                if (camera == null) {
                    return;
                }
                Camera.Parameters params = camera.getParameters();
                if (!params.isZoomSupported()) {
                    return;
                }

                zoomFactor += delta;
                zoomFactor = Math.max(0, Math.min(zoomFactor, 1));

                int maxZoom = params.getMaxZoom();

                int nextZoomIndex = (int) (zoomFactor * maxZoom);

                if (Math.abs(nextZoomIndex - zoomIndex) >= 1) {
                    zoomIndex = nextZoomIndex;
                    zoomLevel = nextZoomIndex;
                    params.setZoom(zoomIndex);
                }
                camera.setParameters(params);
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Needs an open camera. It writes the effect only when the chosen value differs from the
     * current one or the current one is null.
     */
    public ModeChoice setColorEffect(String value) {
        String defaultMode = getDefaultColorEffect();

        Camera.Parameters params = camera.getParameters();
        ModeChoice choice = chooseMode(params.getSupportedColorEffects(), value, defaultMode);
        if (choice != null) {
            String actualColorEffect = params.getColorEffect();
            if (actualColorEffect == null || !actualColorEffect.equals(choice.selected)) {
                params.setColorEffect(choice.selected);
                camera.setParameters(params);
            }
        }
        return choice;
    }

    /**
     * Resets zoom, stops any recording, clears the buffered preview callback so that no frame
     * arrives after release, then releases the camera and tells the session. Every exception is
     * dropped.
     */
    public void releaseCamera() {
        try {
            synchronized (this) {
                zoomIndex = 0;
                zoomFactor = 0;

                if (activity.isRecording()) {
                    activity.stopRecording();
                }
                if (camera != null) {
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                    camera = null;
                }
                CameraSession cameraSession = activity.getCameraSession();
                if (cameraSession != null) {
                    cameraSession.onCameraReleased();
                }
                previewReady = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the JPEG rotation in degrees; prepareCapture calls it with the angle tracked by
     * updateOrientation before each shot.
     */
    public void setRotation(int rotation) {
        synchronized (this) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            params.setRotation(rotation);
            camera.setParameters(params);
        }
    }

    /**
     * Probes the known vendor keys for a comma-separated ISO list, then probes which key accepts a
     * value. It returns the ModeChoice that was applied, or null when no key is found, fewer than
     * two values exist or anything throws.
     */
    public ModeChoice setIso(String iso) {
        try {
            if (camera == null) {
                return null;
            }
            Camera.Parameters params = camera.getParameters();
            String[] isoValuesArray = null;
            String valuesString = null;

            valuesString = params.get("iso-values");
            if (valuesString == null) {
                valuesString = params.get("iso-mode-values");
                if (valuesString == null) {
                    valuesString = params.get("iso-speed-values");
                    if (valuesString == null) {
                        valuesString = params.get("nv-picture-iso-values");
                    }
                }
            }
            final List<String> isoValues;
            // Duplicates are dropped while the first-seen order is kept: "auto,100,100,200"
            // becomes [auto, 100, 200].
            if (valuesString != null && valuesString.length() > 0) {
                isoValuesArray = valuesString.split(",");
                if (isoValuesArray.length > 0) {
                    HashSet<String> strSet = new HashSet<>();
                    isoValues = new ArrayList<>();
                    for (String str : isoValuesArray) {
                        if (strSet.contains(str)) {
                            continue;
                        }
                        isoValues.add(str);
                        strSet.add(str);
                    }
                } else {
                    isoValues = null;
                }
            } else {
                isoValues = null;
            }

            isoKey = "iso";
            if (params.get(isoKey) == null) {
                isoKey = "iso-speed";
                if (params.get(isoKey) == null) {
                    isoKey = "nv-picture-iso";
                    if (params.get(isoKey) == null) {
                        // Models whose name contains "Z00" still use the plain "iso" key even
                        // though the parameters do not report it.
                        if (Build.MODEL.contains("Z00")) {
                            isoKey = "iso";
                        } else {
                            isoKey = null;
                        }
                    }
                }
            }
            if (isoKey != null) {
                List<String> supported_isos;
                if (isoValues != null) {
                    supported_isos = isoValues;
                } else {
                    supported_isos = new ArrayList<>();
                    supported_isos.add("auto");
                    supported_isos.add("50");
                    supported_isos.add("100");
                    supported_isos.add("200");
                    supported_isos.add("400");
                    supported_isos.add("800");
                    supported_isos.add("1600");
                }

                String default_iso = getDefaultIso();
                ModeChoice choice = chooseMode(supported_isos, iso, default_iso);
                if (choice != null) {
                    params.set(isoKey, choice.selected);
                    camera.setParameters(params);
                }

                return choice;
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The order is stop, release, open, start. The restarting flag stops startPreview from
     * re-reporting the preview size during this sequence.
     */
    public void restartCamera(boolean frontFacing) {
        restarting = true;
        zoomIndex = 0;
        zoomFactor = 0;
        stopPreview();
        releaseCamera();
        openCamera(frontFacing);
        startPreview();
        restarting = false;
    }

    /**
     * Reopens with the facing glRender currently reports. Unlike restartCamera it leaves
     * restarting false, so startPreview reports the preview size again.
     */
    public void reopen() {
        zoomIndex = 0;
        zoomFactor = 0;

        boolean isFrontFacing = glRender.isFrontCamera();
        stopPreview();
        releaseCamera();
        openCamera(isFrontFacing);
        startPreview();
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    public void cancelAutoFocus() {
        synchronized (this) {
            if (camera != null) {
                try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException r) {
                }
            }
        }
    }

    /**
     * Entry point for the shutter. It applies the JPEG rotation, resets and, in burst mode, plans
     * the exposure bracket, then shoots either directly or after an autofocus pass. Every
     * exception is dropped.
     */
    public void prepareCapture() {
        try {
            if (camera == null) {
                return;
            }
            setRotation(getJpegRotation());

            resetBurst();

            burstMode = activity.isBurstMode();
            if (burstMode) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activity.showBurstFeedback();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                Camera.Parameters params = camera.getParameters();
                // Bracket example with burstFrames 3, evRange 2, a step of 1/3 and a base of 0 in
                // the range -12..12: half is 1, avg_change_ev is 2.00001, there are 6 steps per
                // frame, and exposures become [0, -6, 6].
                int half_n_burst = burstFrames / 2;
                int min_exposure = params.getMinExposureCompensation();
                int max_exposure = params.getMaxExposureCompensation();
                float exposure_step = getExposureStep();
                // A driver step of 0 is replaced by 1/3 so that the division below never divides
                // by zero.
                if (exposure_step == 0.0f) {
                    exposure_step = 1.0f / 3.0f;
                }

                int exposure_offset = getExposureCompensation();
                // The small epsilon keeps float error from truncating: 2 / 0.33333334f is slightly
                // below 6 and would otherwise cast to 5.
                double avg_change_ev = evRange / (double) half_n_burst + 0.00001;
                int change_exposure_steps = (int) (avg_change_ev / exposure_step);

                // Each bracket frame moves by at least one compensation index, and the values are
                // clamped to the driver's min and max.
                change_exposure_steps = Math.max(change_exposure_steps, 1);
                List<Integer> exposures = new ArrayList<>();
                exposures.add(exposure_offset);
                for (int i = 0; i < half_n_burst; i++) {
                    int exp_delta = exposure_offset - (half_n_burst - i) * change_exposure_steps;
                    int exp = Math.max(exp_delta, min_exposure);
                    exposures.add(exp);
                }
                for (int i = 0; i < half_n_burst; i++) {
                    int exp_delta = exposure_offset + (i + 1) * change_exposure_steps;
                    int exp = Math.min(exp_delta, max_exposure);
                    exposures.add(exp);
                }
                burstExposures = exposures;

                burstCount = burstExposures.size();
            }

            // A direct shot happens when the activity skips focusing in auto mode or when the
            // driver's mode is auto. Any other mode runs autoFocus first and shoots whatever the
            // focus result, then cancels focus and logs the result.
            if (activity.skipFocusBeforeCapture() && getActiveFocusMode().equals("focus_mode_auto")) {
                takePictureDelayed();
            } else {
                try {
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            takePictureDelayed();
                        } else {
                            autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    takePictureDelayed();
                                    cancelAutoFocus();
                                    FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "main_click_shutter_focus_para", String.valueOf(success));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            takePictureDelayed();
                            cancelAutoFocus();
                            FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "main_click_shutter_focus_para", String.valueOf(success));
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a hardware picture whose JPEG is discarded; the callback only restarts the preview
     * that takePicture stopped. Here an exception from enableShutterSound is not caught inside
     * this method.
     */
    private void takePictureOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
        boolean isOSSound = preferences.getBoolean(PrefKeys.systemShutterSoundKey(), false);
        Camera.ShutterCallback ShutterCallback = null;
        if (isOSSound) {
            ShutterCallback = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {}
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && camera != null) {
            camera.enableShutterSound(isOSSound);
        }
        Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                CameraEngine.this.resumePreview();
            }
        };
        try {
            if (camera != null) {
                camera.takePicture(ShutterCallback, null, jpeg);
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Same scheduling as takePictureDelayed: optional UI feedback, then takePictureOnce 120 ms
     * later on the main thread, or at once without an activity.
     */
    public void takePictureSimpleDelayed() {
        try {
            if (!burstMode && !CameraApplication.suppressCaptureFeedback && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.showSimpleCaptureFeedback();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            if (activity != null) {
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takePictureOnce();
                    }
                }, 120);
            } else {
                takePictureOnce();
            }
        } catch (Exception e) {
        }
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    /**
     * Returns 0 both when no camera is open and when the read fails, so these cases cannot be told
     * apart from a real 0.
     */
    public int getExposureCompensation() {
        try {
            if (camera != null) {
                return camera.getParameters().getExposureCompensation();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Snapshots the driver's limits and supported modes for the UI. It returns null without a
     * camera or when a RuntimeException occurs.
     */
    public CameraCapabilities getCameraCapabilities() {
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                CameraCapabilities capabilities = new CameraCapabilities();
                capabilities.zoomSupported = params.isZoomSupported();
                if (capabilities.zoomSupported) {
                    capabilities.maxZoom = params.getMaxZoom();
                    try {
                        capabilities.zoomRatios = params.getZoomRatios();
                    } catch (NumberFormatException e) {
                        capabilities.zoomSupported = false;
                        capabilities.maxZoom = 0;
                        capabilities.zoomRatios = null;
                    }
                }
                capabilities.faceDetectionSupported = params.getMaxNumDetectedFaces() > 0;
                capabilities.minExposure = params.getMinExposureCompensation();
                capabilities.maxExposure = params.getMaxExposureCompensation();
                capabilities.exposureStep = getExposureStep();
                // Exposure counts as supported only when min and max are both non-zero and differ
                // from each other.
                capabilities.exposureSupported = capabilities.minExposure != 0 &&
                        capabilities.maxExposure != 0 && capabilities.minExposure != capabilities.maxExposure;
                List<String> zmodes = params.getSupportedFocusModes();
                capabilities.flashModes = mapFlashModes(params.getSupportedFlashModes());
                capabilities.focusModes = mapFocusModes(zmodes);
                capabilities.maxFocusAreas = params.getMaxNumFocusAreas();
                capabilities.autoExposureLockSupported = params.isAutoExposureLockSupported();
                capabilities.pictureSizes = params.getSupportedPictureSizes();
                capabilities.previewSizes = params.getSupportedPreviewSizes();
                return capabilities;
            }
            return null;
        } catch (RuntimeException r) {
            return null;
        }
    }

    /**
     * Passing null for the areas hands focus and metering back to the driver's defaults. The
     * parameters are written only when at least one kind of area is supported.
     */
    public void clearFocusAreas() {
        try {
            if (camera == null) {
                return;
            }
            boolean update = false;
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
                update = true;
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(null);
                update = true;
            }
            if (update) {
                camera.setParameters(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only for the two modes that need an explicit autoFocus call (auto and macro).
     */
    public boolean isAutoFocus() {
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                String mode = params.getFocusMode();
                if (mode == null) {
                    return false;
                }
                return mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                        mode.equals(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * May be called on any thread; it only signals the frame listener, which in turn triggers
     * updateTexture on the GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (frameListener != null) {
            frameListener.onFrameReady();
        }
    }

    /**
     * Copies the frame into the current slot, raises frameAvailable, posts event 0 with that
     * slot's data to the renderer, re-queues the callback buffer and wakes PreviewLoop. The loop
     * flips the slot only afterwards, so the next frame lands in the other slot.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            synchronized (this) {
                try {
                    if (frameBuffers[bufferIndex] != null) {
                        frameBuffers[bufferIndex].setData(data);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    return;
                }
                frameAvailable = true;
                if (glRender != null && frameBuffers[bufferIndex] != null) {
                    glRender.postEvent(0, frameBuffers[bufferIndex].getData(), camera);
                }
                // In buffered callback mode the camera stops delivering frames once no buffer is
                // queued, so the same buffer is returned on every frame.
                if (previewBuffer != null) {
                    camera.addCallbackBuffer(previewBuffer);
                }
                notify();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True for both continuous modes, where the driver focuses on its own without autoFocus calls.
     */
    public boolean isContinuousFocus() {
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                String mode = params.getFocusMode();
                if (mode == null) {
                    return false;
                }
                return mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        || mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Receives faces converted by setFaceListener on the camera's callback thread.
     */
    public interface FaceListener {
        void onFaces(Face faces[]);
    }

    /**
     * Receives the start and stop of continuous-focus movement from setAutoFocusMoveListener.
     */
    public interface AutoFocusMoveListener {
        void onAutoFocusMoving(boolean start);
    }

    /**
     * Plain holder filled by getCameraCapabilities; flash and focus modes are stored in the app's
     * "flash_*" and "focus_mode_*" names, not the driver's.
     */
    public static class CameraCapabilities {
        public boolean zoomSupported;
        public int minZoom;
        public int maxZoom;
        public List<Integer> zoomRatios;
        public boolean faceDetectionSupported;
        public int minExposure;
        public int maxExposure;
        public float exposureStep;
        public boolean exposureSupported;
        public List<String> flashModes;
        public List<String> focusModes;
        public int maxMeteringAreas;
        public int maxFocusAreas;
        public boolean autoExposureLockSupported;
        public boolean stabilizationSupported;
        public List<Camera.Size> pictureSizes;
        public List<Camera.Size> previewSizes;
    }

    /**
     * Returns the app's name for the driver's focus mode. It returns a single space without a
     * camera or on error, and an empty string for unmapped modes, so neither one equals any mode
     * name.
     */
    public String getActiveFocusMode() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                String cameraFocusMode = parameters.getFocusMode();
                return toCameraFocusMode(cameraFocusMode);
            } else {
                return " ";
            }
        } catch (RuntimeException e) {
            return " ";
        }
    }

    /**
     * Sensor orientation from cameraInfo, which openCamera fills in; it is 0 before any camera has
     * been opened.
     */
    public int getCameraOrientation() {
        return cameraInfo.orientation;
    }

    /**
     * Immutable width and height pair whose equality is by value, usable as a map key.
     */
    public static class PreviewSize {
        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int width;
        public final int height;

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof PreviewSize)) {
                return false;
            }
            PreviewSize another = (PreviewSize) object;
            return width == another.width && height == another.height;
        }

        @Override
        public int hashCode() {
            // Combines both sides; for example 1280x720 gives 1280 * 31 + 720 = 40400.
            return width * 31 + height;
        }
    }

    /**
     * Maps the rounded device rotation to its counter-rotation: 90 becomes 270 and 270 becomes 90,
     * while 0 and 180 stay the same.
     */
    public int getDisplayOrientation() {
        switch (deviceRotation) {
            case 0:
                return 0;
            case 90:
                return 270;
            case 180:
                return 180;
            case 270:
                return 90;
            default:
                return 0;
        }
    }

    /**
     * These default getters supply the fallback values that chooseMode uses when the requested
     * value is unsupported.
     */
    public String getDefaultSceneMode() {
        return Camera.Parameters.SCENE_MODE_AUTO;
    }

    public String getDefaultColorEffect() {
        return Camera.Parameters.EFFECT_NONE;
    }

    public String getDefaultWhiteBalance() {
        return Camera.Parameters.WHITE_BALANCE_AUTO;
    }

    public String getDefaultIso() {
        return "auto";
    }

    /**
     * Holds the list that was offered, by reference as passed in, together with the value that was
     * actually applied.
     */
    public static class ModeChoice {
        public final List<String> choices;
        public final String selected;
        ModeChoice(List<String> choices, String selected) {
            this.choices = choices;
            this.selected = selected;
        }
    }

    /**
     * Face score and rectangle copied from Camera.Face; the rectangle is in the driver's
     * -1000..1000 preview coordinates.
     */
    public static class Face {
        public final int score;
        public final Rect faceRect;

        Face(int score, Rect faceRect) {
            this.score = score;
            this.faceRect = faceRect;
        }
    }

    // swaps the double buffer each time a preview frame arrives
    private class PreviewLoop implements Runnable {
        @Override
        public void run() {
            // The loop waits on the engine's monitor until a frame arrives or a stop is requested.
            // An interrupt is ignored and the conditions are checked again.
            while (true) {
                synchronized (CameraEngine.this) {
                    try {
                        while (!frameAvailable && !stopRequested) {
                            CameraEngine.this.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                    // The slot flips only when a frame was signalled, so a wake-up caused only by
                    // stopPreview leaves bufferIndex unchanged.
                    if (frameAvailable) {
                        bufferIndex = 1 - bufferIndex;
                        frameAvailable = false;
                    }
                }
                // The stop is checked after the monitor is released, so the thread exits after at
                // most one more flip.
                if (stopRequested) {
                    return;
                }
            }
        }
    }

    /**
     * Drops the activity, the listeners and the GL render, disables the orientation listener and
     * clears face detection. The camera itself is released by releaseCamera, not here. The
     * SurfaceTexture is released only below API 21.
     */
    public void release() {
        if (activity != null) {
            activity = null;
        }
        if (glRootView != null) {
            glRootView = null;
        }
        if (glRender != null) {
            glRender.release();
        }
        if (frameListener != null) {
            frameListener = null;
        }
        if (photoListener != null) {
            photoListener = null;
        }
        if (previewSizeListener != null) {
            previewSizeListener = null;
        }
        if (burstListener != null) {
            burstListener = null;
        }
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (camera != null) {
            camera.setFaceDetectionListener(null);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
        pictureHeight = 0;
        pictureWidth = 0;
    }

    /**
     * Runs autoFocus under the monitor. If the call throws, the exception is dropped and cb is
     * never invoked, so any capture chained on it does not happen.
     */
    public void autoFocus(final Camera.AutoFocusCallback cb) {
        synchronized (this) {
            if (camera != null) {
                try {
                    camera.autoFocus(cb);
                } catch (RuntimeException r) {
                }
            }
        }
    }

    /**
     * Returns false on any RuntimeException, including the NullPointerException thrown when no
     * camera is open.
     */
    public boolean enableFaceDetection() {
        try {
            camera.startFaceDetection();
            return true;
        } catch (RuntimeException r) {
            return false;
        }
    }

    /**
     * Converts each driver face into a Face and forwards the array; exceptions inside the callback
     * are dropped. It needs an open camera.
     */
    public void setFaceListener(final FaceListener listener) {
        Camera.FaceDetectionListener camFaceListener = new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] camFaces, Camera camera) {
                try {
                    Face[] faces = new Face[camFaces.length];
                    for (int i = 0; i < camFaces.length; i++) {
                        faces[i] = new Face(camFaces[i].score, camFaces[i].rect);
                    }
                    if (listener != null) {
                        listener.onFaces(faces);
                    }
                } catch (Exception ignored) {
                }
            }
        };
        camera.setFaceDetectionListener(camFaceListener);
    }

    /**
     * Available from API 16. A null listener clears the callback, and a non-null one is registered
     * only when a camera is open.
     */
    public void setAutoFocusMoveListener(final AutoFocusMoveListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                if (listener != null) {
                    if (camera != null) {
                        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                            @Override
                            public void onAutoFocusMoving(boolean start, Camera camera) {
                                listener.onAutoFocusMoving(start);
                            }
                        });
                    }
                } else {
                    if (camera != null) {
                        camera.setAutoFocusMoveCallback(null);
                    }
                }
            } catch (RuntimeException r) {
            }
        }
    }

    public void setBurstListener(GLRender.PhotoBatchCallback burstListener) {
        this.burstListener = burstListener;
    }

    public void setPhotoListener(GLRender.PictureCallback photoListener) {
        this.photoListener = photoListener;
    }

    /**
     * Must be set before openCamera, which calls glRender.isFrontCamera directly; mapFlashModes
     * and reopen rely on it as well.
     */
    public void setGlRender(GLRender glRender) {
        this.glRender = glRender;
    }

    public void setPreviewSizeListener(CameraSession.PreviewSizeListener previewSizeListener) {
        this.previewSizeListener = previewSizeListener;
    }

    public void setFrameListener(CameraSession.FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Translates the app flash name and writes it. A failure shows the error toast (when an
     * activity exists) and sends an analytics event with the message.
     */
    public void setFlashMode(String flashMode) {
        synchronized (this) {
            try {
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    flashMode = toCameraFlashMode(flashMode);
                    params.setFlashMode(flashMode);
                    camera.setParameters(params);
                }
            } catch (final RuntimeException e) {
                if (activity != null) {
                    try {
                        String toast_prompt = activity.getResources().getString(R.string.error);
                        ToastUtil toast = ToastUtil.makeText(activity, toast_prompt, ToastUtil.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception ignored) {
                    }
                }
                FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "only_need_flash", e.getMessage());
            }
        }
    }

    /**
     * Maps an app focus name to the driver value, with "locked" mapped to auto. An unknown name
     * leaves the mode as it was but still writes the parameters back, and a null name throws
     * inside the switch, where the exception is dropped.
     */
    public void setFocusMode(String focusMode) {
        try {
            synchronized (this) {
                if (camera == null) {
                    return;
                }
                Camera.Parameters params = camera.getParameters();
                switch (focusMode) {
                    case "focus_mode_auto":
                    case "focus_mode_locked":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        break;
                    case "focus_mode_infinity":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        break;
                    case "focus_mode_macro":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        break;
                    case "focus_mode_fixed":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        break;
                    case "focus_mode_edof":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                        break;
                    case "focus_mode_continuous_picture":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        break;
                    case "focus_mode_continuous_video":
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        break;
                }
                camera.setParameters(params);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Display rotation is the sensor orientation minus the screen rotation, modulo 360: sensor 90
     * with ROTATION_90 gives 0, and with ROTATION_0 it gives 90. The same formula is used for both
     * facings.
     */
    void updateDisplayRotation(int cameraId) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        WindowManager windowManager = (WindowManager) CameraApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = (camInfo.orientation - degrees + 360) % 360;
        displayRotation = result;
    }

    /**
     * Needs no error handling beyond the null check; any exception from the driver reaches the
     * caller.
     */
    public void setAutoExposureLock(boolean enabled) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setAutoExposureLock(enabled);
            camera.setParameters(params);
        }
    }

    /**
     * Opens the front camera when the argument is true and the back camera otherwise, unless the
     * session blocks opening. It then configures the parameters, sizes and buffers and refreshes
     * the session. An open failure is logged and camera keeps its previous value, which is null
     * after releaseCamera.
     */
    public void openCamera(boolean necessary) {
        synchronized (this) {
            if (activity == null || !activity.getCameraSession().isCameraOpenBlocked()){
                cameraId = findCameraId(necessary ? 1 : 0);
                try {
                    camera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "camera_startup_failure_para", Build.VERSION.SDK_INT + "," + Build.MANUFACTURER + Build.MODEL + "," + e.getMessage());
                }
                try {
                    Camera.getCameraInfo(cameraId, cameraInfo);
                } catch (RuntimeException e) {
                }
                if (camera != null) {
                    try {
                        // When the sensor of id 0 reports 270, or the sensor of id 1 reports 90,
                        // the display orientation is forced to 0 and a matching application flag
                        // is set for other code to read.
                        if (cameraId == 0 && getCameraOrientation() == 270) {
                            camera.setDisplayOrientation(0);
                            CameraApplication.rearOrientationFixed = true;
                        } else if (cameraId == 1 && getCameraOrientation() == 90) {
                            camera.setDisplayOrientation(0);
                            CameraApplication.frontOrientationFixed = true;
                        }
                    } catch (Exception ignored) {

                    }
                }
                if (camera != null) {
                    try {
                        float previewRatio;
                        // Buffered callbacks deliver frames only into buffers queued with
                        // addCallbackBuffer; the first buffer is queued after the sizes are
                        // chosen.
                        camera.setPreviewCallbackWithBuffer(this);
                        updateDisplayRotation(cameraId);
                        // A new orientation listener is created and enabled on every open, after
                        // the one from the previous open is disabled.
                        if (orientationEventListener != null) {
                            orientationEventListener.disable();
                        }
                        orientationEventListener = new OrientationEventListener(activity) {
                            @Override
                            public void onOrientationChanged(int orientation) {
                                CameraEngine.this.updateOrientation(orientation);
                            }
                        };
                        orientationEventListener.enable();

                        // One parameters snapshot is edited throughout the setup below and written
                        // once near the end.
                        cameraParameters = camera.getParameters();

                        Camera.Size desiredSize;
                        final List<Camera.Size> supportedPictSizes = cameraParameters.getSupportedPictureSizes();
                        List<Camera.Size> video_sizes = cameraParameters.getSupportedVideoSizes();
                        List<Camera.Size> preview_sizes = cameraParameters.getSupportedPreviewSizes();
                        CameraApplication.faceDetectionSupported = cameraParameters.getMaxNumDetectedFaces() > 0;
                        CameraApplication.supportedVideoSizes = video_sizes;
                        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
                        // Runs only while the first-run preference is true. It records whether a
                        // 3840x2160 picture size and a 1440x1440 video size exist, then clears the
                        // flag.
                        if (appPreferences.getBoolean("first_get_picture_size", true)) {
                            for (int i = 0; i < supportedPictSizes.size(); i++) {
                                desiredSize = supportedPictSizes.get(i);
                                if (desiredSize.width == 3840 && desiredSize.height == 2160) {
                                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit().putBoolean("is_support_4k_record", true).apply();
                                    break;
                                }
                            }

                            for (int i = 0; video_sizes != null && i < video_sizes.size(); i++) {
                                desiredSize = video_sizes.get(i);
                                if (desiredSize.width == 1440 && desiredSize.height == 1440) {
                                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit().putBoolean("is_support_preview_square_1440", true).apply();
                                    break;
                                }
                            }
                            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit().putBoolean("first_get_picture_size", false).apply();
                        }
                        if (cameraParameters.isVideoStabilizationSupported()) {
                            cameraParameters.setVideoStabilization(true);
                        }

                        // The flattened parameter string is searched for "ois"; if it contains it,
                        // the image-stabilizer key is set to that value.
                        String value = cameraParameters.flatten();
                        if (value.contains("ois")) {
                            cameraParameters.set("image-stabilizer", "ois");
                        }

                        List<String> flash_modes = cameraParameters.getSupportedFlashModes();
                        // A broadcast tells the UI when the camera reports no flash modes.
                        if (flash_modes == null || flash_modes.size() == 0) {
                            android.support.v4.content.LocalBroadcastManager.getInstance(CameraApplication.getAppContext()).sendBroadcast(new Intent("is_not_support_flash"));
                        }

                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        String resolution_value;
                        if (glRender.isFrontCamera()) {
                            resolution_value = defaultSharedPreferences.getString(PrefKeys.frontQualityKey(), "front_camera_quality_medium");
                        } else {
                            resolution_value = defaultSharedPreferences.getString(PrefKeys.rearQualityKey(), "rear_camera_quality_medium");
                        }
                        // min_h is the screen width and max_h the screen height, so max_h/min_h is
                        // the screen's long-to-short ratio, for example 2340/1080 = 2.17. Sizes
                        // near that ratio join the 16:9 bucket.
                        int min_h = ScreenUtils.getScreenWidth();
                        int max_h = ScreenUtils.getScreenHeight();
                        List<Camera.Size> one_one_supported_preview_sizes = new ArrayList<>();
                        List<Camera.Size> four_three_supported_preview_sizes = new ArrayList<>();
                        List<Camera.Size> sixteen_nine_supported_preview_sizes = new ArrayList<>();
                        Iterator<Camera.Size> iterator;
                        Camera.Size size;
                        double ratio;
                        // Each branch sorts the picture sizes into 1:1, 4:3 and 16:9-or-screen
                        // buckets within 0.05 (4000x3000 goes to 4:3, 4000x2250 to 16:9, and other
                        // ratios are dropped). It then picks from the bucket by quality: high
                        // takes the largest, medium chooseBestSize, low the smallest. pictureSize
                        // and previewSize are fields, so an index outside 2–5 or an unmatched
                        // quality string keeps the sizes from the previous open.
                        if (glRender.isFrontCamera()) {
                            if (IndicatorState.getCurrentIndex() == 2) {
                                //前置4:3
                                iterator = supportedPictSizes.iterator();
                                while (iterator.hasNext()) {
                                    size = iterator.next();
                                    ratio = (double) size.width / (double) size.height;
                                    if (Math.abs(ratio - 1.0d) < 0.05d) {
                                        one_one_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                        four_three_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                        sixteen_nine_supported_preview_sizes.add(size);
                                    }
                                }

                                if (resolution_value.equals("front_camera_quality_high")) {
                                    pictureSize = findLargestSize(four_three_supported_preview_sizes);
                                } else if (resolution_value.equals("front_camera_quality_medium")) {
                                    pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                                } else if (resolution_value.equals("front_camera_quality_low")) {
                                    pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                                }
                                // The ratio arguments are float values widened to double, such as
                                // 4/3 as 1.3333333730697632; they fall well within
                                // chooseSizeForScreen's 0.05 tolerance.
                                previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                            } else if (IndicatorState.getCurrentIndex() == 3) {
                                // On the three listed device models, index 3 always uses the 4:3
                                // bucket, even when the 1:1 ratio is selected.
                                if ((Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MI 8"))
                                        || (Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MIX 2S"))
                                        || (Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("MI 8 SE"))) {
                                    // these models always use 4:3 here
                                    iterator = supportedPictSizes.iterator();
                                    while (iterator.hasNext()) {
                                        size = iterator.next();
                                        ratio = (double) size.width / (double) size.height;
                                        if (Math.abs(ratio - 1.0d) < 0.05d) {
                                            one_one_supported_preview_sizes.add(size);
                                        } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                            four_three_supported_preview_sizes.add(size);
                                        } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                            sixteen_nine_supported_preview_sizes.add(size);
                                        }
                                    }
                                    if (resolution_value.equals("front_camera_quality_high")) {
                                        pictureSize = findLargestSize(four_three_supported_preview_sizes);
                                    } else if (resolution_value.equals("front_camera_quality_medium")) {
                                        pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                                    } else if (resolution_value.equals("front_camera_quality_low")) {
                                        pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                                    }
                                    previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                                } else if (activity.getCameraSession().isPreviewRatio("1x1")) {
                                    //1:1
                                    iterator = supportedPictSizes.iterator();
                                    while (iterator.hasNext()) {
                                        size = iterator.next();
                                        ratio = (double) size.width / (double) size.height;
                                        if (Math.abs(ratio - 1.0d) < 0.05d) {
                                            one_one_supported_preview_sizes.add(size);
                                        } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                            four_three_supported_preview_sizes.add(size);
                                        } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                            sixteen_nine_supported_preview_sizes.add(size);
                                        }
                                    }

                                    if (resolution_value.equals("front_camera_quality_high")) {
                                        pictureSize = findLargestSize(one_one_supported_preview_sizes);
                                    } else if (resolution_value.equals("front_camera_quality_medium")) {
                                        pictureSize = chooseBestSize(one_one_supported_preview_sizes);
                                    } else if (resolution_value.equals("front_camera_quality_low")) {
                                        pictureSize = findSmallestSize(one_one_supported_preview_sizes);
                                    }
                                    previewSize = chooseSizeForScreen(preview_sizes, 1.0d);
                                } else {
                                    // 前置 4:3
                                    iterator = supportedPictSizes.iterator();
                                    while (iterator.hasNext()) {
                                        size = iterator.next();
                                        ratio = (double) size.width / (double) size.height;
                                        if (Math.abs(ratio - 1.0d) < 0.05d) {
                                            one_one_supported_preview_sizes.add(size);
                                        } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                            four_three_supported_preview_sizes.add(size);
                                        } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                            sixteen_nine_supported_preview_sizes.add(size);
                                        }
                                    }

                                    if (resolution_value.equals("front_camera_quality_high")) {
                                        pictureSize = findLargestSize(four_three_supported_preview_sizes);
                                    } else if (resolution_value.equals("front_camera_quality_medium")) {
                                        pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                                    } else if (resolution_value.equals("front_camera_quality_low")) {
                                        pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                                    }
                                    previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                                }
                            } else if (IndicatorState.getCurrentIndex() == 4) {
                                //前置 16:9
                                iterator = supportedPictSizes.iterator();
                                while (iterator.hasNext()) {
                                    size = iterator.next();
                                    ratio = (double) size.width / (double) size.height;
                                    if (Math.abs(ratio - 1.0d) < 0.05d) {
                                        one_one_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                        four_three_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                        sixteen_nine_supported_preview_sizes.add(size);
                                    }
                                }

                                if (resolution_value.equals("front_camera_quality_high")) {
                                    pictureSize = findLargestSize(sixteen_nine_supported_preview_sizes);
                                } else if (resolution_value.equals("front_camera_quality_medium")) {
                                    pictureSize = chooseBestSize(sixteen_nine_supported_preview_sizes);
                                } else if (resolution_value.equals("front_camera_quality_low")) {
                                    pictureSize = findSmallestSize(sixteen_nine_supported_preview_sizes);
                                }
                                previewSize = chooseSizeForScreen(preview_sizes, 1.7777777910232544d);
                            } else if (IndicatorState.getCurrentIndex() == 5) {
                                //前置 4:3
                                iterator = supportedPictSizes.iterator();
                                while (iterator.hasNext()) {
                                    size = iterator.next();
                                    ratio = (double) size.width / (double) size.height;
                                    if (Math.abs(ratio - 1.0d) < 0.05d) {
                                        one_one_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                        four_three_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                        sixteen_nine_supported_preview_sizes.add(size);
                                    }
                                }
                                if (resolution_value.equals("front_camera_quality_high")) {
                                    pictureSize = findLargestSize(four_three_supported_preview_sizes);
                                } else if (resolution_value.equals("front_camera_quality_medium")) {
                                    pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                                } else if (resolution_value.equals("front_camera_quality_low")) {
                                    pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                                }
                                previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                            }
                        } else if (IndicatorState.getCurrentIndex() == 2) {
                            // 后置4:3
                            iterator = supportedPictSizes.iterator();
                            while (iterator.hasNext()) {
                                size = iterator.next();
                                ratio = ((double) size.width) / ((double) size.height);
                                if (Math.abs(ratio - 1.0d) < 0.05d) {
                                    one_one_supported_preview_sizes.add(size);
                                } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                    four_three_supported_preview_sizes.add(size);
                                } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                    sixteen_nine_supported_preview_sizes.add(size);
                                }
                            }

                            if (resolution_value.equals("rear_camera_quality_high")) {
                                pictureSize = findLargestSize(four_three_supported_preview_sizes);
                            } else if (resolution_value.equals("rear_camera_quality_medium")) {
                                pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                            } else if (resolution_value.equals("rear_camera_quality_low")) {
                                pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                            }
                            previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                        } else if (IndicatorState.getCurrentIndex() == 3) {
                            if (activity.getCameraSession().isPreviewRatio("1x1")) {
                                // 后置 1:1
                                iterator = supportedPictSizes.iterator();
                                while (iterator.hasNext()) {
                                    size = iterator.next();
                                    ratio = ((double) size.width) / ((double) size.height);
                                    if (Math.abs(ratio - 1.0d) < 0.05d) {
                                        one_one_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                        four_three_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                        sixteen_nine_supported_preview_sizes.add(size);
                                    }
                                }

                                if (resolution_value.equals("rear_camera_quality_high")) {
                                    pictureSize = findLargestSize(one_one_supported_preview_sizes);
                                } else if (resolution_value.equals("rear_camera_quality_medium")) {
                                    pictureSize = chooseBestSize(one_one_supported_preview_sizes);
                                } else if (resolution_value.equals("rear_camera_quality_low")) {
                                    pictureSize = findSmallestSize(one_one_supported_preview_sizes);
                                }
                                previewSize = chooseSizeForScreen(preview_sizes, 1.0d);
                            } else {
                                // 后置 4:3
                                iterator = supportedPictSizes.iterator();
                                while (iterator.hasNext()) {
                                    size = iterator.next();
                                    ratio = ((double) size.width) / ((double) size.height);
                                    if (Math.abs(ratio - 1.0d) < 0.05d) {
                                        one_one_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                        four_three_supported_preview_sizes.add(size);
                                    } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                        sixteen_nine_supported_preview_sizes.add(size);
                                    }
                                }

                                if (resolution_value.equals("rear_camera_quality_high")) {
                                    pictureSize = findLargestSize(four_three_supported_preview_sizes);
                                } else if (resolution_value.equals("rear_camera_quality_medium")) {
                                    pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                                } else if (resolution_value.equals("rear_camera_quality_low")) {
                                    pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                                }
                                previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                            }
                        } else if (IndicatorState.getCurrentIndex() == 4) {
                            // 后置 16:9
                            iterator = supportedPictSizes.iterator();
                            while (iterator.hasNext()) {
                                size = iterator.next();
                                ratio = ((double) size.width) / ((double) size.height);
                                if (Math.abs(ratio - 1.0d) < 0.05d) {
                                    one_one_supported_preview_sizes.add(size);
                                } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                    four_three_supported_preview_sizes.add(size);
                                } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                    sixteen_nine_supported_preview_sizes.add(size);
                                }
                            }

                            if (resolution_value.equals("rear_camera_quality_high")) {
                                pictureSize = findLargestSize(sixteen_nine_supported_preview_sizes);
                            } else if (resolution_value.equals("rear_camera_quality_medium")) {
                                pictureSize = chooseBestSize(sixteen_nine_supported_preview_sizes);
                            } else if (resolution_value.equals("rear_camera_quality_low")) {
                                pictureSize = findSmallestSize(sixteen_nine_supported_preview_sizes);
                            }
                            previewSize = chooseSizeForScreen(preview_sizes, 1.7777777910232544d);
                        } else if (IndicatorState.getCurrentIndex() == 5) {
                            // 后置 4:3
                            iterator = supportedPictSizes.iterator();
                            while (iterator.hasNext()) {
                                size = iterator.next();
                                ratio = ((double) size.width) / ((double) size.height);
                                if (Math.abs(ratio - 1.0d) < 0.05d) {
                                    one_one_supported_preview_sizes.add(size);
                                } else if (Math.abs(ratio - 1.3333333333333333d) < 0.05d) {
                                    four_three_supported_preview_sizes.add(size);
                                } else if (Math.abs(ratio - (((double) max_h) / ((double) min_h))) < 0.05d || Math.abs(ratio - 1.7777777777777777d) < 0.05d) {
                                    sixteen_nine_supported_preview_sizes.add(size);
                                }
                            }

                            if (resolution_value.equals("rear_camera_quality_high")) {
                                pictureSize = findLargestSize(four_three_supported_preview_sizes);
                            } else if (resolution_value.equals("rear_camera_quality_medium")) {
                                pictureSize = chooseBestSize(four_three_supported_preview_sizes);
                            } else if (resolution_value.equals("rear_camera_quality_low")) {
                                pictureSize = findSmallestSize(four_three_supported_preview_sizes);
                            }
                            previewSize = chooseSizeForScreen(preview_sizes, 1.3333333730697632d);
                        }
                        // In video mode the preview ratio follows the video size preference,
                        // overriding the preview chosen above. The default depends on total memory
                        // from CameraApplication: VGA at or below 1024, HD above that for the
                        // front camera, and HD up to 2048 then FHD for the rear camera.
                        if (activity.isVideoMode()) {
                            String key;
                            int video_quality_width;
                            int video_quality_height;
                            boolean isFrontCamera = glRender.isFrontCamera();
                            if (isFrontCamera) {
                                if (CameraApplication.getTotalMemory() <= 1024) {
                                    key = appPreferences.getString(PrefKeys.getFrontVideoSizeKey(), "video_size_vga");
                                } else {
                                    key = appPreferences.getString(PrefKeys.getFrontVideoSizeKey(), "video_size_hd");
                                }
                            } else {
                                long ram = CameraApplication.getTotalMemory();
                                if (ram <= 1024) {
                                    key = appPreferences.getString(PrefKeys.getBackVideoSizeKey(), "video_size_vga");
                                } else if (ram > 1024 && ram <= 2048) {
                                    key = appPreferences.getString(PrefKeys.getBackVideoSizeKey(), "video_size_hd");
                                } else {
                                    key = appPreferences.getString(PrefKeys.getBackVideoSizeKey(), "video_size_fhd");
                                }
                            }
                            // VGA (640x480) is the starting value, and it stays in place for
                            // "video_size_vga", for unknown keys and for UHD on the front camera.
                            video_quality_width = 640;
                            video_quality_height = 480;
                            if (key != null) {
                                switch (key) {
                                    case "video_size_uhd":
                                        // UHD is only taken for the rear camera
                                        if (!isFrontCamera) {
                                            video_quality_width = 3840;
                                            video_quality_height = 2160;
                                        }
                                        break;
                                    case "video_size_fhd":
                                        video_quality_width = 1920;
                                        video_quality_height = 1080;
                                        break;
                                    case "video_size_hd":
                                        video_quality_width = 1280;
                                        video_quality_height = 720;
                                        break;
                                    case "video_size_1_1":
                                        video_quality_width = 1440;
                                        video_quality_height = 1440;
                                        break;
                                    case "video_size_vga":
                                        break;
                                }
                            }
                            // The wanted preview ratio is width over height, for example 1920/1080
                            // = 1.778 for FHD or 1.0 for the square size.
                            previewRatio = video_quality_width / (float) video_quality_height;
                            previewSize = chooseSizeForScreen(preview_sizes, previewRatio);
                        }

                        // A null picture size falls back to the largest supported one, and a null
                        // preview size to the preview size nearest the picture's ratio.
                        if (pictureSize == null) {
                            pictureSize = findLargestSize(supportedPictSizes);
                        }
                        if (previewSize == null) {
                            previewSize = pickSizeByRatio(preview_sizes, (double) pictureSize.width / pictureSize.height);
                        }
                        // The chosen sizes are copied into the fields used for buffer sizing and
                        // notifyPreviewSize, and into the static picture dimensions.
                        this.previewWidth = previewSize.width;
                        previewHeight = previewSize.height;
                        pictureHeight = pictureSize.height;
                        pictureWidth = pictureSize.width;

                        cameraParameters.setPreviewSize(this.previewWidth, previewHeight);
                        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                        CameraSession cameraSession;
                        // Buffer bytes are width x height x bits-per-pixel / 8; a 1440x1080
                        // preview in NV21 at 12 bits gives 2,332,800 bytes. The shared buffer is
                        // reallocated only when that size changes.
                        int preview_buffer_size = (previewHeight * this.previewWidth) *
                                ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat()) / 8;
                        if (previewBuffer == null || previewBuffer.length != preview_buffer_size) {
                            previewBuffer = new byte[preview_buffer_size];
                        }
                        frameBuffers[0].allocate(preview_buffer_size);
                        frameBuffers[1].allocate(preview_buffer_size);
                        camera.addCallbackBuffer(previewBuffer);
                        try {
                            // A rejected parameter set is dropped silently, and previewReady is
                            // still set afterwards.
                            camera.setParameters(cameraParameters);

                        } catch (RuntimeException e) {
                        }
                        previewReady = true;
                        if (activity != null) {
                            cameraSession = activity.getCameraSession();
                            // The session reloads settings and controls for the new camera, and a
                            // broadcast asks for the HDR state to be updated.
                            cameraSession.refreshCameraSettings();
                            cameraSession.refreshCameraControls();
                            android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_hdr_state"));
                        }
                    } catch (RuntimeException | OutOfMemoryError e) {
                    }
                }
            }
        }
    }

    /**
     * Takes the midpoint between the largest height and the height from pickSizeNearScreen, stored
     * in sixteenNineRatio, and prefers sizes at or above both that midpoint and the target height
     * from PremiumChecker. With heights 3000, 2448, 1836 and 1080 and a target of 1080, the near
     * height is 1080 and the midpoint 2040; the candidates are 3000 and 2448, and 2448 is chosen
     * as closest. An empty list gives null.
     */
    public Camera.Size chooseBestSize(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }
        int desiredSize = PremiumChecker.getTargetHeight();
        Camera.Size bestSize = pickSizeNearScreen(sizes);
        int sixteenNineRatio = (findLargestSize(sizes).height + bestSize.height) / 2;
        List<Camera.Size> select_sizes = new ArrayList<>();

        for (int i=0;i<sizes.size();i++) {
            Camera.Size size = sizes.get(i);
            if (size.height >= sixteenNineRatio && size.height >= desiredSize) {
                select_sizes.add(size);
            }
        }
        // At least two candidates above the midpoint are needed; a single one is ignored and the
        // search below the midpoint runs instead.
        if (select_sizes.size() > 1) {
            bestSize = select_sizes.get(0);
            for (int i=1;i<select_sizes.size();i++) {
                Camera.Size size = select_sizes.get(i);
                if (Math.abs(size.height - sixteenNineRatio) < Math.abs(bestSize.height - sixteenNineRatio)) {
                    bestSize = size;
                }
            }
            // On this one model, a 3840x2160 result is swapped for the first candidate whose
            // height and width both differ from it; if no such candidate exists, the 3840x2160
            // size stays.
            if (Build.MODEL.equals("MI MAX") && Build.MANUFACTURER.equals("Xiaomi")) {
                if (bestSize.height == 2160 && bestSize.width == 3840) {
                    for (int i=0;i<select_sizes.size();i++) {
                        Camera.Size size = select_sizes.get(i);
                        if (size.height != 2160 && size.width != 3840) {
                            return size;
                        }
                    }
                }
            }
        } else {
            select_sizes = new ArrayList<>();
            for (int i=0;i<sizes.size();i++) {
                Camera.Size size = sizes.get(i);
                if (size.height <= sixteenNineRatio && size.height >= desiredSize) {
                    select_sizes.add(size);
                }
            }
            if (select_sizes.size() > 0) {
                bestSize = select_sizes.get(0);
                for (int i=1;i<select_sizes.size();i++) {
                    Camera.Size size = select_sizes.get(i);
                    if (Math.abs(sixteenNineRatio - size.height) < Math.abs(sixteenNineRatio - bestSize.height)) {
                        bestSize = size;
                    }
                }
            }
        }
        return bestSize;
    }

    /**
     * Restricts the list to sizes within 0.05 of the aspect ratio and lets chooseBestSize pick.
     * With no match it returns the first size of the full list, so an empty list throws.
     */
    public PreviewSize choosePreviewSize(List<Camera.Size> sizes, double aspectRatio) {
        List<Camera.Size> will_select_sizes = new ArrayList<>();
        for (int i=0;i<sizes.size();i++) {
            Camera.Size size = sizes.get(i);
            double ratio = (double)size.width / (double)size.height;
            if (Math.abs(ratio - aspectRatio) < 0.05) {
                will_select_sizes.add(size);
            }
        }
        Camera.Size bestSize = chooseBestSize(will_select_sizes);
        if (bestSize != null) {
            return new PreviewSize(bestSize.width, bestSize.height);
        } else {
            return new PreviewSize(sizes.get(0).width, sizes.get(0).height);
        }
    }

    /**
     * The listener receives height first and then width.
     */
    public void notifyPreviewSize() {
        if (previewSizeListener != null) {
            previewSizeListener.onPreviewSize(previewHeight, previewWidth);
        }
    }

    /**
     * Starts from the first size even if it is below the target height. A later size replaces it
     * only when that size is at or above the target and closer to it, so the first size is kept
     * unless such a size exists.
     */
    public Camera.Size pickSizeNearScreen(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }

        int BEST_HEIGHT = PremiumChecker.getTargetHeight();
        Camera.Size mCameraSupportBestMatch = sizes.get(0);

        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size currentSize = sizes.get(i);
            if (Math.abs(currentSize.height - BEST_HEIGHT) < Math.abs(mCameraSupportBestMatch.height - BEST_HEIGHT) && currentSize.height >= BEST_HEIGHT) {
                mCameraSupportBestMatch = currentSize;
            }
        }
        return mCameraSupportBestMatch;
    }

    /**
     * Needs an open camera. Unlike setColorEffect, it writes nothing when the driver reports no
     * current scene mode.
     */
    public ModeChoice setSceneMode(String value) {
        String default_value = getDefaultSceneMode();

        Camera.Parameters params = camera.getParameters();
        ModeChoice choice = chooseMode(params.getSupportedSceneModes(), value, default_value);
        if (choice != null) {
            String actual_value = params.getSceneMode();
            if (actual_value != null && !actual_value.equals(choice.selected)) {
                params.setSceneMode(choice.selected);
                camera.setParameters(params);
            }
        }
        return choice;
    }

    public ModeChoice setWhiteBalance(String value) {
        String default_value = getDefaultWhiteBalance();

        Camera.Parameters params = camera.getParameters();
        List<String> supported_values = params.getSupportedWhiteBalance();
        if (supported_values != null) {
            // Every "manual" entry is removed from the driver's list before the choice is made.
            while (supported_values.contains("manual")) {
                supported_values.remove("manual");
            }
        }
        ModeChoice choice = chooseMode(supported_values, value, default_value);
        if (choice != null) {
            String actual_white_balance = params.getWhiteBalance();
            if (!actual_white_balance.equals(choice.selected)) {
                params.setWhiteBalance(choice.selected);
                camera.setParameters(params);
            }
        }
        return choice;
    }

    /**
     * Returns true only when the value differed and the write succeeded; an unchanged value
     * returns false. No range check happens here, so callers such as prepareCapture clamp to the
     * driver's min and max first.
     */
    public boolean setExposureCompensation(int new_exposure) {
        try {
            if (camera == null) {
                return false;
            }
            Camera.Parameters params = camera.getParameters();
            int current = params.getExposureCompensation();

            if (new_exposure == current) {
                return false;
            }
            params.setExposureCompensation(new_exposure);
            try {
                camera.setParameters(params);
                return true;
            } catch (RuntimeException e) {
            }
        } catch (RuntimeException e) {
        }
        return false;
    }

    /**
     * Copies each area and applies focus areas, plus metering areas where supported, only in auto,
     * macro or continuous modes, returning whether that write succeeded. Otherwise it sets
     * metering areas alone when supported; that path returns false whether or not the write
     * succeeds. It needs an open camera.
     */
    public boolean setFocusAreas(List<Camera.Area> new_areas) {
        List<Camera.Area> areas = new ArrayList<>();
        for (Camera.Area ar : new_areas) {
            Camera.Area area = new Camera.Area(ar.rect, ar.weight);
            areas.add(area);
        }
        Camera.Parameters parameters = camera.getParameters();
        String focus_mode = parameters.getFocusMode();


        if (parameters.getMaxNumFocusAreas() != 0 &&
                focus_mode != null && (focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO) ||
                focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
            parameters.setFocusAreas(areas);

            if (parameters.getMaxNumMeteringAreas() != 0) {
                parameters.setMeteringAreas(areas);
            }
            try {
                camera.setParameters(parameters);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (parameters.getMaxNumMeteringAreas() != 0) {
            parameters.setMeteringAreas(areas);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Last index applied by setZoom; releasing or reopening the camera does not reset it.
     */
    public int getZoomLevel() {
        return zoomLevel;
    }
}
