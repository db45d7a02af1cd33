/*
 * Exercises the photo viewer, ShowProductionImageActivity, opened just as the gallery opens it: a
 * photo is tapped in a fresh gallery screen and the viewer is built from the intent the gallery
 * started. The viewer's controller is kept in a field so a test can drive it through pause, stop,
 * restart and resume. Favourites are checked both in ImageRepository's in-memory list and in the
 * favorite_table rows of the FavoriteDbHelper database. Three Camera photos, from today, yesterday
 * and two days ago, give the viewer a list to page through.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.ImageRepository;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {
    private File a, b, c;
    /**
     * Set by openFromGallery; holding the controller lets a test move the viewer through its
     * lifecycle.
     */
    private ActivityController<ShowProductionImageActivity> viewer;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.setUp();
        a = GalleryTestSupport.photo("Camera", "IMG_a.jpg", 0, Color.RED);
        b = GalleryTestSupport.photo("Camera", "IMG_b.jpg", 1, Color.GREEN);
        c = GalleryTestSupport.photo("Camera", "IMG_c.jpg", 2, Color.BLUE);
    }

    /** Opens the viewer as the gallery does when a photo is tapped. */
    private ShowProductionImageActivity openFromGallery(File photo) {
        ImageProductionActivity gallery = ImageProductionActivityTest.open(new Intent());
        ImageProductionActivityTest.item(ImageProductionActivityTest.page(gallery, ImageAdapter.class), photo).performClick();
        // The viewer is built from the very intent the gallery started, so whatever extras the
        // gallery adds are covered too.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        viewer = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup();
        idle();
        // The viewer must still be open once its posted work has run.
        assertFalse(viewer.get().isFinishing());
        return viewer.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ShowProductionImageActivity activity, int id) {
        ImageProductionActivityTest.tap(activity, id);
    }

    private static int favoriteRows(ShowProductionImageActivity activity) {
        // Reads favorite_table straight from the database, bypassing ImageRepository; the helper
        // singleton is the one GalleryTestSupport.setUp resets.
        Cursor cursor = FavoriteDbHelper.getInstance(activity).getReadableDatabase().query("favorite_table", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void swipesToTheNextPhotoAndFavouritesIt() {
        ShowProductionImageActivity activity = openFromGallery(a);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Three items for three photos: the viewer lists no date headers, unlike the gallery grid.
        assertEquals(3, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(1);
        // Two seconds of main-looper time let the smooth scroll settle on b before the favourite
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        tap(activity, R.id.favorite);
        assertEquals(b.getPath(), ImageRepository.favoriteImages.get(0).getPath());
        assertEquals(R.drawable.ic_favorite_select, shadowOf(((ImageView) activity.findViewById(R.id.favorite_icon)).getDrawable()).getCreatedFromResId());
        // The database is checked only after pause and stop, by which point the rows are expected
        // to be written.
        viewer.pause().stop();
        assertEquals(1, favoriteRows(activity));
        // taking the last favourite away is saved too
        viewer.restart().resume();
        tap(activity, R.id.favorite);
        assertTrue(ImageRepository.favoriteImages.isEmpty());
        viewer.pause().stop();
        assertEquals(0, favoriteRows(activity));
    }

    @Test
    public void shareBarSharesThePhoto() {
        ShowProductionImageActivity activity = openFromGallery(a);
        tap(activity, R.id.share);
        // Share first opens the bar holding the share targets.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_snackbar).getVisibility());
        tap(activity, R.id.share_facebook);
        // No app for that target exists on the test device, so a toast says so.
        assertEquals("You have not installed this app", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        tap(activity, R.id.share_more);
        // More goes through a chooser wrapping a single ACTION_SEND with the photo's content URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void deletesThePhotoInFront() {
        ShowProductionImageActivity activity = openFromGallery(a);
        tap(activity, R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.exists());
        assertEquals(0, GalleryTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
        // Two photos remain in the viewer's list after the delete.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void showsDetailsOpensTheEditorAndTheRatePrompt() {
        ShowProductionImageActivity activity = openFromGallery(a);
        tap(activity, R.id.detail);
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        // The title drops the file extension, and the width of 40 comes from the 40 by 30 bitmap
        // the photo file holds.
        assertEquals("Title: IMG_a", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Width: 40", ((TextView) details.findViewById(R.id.width)).getText().toString());
        // Dismissed so the later dialog lookups find the newer dialogs.
        ShadowDialog.getLatestDialog().dismiss();

        tap(activity, R.id.edit);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.brinelin.imageeditlibrary.editimage.EditImageActivity", edit.getComponent().getClassName());
        assertEquals(a.getPath(), edit.getStringExtra("file_path"));

        tap(activity, R.id.rate);
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Enjoy S9 Camera?", ((TextView) rate.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void backReturnsToTheGallery() {
        ShowProductionImageActivity activity = openFromGallery(b);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Back finishes the viewer and leaves the is_reload_image_from_sdcard preference set to
        // true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_reload_image_from_sdcard", false));
    }
}
