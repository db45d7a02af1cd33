/*
 * Drives the filter store screen end to end. A group already marked ready can be applied straight
 * away. A group that is not ready is downloaded from a loopback ResourceServer after a mobile-data
 * confirm, unpacked into the app's files folder, and then applied. A download the server cannot
 * answer ends with an error toast instead of a spinner. StatFs is shadowed so that the store's
 * free-space figures come from the host disk.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.StatFs;
import android.system.StructStatVfs;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditorTestSupport;
import com.brinelin.imageeditlibrary.editimage.ResourceServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterShopActivityTest {

    /**
     * Advances the main looper by 500 ms of virtual time, so posted and delayed UI work that is
     * due by then gets run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Lays the list out in a 1000 by 6000 box before looking up the row, so even the last rows (up
     * to position 10) have bound view holders. Without this, findViewHolderForAdapterPosition can
     * return null for a row that is off screen.
     */
    private static RecyclerView.ViewHolder row(FilterShopActivity shop, int position) {
        RecyclerView list = shop.findViewById(R.id.filter_group_lists);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the list measures without limits;
        // the explicit layout below then fixes its bounds.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void storeListsTheGroupsAndAppliesAReadyOneToTheEditor() {
        // a group unpacked earlier is marked ready by its int pref
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("life", 1).apply();
        // The store is built only after the "life" pref is set to 1, so it reads that group as
        // already unpacked when it fills its rows.
        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        idle();
        RecyclerView list = shop.findViewById(R.id.filter_group_lists);
        // The store lists 11 groups. The tests rely on "life" being at position 2 and the season
        // group at position 10.
        assertEquals(11, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder life = list.findViewHolderForAdapterPosition(2);
        assertTrue(life.itemView.findViewById(R.id.apply).isShown());
        life.itemView.findViewById(R.id.apply).performClick();

        assertTrue(shop.isFinishing());
        // Applying a group finishes the store with result code 1, not RESULT_OK (which is -1). The
        // group name travels in the apply_filter extra.
        assertEquals(1, shadowOf(shop).getResultCode());
        assertEquals("life", shadowOf(shop).getResultIntent().getStringExtra("apply_filter"));
    }

    /** StatFs as a phone has it: its stat fields hold the free space of the disk the app's files are on. */
    @Implements(StatFs.class)
    public static class PhoneStatFs extends ShadowStatFs {
        /**
         * Robolectric fills in the StatFs instance that is being built, so the constructor below
         * can overwrite its private mStat field.
         */
        @RealObject private StatFs real;

        @Override
        protected void __constructor__(String path) {
            super.__constructor__(path);
            long free = RuntimeEnvironment.getApplication().getFilesDir().getUsableSpace();
            // The StructStatVfs arguments are: block and fragment size 4096, then total, free and
            // available block counts all set to free / 4096. For example, 10,000 free bytes gives
            // 2 blocks, which is reported back as 8192 bytes. The trailing 255 is the maximum name
            // length.
            ReflectionHelpers.setField(real, "mStat", new StructStatVfs(4096, 4096, free / 4096, free / 4096, free / 4096, 0, 0, 0, 0, 0, 255));
        }
    }

    @Test
    @Config(shadows = PhoneStatFs.class)
    public void tappedGroupIsFetchedUnpackedAndAppliedAndAFailureEndsTheSpinner() throws Exception {
        // try-with-resources makes sure close() stops the server and puts back a plain OkGo
        // client, even when an assertion fails.
        try (ResourceServer server = new ResourceServer()) {
            // Any request whose path ends in /life.zip gets a zip of four entries. Every entry
            // holds the same 64 by 64 blue PNG and is named as a LUT or thumbnail image of the
            // life group.
            server.serve("/life.zip", ResourceServer.zip(ResourceServer.png(Color.BLUE, 64, 64),
                    "filter_lut_life_k1.png", "filter_lut_life_k2.png", "filter_thumb_life_k1.png", "filter_thumb_life_k2.png"));
            Context app = RuntimeEnvironment.getApplication();
            FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class).setup().windowFocusChanged(true).get();
            idle();

            // A tap on the row background of a group that is not ready starts the download flow.
            // The flow goes through the confirm dialog and does not apply the group.
            row(shop, 2).itemView.findViewById(R.id.background).performClick();
            idle();
            // the host's network is mobile data: the store asks before it downloads
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(shop.getString(R.string.download_by_data), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download and unpacking run off the main thread. The test therefore polls until
            // the "life" pref turns to 1, which marks the group as ready.
            EditorTestSupport.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("life", 0) == 1);
            File group = new File(app.getFilesDir(), "filter/life");
            assertTrue(new File(group, "filter_lut_life_k2.png").isFile());
            // After unpacking, the entries sit in files/filter/life and the downloaded archive is
            // no longer in that folder.
            assertFalse("the zip is removed", new File(group, "life.zip").exists());
            idle();
            assertTrue(row(shop, 2).itemView.findViewById(R.id.apply).isShown());

            // season is not on the server: the spinner ends with the error
            row(shop, 10).itemView.findViewById(R.id.background).performClick();
            // As with the first group, the mobile-data confirm has to be accepted before any
            // request is sent.
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the failure reaches the main thread after the server has answered
            EditorTestSupport.waitUntil(() -> server.requests.size() == 2 && shop.getString(R.string.download_failed)
                    .equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
            // Once the server has answered and the toast is up, idling once more flushes any UI
            // work still pending from the failure before the row is checked.
            idle();
            assertEquals(shop.getString(R.string.download_failed),
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            // The row's download indicator is hidden again, which shows that a failure does not
            // leave the row stuck in its loading state.
            assertFalse(row(shop, 10).itemView.findViewById(R.id.download).isShown());

            // the downloaded group's strip is handed to the editor
            row(shop, 2).itemView.findViewById(R.id.apply).performClick();
            // The group fetched earlier in this test now applies just as a group that was ready
            // from the start does in the first test.
            assertEquals("life", shadowOf(shop).getResultIntent().getStringExtra("apply_filter"));
        }
    }
}
