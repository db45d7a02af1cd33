/*
 * Sets up a device for the camera screen tests. addCameras registers a back camera (id 0,
 * orientation 90) and a front one (id 1, orientation 270), grants the permissions and resets
 * app-wide flags, and startCamera builds the screen on top of that. addCameras must run before the
 * screen is built, because the screen looks for cameras and permissions as it starts. The other
 * helpers read what the screen holds or draws, or make synthetic input. JpegCamera replaces
 * Robolectric's camera when a test needs size lists and real JPEG bytes.
 */
package com.camera.function.main.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galaxys.camera4k.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** Test support: a phone with a back and a front camera, and the camera screen started on it. */
public class CameraTestSupport {
    /**
     * These are the three permissions the screen requests, and answerPermissions expects them in
     * this order.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Also grants the screen's permissions, and clears the app-wide capture state that a test ending
     * mid-capture leaves, as a new process would.
     */
    public static void addCameras() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // These static flags outlive any one screen, so without this reset they would carry into
        // the next test.
        CameraApplication.isCaptureInProgress = CameraApplication.isTimerRunning = false;
        // Both are reset to 0 for the same reason.
        CameraPreviewActivity.focusLeft = CameraPreviewActivity.focusRight = 0;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    public static CameraPreviewActivity startCamera() {
        addCameras();
        // setup runs create, start and resume, and idling then runs the work the screen posted
        // while starting.
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The device camera the engine holds open. */
    public static Camera camera(CameraPreviewActivity activity) {
        // Reads the engine's private field. It is null when no camera is open, which the
        // refused-permission test relies on.
        return ReflectionHelpers.getField(activity.getEngine(), "camera");
    }

    /**
     * A camera that lists its sizes as a phone's does (pictures largest first, video sizes), and
     * whose shots deliver a JPEG of its picture size, green on the left half and blue on the right
     * (Robolectric's own lists no video sizes and delivers no bytes).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // The lists are added only while the parameters carry no video sizes, so once present
            // they are left as they are.
            if (parameters.get("video-size-values") == null) {
                // Sizes are listed largest first. The photo tests expect 1600x1200 as the high
                // choice and 320x240 as the low one.
                parameters.set("picture-size-values", "1600x1200,1280x960,800x600,640x480,320x240");
                parameters.set("video-size-values", "1280x720,640x480");
            }
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Reading through real goes through this shadow's getParameters, so the size is the
            // one the screen picked.
            Camera.Size size = real.getParameters().getPictureSize();
            // Only the JPEG callback is called, synchronously. The shutter and raw callbacks are
            // ignored.
            jpeg.onPictureTaken(greenBlueJpeg(size.width, size.height), real);
        }
    }

    /** A JPEG of that size, green on the left half and blue on the right. */
    public static byte[] greenBlueJpeg(int width, int height) {
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        Canvas canvas = new Canvas(shot);
        // Clipping limits the blue fill to the right half: for width 320, only columns 160 to 319
        // are painted.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps both colours strong enough for the tests' checks of a channel above
        // 200.
        shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both 0, and the last argument is the meta state.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** The view of that type that the camera session added over the preview. */
    public static <T extends View> T overPreview(CameraPreviewActivity activity, Class<T> type) {
        ViewGroup preview = activity.findViewById(R.id.preview);
        // Only direct children of the preview are searched. The first match wins, and the result
        // is null if there is none.
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (type.isInstance(preview.getChildAt(i))) {
                return type.cast(preview.getChildAt(i));
            }
        }
        return null;
    }

    /** A touch where the user sees the point (x, y) of the view, sent through the window. */
    public static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Sending through the root view lets whatever lies on top at that point receive the touch
        // first.
        view.getRootView().dispatchTouchEvent(event(action, at[0] + x, at[1] + y));
    }

    /** What the view draws. */
    public static Bitmap drawn(View view) {
        // The bitmap is sized to the view, so the view must already be laid out with a nonzero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour that the view draws at (x, y). */
    public static int pixel(View view, float x, float y) {
        // The coordinates are truncated to whole pixels.
        return drawn(view).getPixel((int) x, (int) y);
    }
}
