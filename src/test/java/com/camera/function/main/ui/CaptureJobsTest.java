/*
 * Exercises the capture paths of the camera screen end to end: a photo from a shutter tap, photo
 * settings drawn into and sizing the saved file, an EXIF-turned shot made upright with its
 * watermark, video recording with pause, a held short video, and a two-shot collage. Each test
 * starts the screen and drives it by taps or direct calls. Because saves finish on other threads,
 * it then waits with settle and reads the result from the intent that opens the review screen.
 * Camera and recorder shadows named in @Config supply the JPEG bytes or pause state that
 * Robolectric's own do not.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.event;
import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

    static byte[] jpeg(int width, int height, int color) {
        // The JPEG is a single colour, so the collage test can tell its two shots apart.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static void tap(View view) {
        // Dispatching touches rather than calling performClick runs the view's own touch handling,
        // at its centre.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f));
    }

    /** Runs the main looper until background saves have posted back. */
    static void settle() throws InterruptedException {
        // This gives about 500 ms of real waiting. The sleeps let worker threads run, and each
        // idle delivers whatever they posted.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A recorder that keeps whether it is paused (Robolectric's keeps no pause state). */
    @Implements(MediaRecorder.class)
    public static class PausingRecorder extends ShadowMediaRecorder {
        /**
         * The video test reads this through Shadow.extract.
         */
        boolean paused;

        @Implementation
        protected void pause() {
            paused = true;
        }

        @Implementation
        protected void resume() {
            paused = false;
        }
    }

    @Test
    public void shutterTapSavesAPhotoInTheCameraFolderAndOpensItsReview() throws Exception {
        CameraPreviewActivity activity = startCamera();
        // With Robolectric's plain camera, a shutter tap must still end in a saved file.
        tap(activity.findViewById(R.id.tpb));
        settle();

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), review.getComponent().getClassName());
        // The review screen receives the saved file's path as an extra.
        File photo = new File(review.getStringExtra("saved_image_file"));
        assertTrue(photo.isFile());
        assertEquals("s9 camera", photo.getParentFile().getName());
    }

    /** A front-camera photo from the shutter, as saved. */
    private static Bitmap frontPhoto() throws Exception {
        CameraPreviewActivity activity = startCamera();
        // Clicking only while the back camera is open guarantees the shot comes from the front
        // one, whatever facing the screen started with.
        if (!activity.getCameraController().isFrontCamera()) {
            activity.findViewById(R.id.switch_camera).performClick();
        }
        // Lets the camera switch complete before the shot.
        settle();
        tap(activity.findViewById(R.id.tpb));
        settle();
        return BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));
    }

    /** Whether a pixel is white, as drawn text is. */
    private static boolean white(int color) {
        // Each channel must be above 200 of 255, so pure green or blue never counts.
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    /** Height of the span of rows that hold white (drawn text) pixels between columns from and to; 0 for none. */
    private static int textHeight(Bitmap photo, int from, int to) {
        // top starts past the last row and bottom at -1, so no white gives 0. White only in rows
        // 10 and 19 gives 19 - 10 + 1 = 10.
        int top = photo.getHeight(), bottom = -1;
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = from; x < to; x++) {
                if (white(photo.getPixel(x, y))) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        return bottom < 0 ? 0 : bottom - top + 1;
    }

    @Test
    @Config(shadows = CameraTestSupport.JpegCamera.class)
    public void photoSettingsAreDrawnIntoTheSavedPhotoAndSizeIt() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Sets the date and time stamp, the watermark with a place, front mirroring, and qualities
        // that give the front camera, used below, its low size.
        prefs.edit().putString(PrefKeys.getStampDateFormatKey(), "preference_stamp_dateformat_yyyymmdd")
                .putString(PrefKeys.getStampTimeFormatKey(), "preference_stamp_timeformat_24hour")
                .putBoolean(PrefKeys.getPhotoWatermarkKey(), true).putBoolean(PrefKeys.getPhotoLocationWatermarkKey(), true)
                .putString("location_watermark_info", "Lyon").putBoolean(PrefKeys.getFrontCameraMirrorKey(), true)
                .putString(PrefKeys.rearQualityKey(), "rear_camera_quality_high")
                .putString(PrefKeys.frontQualityKey(), "front_camera_quality_low").apply();
        Bitmap on = frontPhoto();
        // the camera's smallest picture size, its green half on the right as the preview shows it
        assertEquals(320, on.getWidth());
        assertEquals(240, on.getHeight());
        assertTrue(Color.blue(on.getPixel(80, 60)) > 200 && Color.green(on.getPixel(240, 60)) > 200);
        // date and time on one line at the right, app name and place on two lines at the left
        int stamp = textHeight(on, 160, 320);
        assertTrue(stamp > 0);
        // The 3/2 factor allows for line spacing while still telling two lines of text from one.
        assertTrue(textHeight(on, 0, 160) > stamp * 3 / 2);

        // Clearing the preferences drops the mirror, stamp and watermarks. The front camera now
        // takes its high size, the largest that JpegCamera lists.
        prefs.edit().clear().putString(PrefKeys.rearQualityKey(), "rear_camera_quality_low")
                .putString(PrefKeys.frontQualityKey(), "front_camera_quality_high").apply();
        Bitmap off = frontPhoto();
        assertEquals(1600, off.getWidth());
        assertEquals(1200, off.getHeight());
        // Without mirroring, green stays on the left (x 400) and blue on the right (x 1200).
        assertTrue(Color.green(off.getPixel(400, 300)) > 200 && Color.blue(off.getPixel(1200, 300)) > 200);
        // No white pixel anywhere means nothing was drawn on the photo.
        assertEquals(0, textHeight(off, 0, 1600));
    }

    /** A camera whose shots are 400x300 JPEGs, green left and blue right, that are to be turned by 90 degrees as EXIF says. */
    @Implements(Camera.class)
    public static class TurningCamera extends CameraTestSupport.JpegCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // ExifInterface edits a file, so the JPEG passes through a temporary one to gain
                // its orientation tag.
                File file = File.createTempFile("shot", ".jpg");
                Files.write(file.toPath(), CameraTestSupport.greenBlueJpeg(400, 300));
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                exif.saveAttributes();
                jpeg.onPictureTaken(Files.readAllBytes(file.toPath()), real);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    @Config(shadows = TurningCamera.class)
    public void aWatermarkedPhotoIsTurnedUprightWithTheWatermarkAtItsBottomLeft() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PrefKeys.getPhotoWatermarkKey(), true).apply();
        CameraPreviewActivity activity = startCamera();
        tap(activity.findViewById(R.id.tpb));
        settle();
        Bitmap photo = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));
        // Turning 400x300 by 90 degrees gives 300x400.
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
        // The turn moves the green left half to the top and the blue right half to the bottom, so
        // (150, 100) is green and (150, 300) is blue.
        assertTrue(Color.green(photo.getPixel(150, 100)) > 200 && Color.blue(photo.getPixel(150, 300)) > 200);
        int bottomLeft = 0, elsewhere = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (white(photo.getPixel(x, y))) {
                    // Bottom left means the left half and the last 60 rows. A single white pixel
                    // anywhere else fails the test.
                    if (x < 150 && y > 340) bottomLeft++; else elsewhere++;
                }
            }
        }
        assertTrue(bottomLeft > 0);
        assertEquals(0, elsewhere);
    }

    @Test
    @Config(shadows = PausingRecorder.class)
    public void videoShutterStartsPausesResumesAndStopsTheRecorder() throws Exception {
        CameraPreviewActivity activity = startCamera();
        // Switching to video mode posts work, which the idle runs before the mode is checked.
        activity.findViewById(R.id.video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isVideoMode());

        tap(activity.findViewById(R.id.tpb));
        assertTrue(activity.isRecordingVideo());
        // The recorder is read from a private field of the controller so that its shadow can be
        // inspected.
        MediaRecorder recorder = ReflectionHelpers.getField(activity.getCameraController(), "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String path = activity.getCameraController().getVideoPath();
        // The recorder must write to the path the controller reports.
        assertEquals(path, shadowOf(recorder).getOutputPath());
        assertTrue(path.endsWith(".mp4"));

        ImageButton pause = activity.findViewById(R.id.ib_video_pause);
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        // Shadow.extract returns the PausingRecorder installed by @Config, whose flag tracks the
        // pause button.
        assertTrue(((PausingRecorder) Shadow.extract(recorder)).paused);
        assertEquals(R.drawable.camera_btn_video_paused, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertFalse(((PausingRecorder) Shadow.extract(recorder)).paused);
        assertEquals(R.drawable.camera_btn_video_recording, shadowOf(pause.getDrawable()).getCreatedFromResId());

        // A second tap stops recording. The recorder must end released and the pause button
        // hidden.
        tap(activity.findViewById(R.id.tpb));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isRecordingVideo());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.GONE, pause.getVisibility());
    }

    @Test
    public void holdingTheRecordButtonRecordsAShortVideoThenReviewsIt() {
        CameraPreviewActivity activity = startCamera();
        // Short video mode shows the hold-to-record button.
        activity.findViewById(R.id.short_video).performClick();
        ShadowLooper.idleMainLooper();
        View record = activity.findViewById(R.id.video_progress);
        assertEquals(View.VISIBLE, record.getVisibility());

        record.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        // held for 600 ms (the button reads the wall clock): recording starts at 500 ms
        ReflectionHelpers.setField(record, "pressStartTime", System.currentTimeMillis() - 600);
        // Idling 20 ms lets the button's timed check see the back-dated press and start recording.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertTrue(activity.isRecordingVideo());
        record.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
        // Releasing stops recording and opens the review for the same file.
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isRecordingVideo());
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(activity.getCameraController().getVideoPath(), review.getStringExtra("saved_media_file"));
    }

    @Test
    public void collageOfTwoShotsIsComposedSavedAndReviewed() throws Exception {
        CameraPreviewActivity activity = startCamera();
        // The 1x2 layout needs two shots, and choosing it shows the auto collage control.
        activity.findViewById(R.id.ib_collage_1x2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_auto_collage).getVisibility());

        // Shots are fed straight to onPictureTaken, bypassing the camera. The first alone must not
        // open a review.
        activity.onPictureTaken(jpeg(40, 60, Color.RED));
        settle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.onPictureTaken(jpeg(40, 60, Color.BLUE));
        settle();

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertNotNull(review);
        String path = review.getStringExtra("saved_image_file");
        Bitmap collage = BitmapFactory.decodeFile(path);
        assertNotNull(collage);
        // This is a loose check on the composed shape: the width must exceed half the height.
        assertTrue(collage.getWidth() > collage.getHeight() / 2);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.civ_gallery)).getDrawable()).getBitmap();
        // The gallery button shows a thumbnail 100 pixels wide.
        assertEquals(100, thumbnail.getWidth());
        // The thumbnail's corner colour must match the collage's within 20 per channel, to allow
        // for JPEG and scaling shifts.
        assertEquals(Color.red(collage.getPixel(2, 2)), Color.red(thumbnail.getPixel(2, 2)), 20);
        assertEquals(Color.blue(collage.getPixel(2, 2)), Color.blue(thumbnail.getPixel(2, 2)), 20);
    }
}
