/*
 * Verifies the floating shutter button, which is turned on by a preference before the activity is
 * built. It is drawn at its own position, a tap without movement takes a photo that opens
 * ShowPictureActivity, and a drag moves it without capturing. Pausing the activity then stores the
 * new position under float_button_position_x and float_button_position_y.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.pixel;
import static com.camera.function.main.ui.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestSupport.JpegCamera.class)
public class FloatingCameraButtonTest {

    @Test
    public void shownWhenEnabledItTakesAPhotoOnTapAndStaysWhereItIsDragged() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The flag is written before buildActivity because the screen reads it during setup;
        // setting it later would leave the button hidden.
        prefs.edit().putBoolean(PrefKeys.getFloatingButtonKey(), true).apply();
        CameraTestSupport.addCameras();
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        CameraPreviewActivity activity = controller.get();
        CaptureJobsTest.settle();
        FloatingCameraButton button = activity.findViewById(R.id.floating_camera_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        float x = button.getFloatButtonPositionX();
        float y = button.getFloatButtonPositionY();
        // A non-transparent pixel at the button's reported position proves it is drawn there and
        // not only marked VISIBLE.
        assertTrue(Color.alpha(pixel(button, x, y)) > 0);

        touch(button, MotionEvent.ACTION_DOWN, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
        CaptureJobsTest.settle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), review.getComponent().getClassName());

        touch(button, MotionEvent.ACTION_DOWN, x, y);
        touch(button, MotionEvent.ACTION_MOVE, x + 80, y - 120);
        touch(button, MotionEvent.ACTION_UP, x + 80, y - 120);
        CaptureJobsTest.settle();
        // After a move of 80 right and 120 up, no activity was queued, so a drag is not taken as a
        // tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Color.alpha(pixel(button, x + 80, y - 120)) > 0);
        // The old spot is fully transparent, so the button moved and was not drawn twice.
        assertEquals(0, Color.alpha(pixel(button, x, y)));

        // Pausing stores the position; the floats are compared with a tolerance of 0.01.
        controller.pause();
        assertEquals(x + 80, prefs.getFloat("float_button_position_x", 0), 0.01);
        assertEquals(y - 120, prefs.getFloat("float_button_position_y", 0), 0.01);
    }
}
