/*
 * Checks the photo review screen, with the camera shadowed by CameraTestSupport.JpegCamera.
 * review() starts the camera, presses the shutter, and takes the intent the camera sends. It
 * builds ShowPictureActivity from that intent and keeps the saved file in photo. The tests then
 * use the share panel, edit, save and back controls, and check the started intents and whether the
 * file remains on disk.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestSupport.JpegCamera.class)
public class ShowPictureActivityTest {
    /**
     * Path from the saved_image_file extra; review() sets it again for each test.
     */
    private File photo;

    /** The camera takes a photo and opens its review with the intent it sends. */
    private ShowPictureActivity review() throws Exception {
        CameraPreviewActivity camera = startCamera();
        // R.id.tpb is the shutter; settle lets the capture and save finish before the camera's
        // started intent is read.
        CaptureJobsTest.tap(camera.findViewById(R.id.tpb));
        CaptureJobsTest.settle();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        photo = new File(intent.getStringExtra("saved_image_file"));
        ShowPictureActivity activity = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        // Runs the loading the review screen posted, so the image view has its bitmap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static View panel(ShowPictureActivity activity) {
        return activity.findViewById(R.id.my_snackbar);
    }

    @Test
    public void showsTheTakenPhotoThenSharesEditsAndSavesIt() throws Exception {
        ShowPictureActivity activity = review();
        // The shown bitmap must match the decoded file in width and height, so the image is shown
        // at its full size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        Bitmap taken = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(taken.getWidth(), shown.getWidth());
        assertEquals(taken.getHeight(), shown.getHeight());
        // The share panel starts hidden; share_layout opens it.
        assertEquals(View.GONE, panel(activity).getVisibility());

        activity.findViewById(R.id.share_layout).performClick();
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
        activity.findViewById(R.id.share_more).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        // cancel_button opens the editor on the photo, with an output path of the form IMG_
        // followed by eight digits, an underscore, six digits and .jpg in a DCIM subfolder.
        activity.findViewById(R.id.cancel_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("file_path"));
        assertTrue(edit.getStringExtra("extra_output").matches(".*/DCIM/(Camera|s9 camera)/IMG_\\d{8}_\\d{6}\\.jpg"));

        activity.findViewById(R.id.save_layout).performClick();
        // The save is acted on after a delay; 600 ms of idling lets it run before the share screen
        // is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(photo.getPath(), share.getStringExtra("extra_output"));
        assertTrue(share.getBooleanExtra("enter_from_camera", false));
        assertTrue(activity.isFinishing());
        // Saving keeps the photo on disk.
        assertTrue(photo.isFile());
    }

    @Test
    public void backClosesTheSharePanelFirstThenItsBackButtonDeletesTheUnsavedPhoto() throws Exception {
        ShowPictureActivity activity = review();
        activity.findViewById(R.id.share_layout).performClick();
        // With the panel open, back only hides the panel and the screen stays.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel(activity).getVisibility());
        assertFalse(activity.isFinishing());

        // The screen's back button then discards the photo. The loop idles up to 100 rounds of 10
        // ms because finishing can follow work outside the main looper.
        activity.findViewById(R.id.button_ok).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // The unsaved photo is deleted.
        assertFalse(photo.exists());
    }
}
