/*
 * Drives the camera screen under Robolectric the way a user would. Each test starts it through
 * CameraTestSupport, which registers a back camera as id 0 and a front one as id 1. The tests then
 * click views, dispatch touches or call the activity directly, and check the device camera the
 * engine holds, the preferences and the views. The main looper is idled after most steps because
 * the screen posts much of its work to it. answerPermissions covers the permission path and pinch
 * builds two-finger gestures.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.PERMISSIONS;
import static com.camera.function.main.ui.CameraTestSupport.camera;
import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;

import com.camera.function.main.indicator.IndicatorState;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

    @Test
    public void previewOpensTheBackCameraAndTheControlsReachIt() {
        // startCamera grants the permissions beforehand, so the back camera opens without a
        // request.
        CameraPreviewActivity activity = startCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.getCameraController().isFrontCamera());

        ImageButton flash = activity.findViewById(R.id.ib_flash);
        // The flash starts off. Each click moves one step through auto, on, torch and back to off,
        // and the button picture follows, so the fourth click returns to the starting state.
        assertEquals(R.drawable.camera_btn_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF};
        int[] pictures = {R.drawable.camera_btn_flash_auto, R.drawable.camera_btn_flash_on, R.drawable.camera_btn_flash_torch, R.drawable.camera_btn_flash_off};
        for (int i = 0; i < modes.length; i++) {
            flash.performClick();
            // The mode is read from the camera the engine holds, so this checks that the click
            // reached the device parameters and not only the icon.
            assertEquals(modes[i], camera(activity).getParameters().getFlashMode());
            assertEquals(pictures[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
        }

        // Switching must open id 1, the front camera registered by addCameras.
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.getCameraController().isFrontCamera());
    }

    @Test
    public void aCameraListingNoVideoSizesStillGetsAWorkingPreview() {
        // the user opens the camera on a phone whose camera lists no video sizes
        CameraPreviewActivity activity = startCamera();
        // JpegCamera is not installed here, so Robolectric's plain camera lists no video sizes,
        // and the size choice has to do without them.
        Camera.Parameters params = camera(activity).getParameters();
        assertNull(params.getSupportedVideoSizes());
        assertTrue(activity.getEngine().isPreviewReady());
        // The chosen picture size must be one the camera lists, and the first-run flag must have
        // been turned off.
        assertTrue(params.getSupportedPictureSizes().contains(params.getPictureSize()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_get_picture_size", true));
    }

    /** The screen as a new user first sees it: it asks for its permissions; the answer comes while it is paused. */
    private static CameraPreviewActivity answerPermissions(int answer) {
        CameraTestSupport.addCameras();
        // Denying first makes the screen find the permissions missing and ask for them during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        CameraPreviewActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Pausing before the answer arrives matches a permission dialog covering the screen.
        controller.pause();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow as well keeps any later permission check by the screen in
            // step with the answer delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, answer);
        // The answer is delivered directly, with the request's own code and names and one result
        // per permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * With permissions refused, no camera is opened, yet the shutter button is shown. A control
     * that needs the camera must not close the screen when there is none.
     */
    @Test
    public void refusedPermissionsShowTheScreenWithoutAPreview() {
        CameraPreviewActivity activity = answerPermissions(PackageManager.PERMISSION_DENIED);
        assertNull(camera(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tpb).getVisibility());
        activity.findViewById(R.id.ib_flash).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenTheCameraPreview() {
        CameraPreviewActivity activity = answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertNotNull(camera(activity));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void indicatorTabsSetTheAspectRatio() {
        CameraPreviewActivity activity = startCamera();
        // The screen starts on the 4x3 ratio.
        assertEquals("4x3", activity.getPreviewRatio());
        activity.findViewById(R.id.square).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, IndicatorState.getCurrentIndex());
        assertEquals("1x1", activity.getPreviewRatio());
        activity.findViewById(R.id.fullscreen).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fs", activity.getPreviewRatio());
    }

    @Test
    public void pinchZoomsAndATapFocusesThere() {
        CameraPreviewActivity activity = startCamera();
        View preview = activity.findViewById(R.id.gl_root_view);
        Camera.Parameters params = camera(activity).getParameters();
        // The shadow's parameters start without zoom, so these keys make the camera report zoom up
        // to 30 and one focus area, giving the pinch and the tap something to change.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        shadowOf(params).setMaxNumFocusAreas(1);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera(activity).setParameters(params);

        // Spreads the fingers from 180 to 310 pixels, and any zoom above 0 passes.
        pinch(preview, 180, 310);
        assertTrue(camera(activity).getParameters().getZoom() > 0);

        // a tap after the pinch focuses there
        preview.dispatchTouchEvent(CameraTestSupport.event(MotionEvent.ACTION_DOWN, 100, 150));
        preview.dispatchTouchEvent(CameraTestSupport.event(MotionEvent.ACTION_UP, 100, 150));
        // The tap must both start an auto-focus and set exactly the one focus area the camera
        // allows.
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        assertEquals(1, camera(activity).getParameters().getFocusAreas().size());
    }

    @Test
    @Config(shadows = CameraTestSupport.JpegCamera.class)
    public void timerTakesThePhotoWhenItRunsOut() throws Exception {
        CameraPreviewActivity activity = startCamera();
        // The timer preference holds seconds as a string. With "3", the shutter starts a countdown
        // instead of shooting.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PrefKeys.getTimerKey(), "3").apply();
        activity.onShutter();
        assertTrue(activity.isTimerRunning());
        assertTrue(activity.getTimerEndMillis() > System.currentTimeMillis());
        // Advancing the looper clock by the full 3 seconds lets the countdown finish and fire the
        // shot.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isTimerRunning());
        // Saving runs off the main thread, so settle waits for it to post the review screen's
        // start.
        CaptureJobsTest.settle();
        File photo = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));
        assertEquals("s9 camera", photo.getParentFile().getName());
        // The saved photo keeps the camera's picture size, and JpegCamera delivers a JPEG of
        // exactly that width.
        assertEquals(camera(activity).getParameters().getPictureSize().width, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void turningThePhoneTurnsTheControlsAndASideSwipeMovesToTheNextMode() {
        CameraPreviewActivity activity = startCamera();
        // The listener is read from a private field so that a sensor reading can be fed in
        // directly.
        OrientationEventListener sensor = ReflectionHelpers.getField(activity, "orientationListener");
        // The test expects 85 degrees to be handled as 90: stored as 90, and the buttons turned to
        // -90, which (r + 360) % 360 normalises to 270.
        sensor.onOrientationChanged(85);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(270f, (activity.findViewById(R.id.ib_flash).getRotation() + 360) % 360, 0.5f);
        assertEquals(90, PreferenceManager.getDefaultSharedPreferences(activity).getInt("camera_orientation", 0));

        View preview = activity.findViewById(R.id.gl_root_view);
        // A 100-pixel move to the left with 5 pixels of vertical drift is a side swipe. From the
        // default 4x3 tab it must land on the square tab, index 3.
        preview.dispatchTouchEvent(CameraTestSupport.event(MotionEvent.ACTION_DOWN, 200, 200));
        preview.dispatchTouchEvent(CameraTestSupport.event(MotionEvent.ACTION_MOVE, 100, 205));
        preview.dispatchTouchEvent(CameraTestSupport.event(MotionEvent.ACTION_UP, 100, 205));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, IndicatorState.getCurrentIndex());
        assertEquals("1x1", activity.getPreviewRatio());
    }

    /** Two fingers moving apart from a span of `from` to `to` pixels. */
    static void pinch(View view, float from, float to) {
        // Both fingers stay on the horizontal centre line, symmetric about the view's centre, so
        // only their span changes.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        long t = 0;
        // The first finger goes down alone, at the left end of the starting span.
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
        for (int step = 0; step <= 10; step++) {
            // The span grows linearly. From 180 to 310 it grows by 13 pixels a step and reaches
            // 310 at step 10.
            float span = from + (to - from) * step / 10f;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - span / 2;
            coords[0].y = cy;
            coords[1].x = cx + span / 2;
            coords[1].y = cy;
            // Step 0 puts the second finger down, with pointer index 1 in the action's index bits
            // as MotionEvent expects for a non-primary pointer. Later steps are moves of both
            // pointers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Event times advance 20 ms per step, so the moves arrive as a timed sequence.
            t += 20;
            view.dispatchTouchEvent(MotionEvent.obtain(0, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
