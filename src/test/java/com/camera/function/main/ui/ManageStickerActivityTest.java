/*
 * Exercises the screen that manages downloaded effects. It creates two folders under the online
 * effect directory, opens the manager from row 0 of tab 0 in the camera's panel, and deletes each
 * entry through its confirm dialog. After each deletion it checks that the folder is gone, that
 * the frame's unlock flag is cleared, and that the empty view replaces the list after the last
 * entry.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.EffectJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.function.main.effect.resource.EffectPaths;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ManageStickerActivityTest {

    /**
     * Same polling as in EffectJobsTest: at most 300 rounds of idling the looper and sleeping 10
     * ms before failing.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Clicks the row, idles so the confirm dialog shows, presses its positive button, then idles
     * again so the deletion and the list refresh run.
     */
    private static void delete(RecyclerView list, int position) {
        row(list, position).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadedEffectsAreListedDeletedOneByOneAndTheEmptyViewShowsAfterTheLast() throws Exception {
        // Clears the static LocalBroadcastManager so receivers left by earlier tests' screens do
        // not react here.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        CameraPreviewActivity camera = CameraTestSupport.startCamera();
        File frame = new File(EffectPaths.getOnlineEffectDir(), "frame_1");
        File glasses = new File(EffectPaths.getOnlineEffectDir(), "glasses_2");
        // frame_1 holds a file, so its deletion must remove contents, while glasses_2 is empty;
        // both mkdirs must succeed, so neither folder may be left over from an earlier run.
        assertTrue(frame.mkdirs() && glasses.mkdirs() && new File(frame, "1.png").createNewFile());
        // The flag is preset to true, and the later read defaults to true, so that read passes
        // only if deletion wrote false.
        PreferenceManager.getDefaultSharedPreferences(camera).edit().putBoolean("unlock_frame_0", true).apply();

        camera.findViewById(R.id.ib_sticker).performClick();
        row((RecyclerView) camera.findViewById(R.id.sticker_tab_list), 0).performClick();
        row((RecyclerView) camera.findViewById(R.id.sticker_list), 0).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(ManageStickerActivity.class.getName(), next.getComponent().getClassName());

        final ManageStickerActivity activity = Robolectric.buildActivity(ManageStickerActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.sticker_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // The listing order is not assumed; the adapter's stickerNames decides which row holds
        // frame_1.
        int frameRow = ((String) ReflectionHelpers.<java.util.List<String>>getField(list.getAdapter(), "stickerNames").get(0)).equals("frame_1") ? 0 : 1;
        delete(list, frameRow);
        assertFalse(frame.exists());
        assertTrue(glasses.exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("unlock_frame_0", true));
        assertEquals(1, list.getAdapter().getItemCount());

        delete(list, 0);
        assertFalse(glasses.exists());
        // The switch to the empty view is awaited rather than read at once, since it may arrive
        // through posted work.
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
