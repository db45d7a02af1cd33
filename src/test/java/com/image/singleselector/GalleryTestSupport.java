/*
 * Builds the device state the gallery tests run on. A content provider registered under the media
 * authority keeps images and video tables in an in-memory SQLite database, so MediaStore URIs
 * resolve to it. photo and video write real files under DCIM and add a matching row through the
 * content resolver. setUp clears static gallery state and runs AsyncTask work inline, and waitFor
 * pumps the main looper for work that worker threads post back; setUp must run before any file is
 * made so the provider exists when insert runs.
 */
package com.image.singleselector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.image.singleselector.entry.ImageRepository;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test support: the device's media database (a content provider for "media" with the images and video
 * tables the gallery reads), media files made by the test, and waiting on the main looper.
 */
public class GalleryTestSupport {

    /** The device's MediaStore: one SQLite table a collection, rows addressed by _id. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Made in onCreate and used by every call; SQLiteDatabase.create(null) opens an in-memory
         * database, so each newly built provider starts empty.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Both tables get the same columns; any column the insert helper leaves out stays
            // null.
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, "
                        + "date_added INTEGER, datetaken INTEGER, _size INTEGER, duration INTEGER, width INTEGER, "
                        + "height INTEGER, mime_type TEXT, bucket_display_name TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI, e.g. .../images/media/3, the shape the tests look
            // for in shared and picked URIs.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A fresh device: media database, favourites database, storage permission, no favourites read yet, background work inline. */
    public static void setUp() {
        // Registering under the authority media routes every MediaStore content URI the app uses
        // to this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Static gallery state outlives a test, so it is cleared here; a null favoriteImages makes
        // the app read favourites afresh.
        ImageRepository.favoriteImages = null;
        // the helper singleton would keep the database of an earlier test's device
        org.robolectric.util.ReflectionHelpers.setStaticField(com.image.singleselector.db.FavoriteDbHelper.class, "instance", null);
        ImageRepository.selectedFolderName = null;
        // AsyncTask work then runs on the calling thread at once, so its results are in place when
        // the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** A JPEG file in DCIM/folder and its MediaStore row, added daysAgo days before now. */
    public static File photo(String folder, String name, int daysAgo, int color) throws Exception {
        File file = new File(dcim(folder), name);
        // A 40 by 30 bitmap, so the saved photo is 40 pixels wide, as the details dialog tests
        // expect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, daysAgo, 0);
        return file;
    }

    /** A video file in DCIM/folder and its MediaStore row. */
    public static File video(String folder, String name, int daysAgo, long durationMs) throws Exception {
        File file = new File(dcim(folder), name);
        FileOutputStream out = new FileOutputStream(file);
        // The video file is 2048 zero bytes; playback and frames come from the media shadows the
        // video tests register, not from this content.
        out.write(new byte[2048]);
        out.close();
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, daysAgo, durationMs);
        return file;
    }

    private static File dcim(String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        return dir;
    }

    private static void insert(Uri table, File file, int daysAgo, long durationMs) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        // date_added is in seconds and datetaken in milliseconds; the long literals keep the
        // products out of int range, e.g. 400 days is 34,560,000,000 ms, far past
        // Integer.MAX_VALUE.
        values.put("date_added", now / 1000 - daysAgo * 86400L);
        values.put("datetaken", now - daysAgo * 86400000L);
        values.put("_size", file.length());
        // Photos pass 0, so only videos get a duration value.
        if (durationMs > 0) values.put("duration", durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** The rows of a MediaStore table whose _data is this file. */
    public static int rows(Uri table, File file) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, "_data=?", new String[]{file.getPath()}, null);
        // Counts rows whose _data equals the path exactly: 0 after a delete, 1 after one insert.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds, before giving up; each
        // round runs the looper's pending work before checking.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
