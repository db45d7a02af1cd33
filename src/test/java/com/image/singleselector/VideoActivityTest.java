/*
 * Tests VideoActivity, the player opened from the viewer's video icon, using Robolectric's media
 * shadows for a 5 second clip whose file holds no real video. setUp registers the clip with
 * ShadowMediaPlayer and gives ShadowMediaMetadataRetriever a grey frame at the start and a magenta
 * one at 5 s, so playback times and captured frames are known in advance. openFromViewer walks
 * gallery, viewer and player in turn, and shootAndSave captures a frame and returns the path the
 * activity broadcasts for the saved photo. Time moves only through idleFor on the main looper,
 * apart from one real sleep.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.image.singleselector.adapter.ImageAdapter;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private File clip;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.setUp();
        clip = GalleryTestSupport.video("Camera", "VID_c.mp4", 0, 5000);
        Context app = RuntimeEnvironment.getApplication();
        // The shadow matches media by data source, so the URI and header map must equal what the
        // activity passes: the clip path as a URI plus a User-Agent from ExoPlayer's
        // Util.getUserAgent. MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip.getPath()),
                Collections.singletonMap("User-Agent", Util.getUserAgent(app, app.getPackageName()))),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Bitmap first = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.GRAY);
        Bitmap last = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        last.eraseColor(Color.MAGENTA);
        // Frame times are in microseconds: 1 µs for the grey frame and 5000 * 1000 = 5,000,000 µs,
        // the 5 s end, for the magenta one.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, first);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 5000 * 1000L, last);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The drawable's source resource id shows which play, pause or loop icon is current.
     */
    private static int icon(VideoActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the player as the viewer does when the video's play icon is tapped. */
    /** Taps the shutter and Save in the shot's dialog: the photo the app reports saved. */
    private static File shootAndSave(VideoActivity activity) {
        // A one-element array lets the anonymous receiver hand the path back to this method.
        final String[] saved = new String[1];
        // Registered before the shutter tap so the broadcast sent on save is not missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved[0] = intent.getStringExtra("video_shoot_image_path");
            }
        }, new IntentFilter("refresh_video_shoot_image"));
        activity.findViewById(R.id.btn_shoot).performClick();
        Dialog shot = ShadowDialog.getLatestDialog();
        // 300 ms lets the shot dialog finish its posted setup before Save is pressed; idleFor(0)
        // afterwards runs the save's posted work.
        idleFor(300);
        shot.findViewById(R.id.shoot_save).performClick();
        idleFor(0);
        // If no broadcast arrived, saved[0] is still null and new File throws
        // NullPointerException, failing the test here.
        return new File(saved[0]);
    }

    private VideoActivity openFromViewer() {
        ImageProductionActivity gallery = ImageProductionActivityTest.open(new Intent());
        ImageProductionActivityTest.item(ImageProductionActivityTest.page(gallery, ImageAdapter.class), clip).performClick();
        ShowProductionImageActivity viewer = Robolectric.buildActivity(ShowProductionImageActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        idleFor(0);
        RecyclerView list = viewer.findViewById(R.id.recyclerview);
        // The clip is the only media row, so the first child holds it; its video icon starts the
        // player.
        list.getChildAt(0).findViewById(R.id.video_icon).performClick();
        idleFor(0);
        Intent play = shadowOf(viewer).getNextStartedActivity();
        // The player receives the clip path in saved_media_file.
        assertEquals(clip.getPath(), play.getStringExtra("saved_media_file"));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        idleFor(0);
        return activity;
    }

    @Test
    public void playsPausesSeeksLoopsAndChangesSpeed() {
        VideoActivity activity = openFromViewer();
        // The duration text comes from the registered 5000 ms media info.
        assertEquals("00:05", text(activity.findViewById(R.id.video_duration_text)));
        // Playback starts without a tap, so 1100 ms of looper time moves the position text to
        // 00:01.
        idleFor(1100);
        assertEquals("00:01", text(activity.findViewById(R.id.video_position_text)));
        // After this tap the position stays at 00:01 through another second, and the next tap
        // turns the icon back to video_play.
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.video_pause, icon(activity, R.id.btn_play));
        idleFor(1000);
        assertEquals("00:01", text(activity.findViewById(R.id.video_position_text)));
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.video_play, icon(activity, R.id.btn_play));

        SeekBar seekBar = activity.findViewById(R.id.video_sb);
        // Calling the listener with fromUser true seeks as a drag by the user would; 3000 ms shows
        // as 00:03.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        idleFor(100);
        assertEquals("00:03", text(activity.findViewById(R.id.video_position_text)));

        activity.findViewById(R.id.btn_loop).performClick();
        assertEquals(R.drawable.ic_video_loop_select, icon(activity, R.id.btn_loop));
        // Seeking to 4800 ms and running 400 ms passes the 5000 ms end, so a looping clip wraps
        // back to 00:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4800, true);
        idleFor(400);
        // at the end a looping clip starts over
        assertEquals("00:00", text(activity.findViewById(R.id.video_position_text)));

        // The chosen speed is drawn in 0xFFF7B935 and the others stay white.
        activity.findViewById(R.id.speed_2).performClick();
        assertEquals(0xFFF7B935, ((TextView) activity.findViewById(R.id.speed_2)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.speed_1)).getCurrentTextColor());
    }

    @Test
    public void capturesTheFrameAsAPhotoAndShowsInfo() {
        VideoActivity activity = openFromViewer();
        SeekBar seekBar = activity.findViewById(R.id.video_sb);
        // 4900 ms plus 300 ms of looper time reaches the end with loop off, after which the button
        // shows video_pause.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4900, true);
        idleFor(300);
        assertEquals(R.drawable.video_pause, icon(activity, R.id.btn_play));
        // The frame at the end is the magenta one registered for 5 s.
        File photo = shootAndSave(activity);
        assertTrue(photo.getPath(), photo.isFile());
        int pixel = BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 10);
        // Magenta is full red and blue with no green; the margins let small changes in the saved
        // pixels pass.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 20 && Color.blue(pixel) > 240);
        // The saved shot also gets a MediaStore images row.
        assertEquals(1, GalleryTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));

        activity.findViewById(R.id.btn_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The title drops the extension; the width of 64 matches the 64 by 36 frames registered in
        // setUp.
        assertEquals("Title: VID_c", text(info.findViewById(R.id.title)));
        assertEquals("Duration: 00:05", text(info.findViewById(R.id.duration)));
        assertEquals("Width: 64", text(info.findViewById(R.id.width)));
    }

    @Test
    public void deletingANewShotKeepsTheShotSavedBefore() throws Exception {
        // the user saves one shot, then a moment later takes another and deletes it at once
        VideoActivity activity = openFromViewer();
        SeekBar seekBar = activity.findViewById(R.id.video_sb);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4900, true);
        idleFor(300);
        File photo = shootAndSave(activity);
        assertTrue(photo.getPath(), photo.isFile());
        // Real wall-clock time, not looper time, so the second shot is taken at least a second
        // after the first.
        Thread.sleep(1000);
        activity.findViewById(R.id.btn_shoot).performClick();
        // Delete in the second shot's dialog must remove only that shot; the first saved photo and
        // its row stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.shoot_delete).performClick();
        idleFor(300);
        assertTrue(photo.getPath(), photo.isFile());
        assertEquals(1, GalleryTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
    }

    @Test
    public void aClipThePlayerCannotReadShowsAnError() throws Exception {
        // No media info is registered for this clip, unlike the one in setUp, so the player shadow
        // has nothing to play; only a frame is added.
        File broken = GalleryTestSupport.video("Camera", "VID_broken.mp4", 0, 1000);
        ShadowMediaMetadataRetriever.addFrame(broken.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Opened straight with saved_media_file, without going through the gallery and viewer.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("saved_media_file", broken.getPath())).setup().get();
        idleFor(100);
        assertEquals("error", text(org.robolectric.shadows.ShadowToast.getLatestToast().getView()));
        activity.findViewById(R.id.btn_play).performClick();
        // A tap on play after the error leaves the duration text empty.
        assertEquals("", text(activity.findViewById(R.id.video_duration_text)));
    }
}
