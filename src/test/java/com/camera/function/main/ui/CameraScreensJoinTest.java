/*
 * Checks how the camera screen joins the other screens. Flags left in the preferences open the
 * sticker and filter panels at start. The settings button passes the current facing and mode, a
 * restart broadcast replaces the screen with a new instance, and the gallery and home buttons
 * start their screens, with home also finishing this one. The steps run in order on one screen, so
 * the facing set by the switch click is what the settings intent reports.
 */
package com.camera.function.main.ui;

import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.camera.function.main.homepage.CameraHomePageActivity;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraScreensJoinTest {

    @Test
    public void hubRequestsOpenTheirPanelsAndTheButtonsOpenSettingsGalleryAndHub() {
        // Screens of earlier tests are never destroyed: a fresh broadcast manager keeps their receivers away.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // These are the flags as left for the camera: both panels requested and sticker tab 6
        // chosen.
        prefs.edit().putBoolean("open_camera_sticker", true).putInt("sticker_tab_click_index", 6)
                .putBoolean("open_camera_filter", true).apply();
        CameraPreviewActivity camera = startCamera();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.sticker_list).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filter_list).getVisibility());
        // Opening the panels consumes both open flags but keeps the chosen tab.
        assertEquals(6, prefs.getInt("sticker_tab_click_index", 0));
        assertFalse(prefs.getBoolean("open_camera_sticker", true) || prefs.getBoolean("open_camera_filter", true));

        // Switching first makes the settings intent report the front camera.
        camera.findViewById(R.id.switch_camera).performClick();
        camera.findViewById(R.id.ib_setting).performClick();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("isCameraFacingFront", false));
        assertFalse(settings.getBooleanExtra("isCollageMode", true));

        // Settings' reset asks the camera to start again with the defaults.
        LocalBroadcastManager.getInstance(camera).sendBroadcast(new Intent("restart_main_activity"));
        ShadowLooper.idleMainLooper();
        // The restart builds a new screen, and later clicks must go to that one, not the old one.
        assertNotSame(camera, CameraPreviewActivity.getInstance());
        camera = CameraPreviewActivity.getInstance();

        camera.findViewById(R.id.civ_gallery).performClick();
        assertEquals(com.image.singleselector.ImageProductionActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        camera.findViewById(R.id.ib_homepage).performClick();
        assertEquals(CameraHomePageActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // Going home also closes the camera screen.
        assertTrue(camera.isFinishing());
    }
}
