/*
 * Walks every button and grid cell of the camera home hub, checking which screen each one opens
 * and which flag prefs it sets for that screen. It then checks that Back has to be pressed twice
 * to exit. The tap helper clears the hub's click guard before every tap, so quick taps in a row
 * are not dropped.
 */
package com.camera.function.main.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.ui.SettingsActivity;
import com.galaxys.camera4k.R;
import com.image.singleselector.ImageProductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraHomePageActivityTest {
    /**
     * Set by the test before tap or cell is called. Both helpers read it.
     */
    private CameraHomePageActivity hub;

    /** A tap after a pause (the hub's controls share a 500 ms guard); gives the screen it opened. */
    private String tap(View view) {
        // Putting lastClickTime back to 0 makes every tap look as if it came long after the
        // previous one. Without this, the second tap would land inside the 500 ms guard and open
        // nothing.
        ReflectionHelpers.setField(hub, "lastClickTime", 0L);
        view.performClick();
        // Each call takes the next started intent from the shadow, so each tap has to start
        // exactly one screen for the expected names to line up.
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    private View cell(int position) {
        RecyclerView grid = (RecyclerView) hub.findViewById(R.id.rv_home_btn);
        // This assumes the grid has already been laid out, which the 100 ms idle in the test
        // allows for. A cell that is not yet bound would give a null view holder.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tilesAndGridOpenTheirScreensWithTheirPrefsAndBackTwiceExits() {
        ActivityController<CameraHomePageActivity> controller = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        hub = controller.get();
        // Idling for 100 ms lets work the hub posts during setup finish, including binding the
        // grid cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hub);
        String camera = CameraPreviewActivity.class.getName();

        assertEquals(SettingsActivity.class.getName(), tap(hub.findViewById(R.id.setting)));
        assertEquals(camera, tap(hub.findViewById(R.id.camera)));
        assertEquals(camera, tap(hub.findViewById(R.id.homepage_light_effect)));
        assertTrue(prefs.getBoolean("open_camera_sticker", false));
        assertEquals(6, prefs.getInt("sticker_tab_click_index", 0));
        assertEquals(camera, tap(hub.findViewById(R.id.homepage_filter)));
        assertTrue(prefs.getBoolean("open_camera_filter", false));
        assertEquals(camera, tap(hub.findViewById(R.id.homepage_eyes_enlarge)));
        assertTrue(prefs.getBoolean("open_camera_eyes_enlarge", false));
        assertEquals(camera, tap(hub.findViewById(R.id.homepage_slim_face)));
        assertTrue(prefs.getBoolean("open_camera_slim_face", false));

        // Prefs are cleared before the grid is tapped so that flags set by the tiles above cannot
        // make the grid checks pass. For example, open_camera_sticker is already true from the
        // light-effect tile.
        prefs.edit().clear().apply();
        assertEquals(ImageProductionActivity.class.getName(), tap(cell(0)));
        assertTrue(prefs.getBoolean("from_homepage_edit", false) && prefs.getBoolean("is_enter_from_homepage", false));
        // The hub goes through pause and resume between the two edit cells. After the second cell,
        // from_homepage_edit is expected to be false while is_need_to_show_ad is set.
        controller.pause().resume();
        assertEquals(ImageProductionActivity.class.getName(), tap(cell(1)));
        assertFalse(prefs.getBoolean("from_homepage_edit", false));
        assertTrue(prefs.getBoolean("is_need_to_show_ad", false) && prefs.getBoolean("is_enter_from_homepage", false));
        assertEquals(PrimeActivity.class.getName(), tap(cell(2)));
        assertEquals(FilterShopActivity.class.getName(), tap(cell(3)));
        assertTrue(prefs.getBoolean("mix_open_filter_store", false));
        // A second clear before cell 4, because the light-effect tile set open_camera_sticker
        // earlier and cell 4 has to prove it sets that flag itself.
        prefs.edit().clear().apply();
        assertEquals(camera, tap(cell(4)));
        assertTrue(prefs.getBoolean("open_camera_sticker", false));
        assertEquals(camera, tap(cell(5)));
        assertTrue(prefs.getBoolean("open_camera_video", false) && prefs.getBoolean("first_get_indicator_select_index", false));

        controller.windowFocusChanged(true);
        // onKeyDown is called directly. The first Back leaves the hub open, and the second one,
        // right after it, finishes it.
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(hub.isFinishing());
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hub.isFinishing());
        // On exit, index 2 is saved to indicator_select_index_when_finish. The default of -1 in
        // the lookup shows whether it was written at all.
        assertEquals(2, prefs.getInt("indicator_select_index_when_finish", -1));
    }
}
