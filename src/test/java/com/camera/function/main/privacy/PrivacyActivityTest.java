/*
 * Checks the privacy gate on first and later launches. On a fresh install the screen waits until
 * its start button reads START, and a tap then opens the camera and closes the gate. Every launch
 * after that skips the gate at once and goes straight to the camera.
 */
package com.camera.function.main.privacy;

import static com.facebook.adx.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.galaxys.camera4k.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /** The SDK keeps its config in a singleton that outlives a test: start from a fresh install. */
    @Before
    public void setUp() {
        com.facebook.adx.AdTestSupport.reset();
    }

    @Test
    public void firstRunShowsStartThenTheCameraAndLaterRunsGoStraightThere() throws Exception {
        final PrivacyActivity first = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        final Button start = (Button) first.findViewById(R.id.privacy_start);
        // waitFor polls until the button's label becomes START, which shows the first-run screen
        // is ready to be accepted.
        waitFor(() -> "START".contentEquals(start.getText()));
        assertTrue(!first.isFinishing());

        start.performClick();
        assertTrue(first.isFinishing());
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test sees what the first one stored, so it finishes during
        // setup and starts the camera with no tap.
        PrivacyActivity second = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
