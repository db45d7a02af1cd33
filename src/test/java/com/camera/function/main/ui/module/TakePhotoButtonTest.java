/*
 * Checks the shutter's gestures on a started camera. A sideways drag on it zooms and takes no
 * photo. In video mode, holding it records until release and no JPEG is left in the save folder.
 */
package com.camera.function.main.ui.module;

import static com.camera.function.main.ui.CameraTestSupport.camera;
import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static com.camera.function.main.ui.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.TextView;

import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.CameraDirectory;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoButtonTest {

    @Test
    public void slidingTheShutterZoomsAndHoldingItInVideoModeRecordsUntilRelease() {
        CameraPreviewActivity activity = startCamera();
        Camera.Parameters params = camera(activity).getParameters();
        // Declaring zoom support with a maximum of 30 gives the drag something to change; without
        // these parameters getZoom stays 0.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        camera(activity).setParameters(params);
        TakePhotoButton shutter = activity.findViewById(R.id.tpb);
        // Touches start from the button's centre.
        float x = shutter.getWidth() / 2f;
        float y = shutter.getHeight() / 2f;

        touch(shutter, MotionEvent.ACTION_DOWN, x, y);
        // Two 40 px steps to the right, then a release at x + 80, make a drag rather than a tap.
        touch(shutter, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(shutter, MotionEvent.ACTION_MOVE, x + 80, y);
        touch(shutter, MotionEvent.ACTION_UP, x + 80, y);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(camera(activity).getParameters().getZoom() > 0);
        // The message line shows the zoom factor, starting with "x ".
        assertTrue(((TextView) activity.findViewById(R.id.show_message)).getText().toString().startsWith("x "));
        assertFalse(activity.isCapturing());

        activity.findViewById(R.id.video).performClick();
        ShadowLooper.idleMainLooper();
        touch(shutter, MotionEvent.ACTION_DOWN, x, y);
        // The press is held for 350 ms so that recording has started before the release.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertTrue(activity.isRecordingVideo());
        touch(shutter, MotionEvent.ACTION_UP, x, y);
        assertFalse(activity.isRecordingVideo());
        String[] photos = new CameraDirectory(activity).getSaveFolder().list((folder, name) -> name.endsWith(".jpg"));
        // A null listing, when the folder does not exist, also counts as no photos.
        assertTrue(photos == null || photos.length == 0);
    }
}
