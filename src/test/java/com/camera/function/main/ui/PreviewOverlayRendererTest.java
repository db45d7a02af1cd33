/*
 * Renders the CanvasView above the preview into a bitmap and looks for colours inside small boxes.
 * It checks a 3x3 grid line at one third of the width, a level ring 25 dp right of the centre that
 * is LEVEL_BLUE when held level and white when tilted, and the timer digits above the centre,
 * faint before the shutter and in the primary colour while counting. It also checks a focus circle
 * at a tap, white until autofocus succeeds and then focus_success green, where a second tap inside
 * it starts a capture. Grid, level and timer come from preferences written before startCamera, and
 * tilt comes from the shadow SensorManager.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.camera;
import static com.camera.function.main.ui.CameraTestSupport.drawn;
import static com.camera.function.main.ui.CameraTestSupport.overPreview;
import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static com.camera.function.main.ui.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreviewOverlayRendererTest {
    /**
     * RGB only, with no alpha byte; shows compares the colour channels alone and requires only
     * that alpha is above zero.
     */
    private static final int LEVEL_BLUE = 0x1996ff;

    /** Whether some pixel in the box shows the colour (antialiased edges allowed). */
    static boolean shows(Bitmap bitmap, int rgb, int left, int top, int right, int bottom) {
        // The box is clipped to the bitmap, with right and bottom exclusive. A pixel matches when
        // each channel is within 23 of the target: for LEVEL_BLUE's red of 0x19 (25), red values
        // from 2 to 48 pass.
        for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), right); x++) {
            for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), bottom); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 0 && Math.abs(Color.red(p) - Color.red(rgb)) < 24
                        && Math.abs(Color.green(p) - Color.green(rgb)) < 24 && Math.abs(Color.blue(p) - Color.blue(rgb)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheGridTheLevelAndTheTimerDigitsThatCountDownOnTheShutter() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts so the screen finds it when it
        // registers for tilt events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PrefKeys.getGridKey(), "preference_grid_3x3").putBoolean(PrefKeys.getLevelKey(), true)
                .putString(PrefKeys.getTimerKey(), "3").apply();
        CameraPreviewActivity activity = startCamera();
        View overlay = overPreview(activity, CanvasView.class);
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        // Density rounded to a whole number, so offsets like 25*dp are approximate pixels and the
        // boxes carry a few pixels of slack.
        int dp = Math.round(activity.getResources().getDisplayMetrics().density);
        int primary = activity.getResources().getColor(R.color.primary_color);

        Bitmap shown = drawn(overlay);
        // A white pixel within three columns of w/3 shows a grid line, and none near w/2 shows
        // that the grid is 3x3 and not halves.
        assertTrue(shows(shown, Color.WHITE, w / 3 - 1, 0, w / 3 + 2, 10));
        assertFalse(shows(shown, Color.WHITE, w / 2 - 10, 0, w / 2 + 10, 10));
        // held level: the level ring is blue
        assertTrue(shows(shown, LEVEL_BLUE, w / 2 + 25 * dp - 2, h / 2 - 2, w / 2 + 25 * dp + 3, h / 2 + 3));
        // the chosen delay, faint, above the centre
        int digitsTop = h / 2 - 95 * dp;
        // The digits box runs from 95 dp to 50 dp above the centre, less 2 px, which keeps the
        // ring row out of it.
        int digitsBottom = h / 2 - 50 * dp - 2;
        assertTrue(shows(shown, LEVEL_BLUE, w / 2 - 30 * dp, digitsTop, w / 2 + 30 * dp, digitsBottom));
        // Before the shutter, the digits are drawn faintly and never in the primary colour.
        assertFalse(shows(shown, primary, w / 2 - 30 * dp, digitsTop, w / 2 + 30 * dp, digitsBottom));

        // Gravity of (0, -3.4, 9.2) has a y part well away from zero, which counts as tilted; it
        // is sent before onShutter so the next drawing shows both changes.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, -3.4f, 9.2f}).build());
        activity.onShutter();
        shown = drawn(overlay);
        // tilted phone: the ring turns white; the running timer counts in the primary colour
        assertTrue(shows(shown, Color.WHITE, w / 2 + 25 * dp - 2, h / 2 - 2, w / 2 + 25 * dp + 3, h / 2 + 3));
        assertFalse(shows(shown, LEVEL_BLUE, w / 2 + 25 * dp - 2, h / 2 - 2, w / 2 + 25 * dp + 3, h / 2 + 3));
        assertTrue(shows(shown, primary, w / 2 - 30 * dp, digitsTop, w / 2 + 30 * dp, digitsBottom));
    }

    @Test
    public void tapShowsAFocusCircleThatTurnsGreenOnFocusAndATapInsideItTakesThePhoto() throws Exception {
        CameraPreviewActivity activity = startCamera();
        View overlay = overPreview(activity, CanvasView.class);
        View preview = activity.findViewById(R.id.gl_root_view);
        int green = activity.getResources().getColor(R.color.focus_success);
        // A tap at a quarter of the width and three quarters of the height is away from the
        // centre, where the ring and digits are drawn.
        int x = overlay.getWidth() / 4;
        int y = overlay.getHeight() * 3 / 4;

        touch(preview, MotionEvent.ACTION_DOWN, x, y);
        touch(preview, MotionEvent.ACTION_UP, x, y);
        Thread.sleep(5); // the circle grows from the wall-clock time of the tap
        Bitmap shown = drawn(overlay);
        // The circle is searched in a 120 px square around the tap.
        assertTrue(shows(shown, Color.WHITE, x - 60, y - 60, x + 60, y + 60));
        assertFalse(shows(shown, green, x - 60, y - 60, x + 60, y + 60));
        // The first tap only focuses; no capture starts until the circle has turned green.
        assertFalse(activity.isCapturing());

        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        shown = drawn(overlay);
        assertTrue(shows(shown, green, x - 60, y - 60, x + 60, y + 60));

        touch(preview, MotionEvent.ACTION_DOWN, x, y);
        touch(preview, MotionEvent.ACTION_UP, x, y);
        assertTrue(activity.isCapturing());
        // the shutter area is cleared 3.1 s after the focus
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // focusRight is static on the activity, and its value of 0 after four seconds of looper
        // time shows the area was cleared.
        assertEquals(0f, CameraPreviewActivity.focusRight, 0f);
    }
}
