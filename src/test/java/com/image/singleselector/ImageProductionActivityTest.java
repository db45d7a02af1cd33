/*
 * Drives the gallery screen, ImageProductionActivity, through its photo grid and album pages
 * against the media rows GalleryTestSupport sets up. The static helpers open the screen and drain
 * the main looper, find a ViewPager page by its adapter type, find a grid cell by file path, and
 * tap past the screen's click guard; ShowProductionImageActivityTest and VideoActivityTest reuse
 * them. Each test builds a fresh screen, and every action that posts work is followed by idling
 * the main looper or by waitFor before anything is asserted.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageRepository;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageProductionActivityTest {
    /**
     * Set in setUp: a and b are today's Camera photos, clip a Camera video from yesterday, old a
     * Trip photo from 400 days ago.
     */
    private File a, b, old, clip;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.setUp();
        a = GalleryTestSupport.photo("Camera", "IMG_a.jpg", 0, Color.RED);
        b = GalleryTestSupport.photo("Camera", "IMG_b.jpg", 0, Color.GREEN);
        clip = GalleryTestSupport.video("Camera", "VID_c.mp4", 1, 5000);
        old = GalleryTestSupport.photo("Trip", "IMG_d.jpg", 400, Color.BLUE);
        // a row whose file is gone is not shown
        GalleryTestSupport.photo("Trip", "IMG_gone.jpg", 3, Color.BLACK).delete();
    }

    /**
     * Pages are matched by adapter class rather than by index, and only pages the pager has laid
     * out as children are searched.
     */
    static RecyclerView page(Activity activity, Class<?> adapterType) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (adapterType.isInstance(list.getAdapter())) return list;
        }
        throw new AssertionError("no page with " + adapterType);
    }

    /**
     * setup runs create, start and resume; the idle then runs what the screen posted meanwhile,
     * such as its loading results.
     */
    static ImageProductionActivity open(Intent intent) {
        ActivityController<ImageProductionActivity> controller = Robolectric.buildActivity(ImageProductionActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only cells the RecyclerView has laid out are searched; each child's adapter position indexes
     * getImages, so a cell is matched by the file path of its row.
     */
    static View item(RecyclerView grid, File file) {
        ArrayList<Image> rows = ((ImageAdapter) grid.getAdapter()).getImages();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (file.getPath().equals(rows.get(grid.getChildAdapterPosition(child)).getPath())) return child;
        }
        throw new AssertionError("not shown: " + file);
    }

    /** A tap as the user makes it, past the screen's 500 ms guard against double taps. */
    static void tap(Activity activity, int id) {
        // Zeroing lastClickTime makes the guard treat the last click as long past, so back-to-back
        // taps in a test are not dropped.
        ReflectionHelpers.setField(activity, "lastClickTime", 0L);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesPhotosByDateAndAlbums() {
        ImageProductionActivity activity = open(new Intent());
        ImageAdapter grid = (ImageAdapter) page(activity, ImageAdapter.class).getAdapter();
        ArrayList<Image> rows = grid.getImages();
        // newest first, a date header before each day
        assertEquals(7, rows.size());
        assertEquals(0, rows.get(0).getType());
        assertEquals(clip.getPath(), rows.get(4).getPath());
        assertEquals(0, rows.get(5).getType());
        assertEquals(old.getPath(), rows.get(6).getPath());
        RecyclerView gridView = page(activity, ImageAdapter.class);
        // The header uses the pattern MMM dd in the default locale, a month abbreviation and a
        // two-digit day.
        String today = new SimpleDateFormat("MMM dd").format(new Date());
        assertEquals(today, text(gridView.getChildAt(0), R.id.tv_time_header));

        RecyclerView albums = page(activity, FolderAdapter.class);
        // Five album entries; index 1 is All Photos, index 2 the entry holding the one clip, index
        // 4 the Trip album.
        assertEquals(5, albums.getAdapter().getItemCount());
        assertEquals("All Photos", text(albums.getChildAt(1), R.id.tv_folder_name));
        assertEquals("4 photos", text(albums.getChildAt(1), R.id.tv_folder_size));
        assertEquals("1 video", text(albums.getChildAt(2), R.id.tv_folder_size));
        View trip = albums.getChildAt(4);
        assertEquals("Trip", text(trip, R.id.tv_folder_name));
        // Opening an album refills the same grid adapter and sets the title to the album's name.
        trip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows, the 400-days-ago header and old, since the Trip photo whose file is gone is
        // not listed.
        assertEquals(2, grid.getItemCount());
        assertEquals(old.getPath(), grid.getImages().get(1).getPath());
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());
    }

    @Test
    public void selectsSeveralAndSharesThem() {
        ImageProductionActivity activity = open(new Intent());
        RecyclerView grid = page(activity, ImageAdapter.class);
        // The long click starts selection with a; the plain click then adds old rather than
        // opening it.
        item(grid, a).performLongClick();
        item(grid, old).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.select_count_text)).getText().toString());
        // Share should start a chooser wrapping one ACTION_SEND_MULTIPLE with a content URI for
        // each selected file.
        tap(activity, R.id.share_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // These URIs point at the provider's image rows, built from the ids its insert handed
        // back.
        assertTrue(streams.get(0).toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void deletesTheSelectedFilesAndTheirMediaRows() throws Exception {
        ImageProductionActivity activity = open(new Intent());
        RecyclerView grid = page(activity, ImageAdapter.class);
        item(grid, a).performLongClick();
        item(grid, b).performClick();
        tap(activity, R.id.delete_image);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes on a worker thread and posts back, so the test waits; four rows
        // remain: yesterday's header, clip, the old header and old.
        GalleryTestSupport.waitFor(() -> !a.exists() && !b.exists() && ((ImageAdapter) grid.getAdapter()).getItemCount() == 4);
        assertEquals(0, GalleryTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
        assertEquals(0, GalleryTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b));
        // Only the deleted files lose their rows; old keeps its row.
        assertEquals(1, GalleryTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old));
        assertEquals(clip.getPath(), ((ImageAdapter) grid.getAdapter()).getImages().get(1).getPath());
    }

    @Test
    public void favouritesAreKeptAcrossARestart() {
        // Built by hand so the controller can later take this screen through pause, stop and
        // destroy.
        ActivityController<ImageProductionActivity> first = Robolectric.buildActivity(ImageProductionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        item(page(first.get(), ImageAdapter.class), old).performLongClick();
        tap(first.get(), R.id.favorite_image);
        first.pause().stop().destroy();
        // a new process reads the favourites back from the database
        ImageRepository.favoriteImages = null;
        ImageProductionActivity again = open(new Intent());
        RecyclerView albums = page(again, FolderAdapter.class);
        // My Favorites comes first in the album list and holds the one photo favourited above.
        assertEquals("My Favorites", text(albums.getChildAt(0), R.id.tv_folder_name));
        assertEquals("1 photo", text(albums.getChildAt(0), R.id.tv_folder_size));
        albums.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageAdapter grid = (ImageAdapter) page(again, ImageAdapter.class).getAdapter();
        // A date header plus old.
        assertEquals(2, grid.getItemCount());
        assertEquals(old.getPath(), grid.getImages().get(1).getPath());
    }

    @Test
    public void pickReturnsTheChosenImagesUri() {
        ImageProductionActivity activity = open(new Intent(Intent.ACTION_PICK).setType("image/*"));
        item(page(activity, ImageAdapter.class), b).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertTrue(uri.toString().startsWith("content://media/external/images/media/"));
        // The row is looked up by the id in the URI's last segment to prove the result points at
        // b's file.
        android.database.Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null);
        row.moveToFirst();
        assertEquals(b.getPath(), row.getString(0));
        row.close();
    }

    @Test
    public void afterACancelledPickTheCamerasVisitOpensTheViewer() {
        ActivityController<ImageProductionActivity> pick = Robolectric.buildActivity(ImageProductionActivity.class,
                new Intent(Intent.ACTION_PICK).setType("image/*")).setup();
        // Back is sent straight to onKeyDown while the pick is open, which cancels it and finishes
        // the screen.
        pick.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(pick.get().isFinishing());
        pick.pause().stop().destroy();
        // After the cancelled pick, an explicit intent with no pick action must open the viewer on
        // a tap, so none of the pick mode may carry over.
        ImageProductionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ImageProductionActivity.class));
        item(page(activity, ImageAdapter.class), b).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(ShowProductionImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromAnAlbumReturnsToTheAlbumsList() {
        ImageProductionActivity activity = open(new Intent());
        // Index 4 is the Trip album.
        page(activity, FolderAdapter.class).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back inside an album must scroll the pager back to the albums page rather than finish
        // the screen.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Twenty 50 ms steps, one second in all, each followed by computeScroll so the pager's
        // scroller moves on and settles on page 1.
        for (int i = 0; i < 20; i++) {
            // the frames that animate the pager to the albums page
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            pager.computeScroll();
        }
        assertFalse(activity.isFinishing());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Albums", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());
        // the photo page holds all photos again
        assertEquals(7, page(activity, ImageAdapter.class).getAdapter().getItemCount());
    }

    @Test
    public void deletingEverythingReopensTheGallery() throws Exception {
        ImageProductionActivity activity = open(new Intent());
        // Trip lists only old once the missing file is left out, so deleting old empties the
        // album.
        page(activity, FolderAdapter.class).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        item(page(activity, ImageAdapter.class), old).performLongClick();
        tap(activity, R.id.delete_image);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With nothing left the screen finishes and starts itself again, which the next started
        // activity shows.
        GalleryTestSupport.waitFor(() -> activity.isFinishing());
        assertFalse(old.exists());
        assertEquals(ImageProductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionItExplainsAndCancelCloses() {
        // Undoes the grant made in GalleryTestSupport.setUp before the screen opens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageProductionActivity activity = open(new Intent());
        // The denial is delivered by calling onRequestPermissionsResult directly, as if the system
        // dialog had been refused.
        activity.onRequestPermissionsResult(17, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Storage read/write permission is required to save photos", shadowOf(rationale).getMessage().toString());
        // Cancel on the explanation dialog closes the screen.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheHomeHubsEditTileATapOpensTheEditor() {
        // With this preference set, a tap on a photo opens the editor for a result instead of the
        // viewer.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("from_homepage_edit", true).apply();
        ImageProductionActivity activity = open(new Intent());
        item(page(activity, ImageAdapter.class), a).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.brinelin.imageeditlibrary.editimage.EditImageActivity", edit.getComponent().getClassName());
        // file_path carries the tapped photo, and extra_output names a new IMG_ file under DCIM
        // for the edited result.
        assertEquals(a.getPath(), edit.getStringExtra("file_path"));
        assertTrue(edit.getStringExtra("extra_output").contains("/DCIM/S9 Camera/IMG_"));
    }
}
