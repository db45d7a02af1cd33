/*
 * Checks the daily "new photos" notification from both of its senders: the hourly job service and
 * the older started service. A stub MediaStore provider lists two pictures in the app's save
 * folder and one elsewhere. The default time zone is moved so that the local hour falls in the
 * window each sender checks. Both tests expect one notification with id 1 that opens the gallery.
 */
package com.camera.function.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.camera.function.main.util.CameraDirectory;
import com.image.singleselector.ImageProductionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    private TimeZone zone;

    /** The device's picture index: one row per picture, matched by its folder (bucket) name. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the provider instance created by Robolectric sees the list. setUp replaces it
         * before each test.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection and selection text are ignored, and every row gets these two columns.
            // DATE_ADDED is the current time in seconds, so every listed picture counts as added
            // today.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            for (String path : paths) {
                // A row is kept only when its parent folder's name equals the first selection
                // argument. For a save folder ending in "Camera", the two IMG files match and
                // /sdcard/Download/x.jpg does not.
                if (new File(path).getParentFile().getName().equals(args[0])) {
                    cursor.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // Registering the provider under MediaStore.AUTHORITY sends media-store queries in the
        // test to this stub instead of to an empty provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String folder = new CameraDirectory(RuntimeEnvironment.getApplication()).getSaveFolder().getPath();
        // Two pictures are placed in the app's own save folder, which gives the count of 2 in the
        // expected notification text. The third is in another folder, to show that only the save
        // folder is counted.
        MediaProvider.paths = new String[]{folder + "/IMG_1.jpg", folder + "/IMG_2.jpg", "/sdcard/Download/x.jpg"};
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Puts the device clock in a zone where it is now the given hour. */
    private static void localHour(int hour) {
        // The offset is the wanted hour minus the current UTC hour. For example, wanting 9 at UTC
        // hour 20 gives -11. Wanting 21 at UTC hour 5 gives 16, which the next lines bring into
        // range.
        int offset = (int) (hour - System.currentTimeMillis() / 3600000 % 24);
        // Offsets are kept within -11 to +12, whole hours away from GMT. For example, 16 becomes
        // -8, and 5 - 8 = -3 is hour 21 of the previous day.
        if (offset > 12) offset -= 24;
        if (offset < -11) offset += 24;
        // %+03d always writes a sign and two digits, such as GMT-08:00 or GMT+09:00, which
        // TimeZone parses as a custom zone. tearDown puts the original zone back.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static Notification waitForNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The senders post from background work, so the test polls for up to 300 rounds of 10 ms
        // and idles the main looper each round until something is posted.
        for (int i = 0; i < 300 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // Exactly one notification is expected, and it is fetched by id 1 with no tag.
        return shadowOf(manager).getNotification(1);
    }

    private static void assertOpensTheGallery(Notification notification) {
        // The saved intent inside the content PendingIntent shows what a tap opens: the gallery
        // screen, with a notification extra that marks where it was opened from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ImageProductionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("notification"));
        assertEquals("2 New photos of today >>", shadowOf(notification).getContentText());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("is_send_notification", false));
    }

    @Test
    public void hourlyJobPostsTodaysPhotosInTheMorningWindow() throws Exception {
        localHour(9);
        NotificationJobService job = Robolectric.buildService(NotificationJobService.class).create().get();
        // The job parameters are passed as null, so the job works only from the clock and the
        // media query.
        job.onStartJob(null);
        assertOpensTheGallery(waitForNotification());
    }

    @Test
    public void olderServicePostsTodaysPhotosInTheEveningWindow() throws Exception {
        localHour(21);
        // startCommand(0, 1) passes no flags and start id 1. Hour 21 is set first so the older
        // service finds itself in its evening window.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertOpensTheGallery(waitForNotification());
    }
}
