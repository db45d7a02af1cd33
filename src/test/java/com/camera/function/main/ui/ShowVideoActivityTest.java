/*
 * Checks the video review screen against a clip the shadows describe. setUp writes a 64-byte file
 * and registers its frames with the shadow retriever and its duration with the shadow player, so
 * ShowVideoActivity can show, play and convert it without a real decoder. open() builds the
 * activity with the extras the recorder sends. The tests then save, share, close and make a GIF,
 * and check the files on disk afterwards.
 */
package com.camera.function.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.galaxys.camera4k.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoActivityTest {
    /**
     * The clip's name and folder decide where and under which name the GIF is expected.
     */
    private File video;

    /** A one-second clip of 80x160 frames (a red one every 250 ms), as the recorder leaves it. */
    @Before
    public void setUp() throws Exception {
        // as on a phone, DCIM lies inside the external storage that the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "s9 camera");
        dir.mkdirs();
        video = new File(dir, "VID_20260101_120000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are never decoded, since the shadows answer for this path.
            out.write(new byte[64]);
        }
        // Frames are keyed by this data source, so it must match the path the activity hands the
        // retriever.
        DataSource source = DataSource.toDataSource(video.getPath());
        // 1 us is where the shadow retriever looks for the no-argument poster frame
        for (long us : new long[]{1, 0, 250000, 500000, 750000, 1000000}) {
            Bitmap frame = Bitmap.createBitmap(80, 160, Bitmap.Config.ARGB_8888);
            frame.eraseColor(us == 500000 ? Color.BLUE : Color.RED);
            ShadowMediaMetadataRetriever.addFrame(source, us, frame);
        }
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay; the key is built
        // from the path's Uri string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.parse(video.getPath()).toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private ShowVideoActivity open() {
        // video_time matches the 1000 ms duration registered in setUp.
        Intent intent = new Intent().putExtra("saved_media_file", video.getPath()).putExtra("video_time", 1000);
        ShowVideoActivity activity = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void playsTheClipSavesItAndSharesIt() {
        ShowVideoActivity activity = open();
        // The player and its MediaPlayer are reached through reflection on the fields player and
        // mediaPlayer.
        Object player = ReflectionHelpers.getField(activity, "player");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());

        activity.findViewById(R.id.save_layout).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // After the save has run, the save button is still enabled.
        assertTrue(activity.findViewById(R.id.save_layout).isEnabled());

        activity.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra is present only when the clip lies under the external storage set in
        // setUp.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.close_layout).performClick();
        assertTrue(activity.isFinishing());
        // Closing after a save leaves the clip on disk.
        assertTrue(video.exists());
    }

    @Test
    public void closingWithoutSavingDeletesTheClip() throws Exception {
        ShowVideoActivity activity = open();
        activity.findViewById(R.id.close_layout).performClick();
        // Polls up to 100 rounds of 10 ms, idling the looper each time, until the screen finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // Closing without a save deletes the clip.
        assertTrue(!video.exists());
    }

    @Test
    public void makesAGifOfTheClipBesideIt() throws Exception {
        ShowVideoActivity activity = open();
        activity.findViewById(R.id.gif_layout).performClick();
        File gif = new File(video.getParentFile(), "VID_20260101_120000.gif");
        // Waits until converting is exactly Boolean.FALSE, so null or true both count as still
        // working; 300 rounds is about three seconds.
        for (int i = 0; i < 300 && !Boolean.FALSE.equals(ReflectionHelpers.getField(activity, "converting")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(gif.isFile());
        byte[] head = new byte[6];
        try (java.io.FileInputStream in = new java.io.FileInputStream(gif)) {
            in.read(head);
        }
        // The first six bytes are the GIF89a signature.
        assertEquals("GIF89a", new String(head, "US-ASCII"));
        Bitmap first = BitmapFactory.decodeFile(gif.getPath());
        // 20x40 is the 80x160 frame scaled to a quarter in each dimension.
        assertEquals(20, first.getWidth());
        assertEquals(40, first.getHeight());
        // The centre pixel must be strongly red, which shows the first frame came from a red time
        // and not the blue one at 500000 us.
        int pixel = first.getPixel(10, 20);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
