/*
 * Robolectric tests cover the filter tool's downloaded strips. Art and Halo overlays are served as
 * zips of twelve images from a loopback server. A LUT group is written to disk as the filter store
 * leaves it and handed back through the store's activity result. Every case goes through
 * discardThenApply and checks that mainBitmap changed.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.resources.FilterResources;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The filter tool's downloaded strips: Art and Halo overlays, and a LUT group from the filter store. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterStripsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final EditorTestSupport ui = new EditorTestSupport();

    /**
     * Twelve entry names; the tests expect all twelve to be unpacked.
     */
    private static final String[] OVERLAYS = {"o01.png", "o02.png", "o03.png", "o04.png", "o05.png", "o06.png",
            "o07.png", "o08.png", "o09.png", "o10.png", "o11.png", "o12.png"};

    /**
     * Opens a strip, waits until its download writes the given preference key, then taps its
     * second row.
     */
    private void pick(int strip, Context app, String pref) {
        ui.click(strip);
        // The preference is only written once the strip's files are unpacked, so it serves as the
        // ready signal.
        EditorTestSupport.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getString(pref, null) != null);
        EditorTestSupport.idle(500);
        ui.tapRow(R.id.filters_list, 1, R.id.icon);
    }

    @Test
    public void artAndHaloOverlaysAreFetchedAndLaidOverThePhoto() throws Exception {
        try (ResourceServer server = new ResourceServer()) {
            server.serve("/ArtFilters.zip", ResourceServer.zip(ResourceServer.png(Color.YELLOW, 100, 100), OVERLAYS));
            // A different colour from Art, so the Halo pass still changes the photo after Art is
            // applied.
            server.serve("/HaloFilters.zip", ResourceServer.zip(ResourceServer.png(Color.GREEN, 100, 100), OVERLAYS));
            EditImageActivity editor = ui.open(tmp.getRoot());
            Context app = editor.getApplicationContext();

            // Art applied first; its result becomes the baseline for the Halo pass.
            Bitmap before = ui.discardThenApply(R.id.btn_fliter, () -> pick(R.id.filters_art, app, "filter_art"));
            assertEquals(12, new File(FilterResources.getArtPath(app)).list().length);
            assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));

            Bitmap art = ui.discardThenApply(R.id.btn_fliter, () -> pick(R.id.filters_halo, app, "filter_halo"));
            assertEquals(12, new File(FilterResources.getHaloPath(app)).list().length);
            assertFalse(EditorTestSupport.samePixels(art, editor.mainBitmap));
            // One request per zip: neither strip is fetched again on its apply pass.
            assertEquals(2, server.requests.size());
        }
    }

    @Test
    public void lutGroupAppliedFromTheStoreRecoloursThePhoto() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // the group as the filter store leaves it: unpacked under files/filter/life, marked ready
        File group = new File(app.getFilesDir(), "filter/life");
        group.mkdirs();
        for (String name : new String[] {"filter_lut_life_k1.png", "filter_lut_life_k2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(group, name))) {
                out.write(ResourceServer.png(Color.BLUE, 64, 64));
            }
        }
        // Storing 1 under the group name marks it as ready, as the store does after a download.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("life", 1).apply();
        EditImageActivity editor = ui.open(tmp.getRoot());

        Bitmap before = ui.discardThenApply(R.id.btn_fliter, () -> {
            // the store is opened from the strip and hands the group back
            ui.click(R.id.filter_shop);
            // Clicking the store button starts FilterShopActivity; the intent is captured instead
            // of being run.
            Intent store = shadowOf(editor).getNextStartedActivity();
            assertEquals(FilterShopActivity.class.getName(), store.getComponent().getClassName());
            // Result code 1 with apply_filter = "life" is how the store hands the group back to
            // the editor.
            shadowOf(editor).receiveResult(store, 1, new Intent().putExtra("apply_filter", "life"));
            EditorTestSupport.idle(500);
            ui.tapRow(R.id.filters_list, 1, R.id.icon);
        });
        assertFalse(EditorTestSupport.samePixels(before, editor.mainBitmap));
        // The LUT images are solid blue, so the recoloured pixel comes out blue once alpha is
        // ignored.
        assertEquals(Color.BLUE, editor.mainBitmap.getPixel(5, 5) | 0xFF000000);
    }
}
