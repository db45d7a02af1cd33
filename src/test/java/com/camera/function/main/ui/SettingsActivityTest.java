/*
 * Drives the settings screen under Robolectric. Each test builds SettingsActivity for the rear
 * camera in collage mode and finds its preference fragment by tag. It works the rows through tap
 * and choose, then checks the default SharedPreferences, the row summaries, started intents,
 * scheduled jobs and files on disk. tap clears the fragment's click guard and idles past it.
 * choose opens a list row and picks an item in the newest dialog. listIn searches a dialog's views
 * for its list. The main looper only moves when a test advances it, so every action is followed by
 * an idle before the assertions.
 */
package com.camera.function.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.camera.function.main.billing.PrimeDetailActivity;
import com.camera.function.main.feedback.FeedBackMoreActivity;
import com.camera.function.main.util.CameraDirectory;
import com.galaxys.camera4k.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Kept so a test can drive the lifecycle itself, for example pause then resume after granting
     * a permission.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Screens of earlier tests are never destroyed: a fresh broadcast manager keeps their receivers away.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The extras pick the rear camera and collage mode; the first test relies on collage mode
        // disabling the rear picture-quality row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("isCameraFacingFront", false).putExtra("isCollageMode", true);
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        activity = controller.get();
        // Lets work the activity posted during setup run before the fragment is looked up.
        idle(300);
        // If no fragment carries this tag the cast yields null and every later findPreference call
        // throws.
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every message that falls due in that
     * window.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap after a pause: the rows share a 500 ms guard against double taps. */
    private Preference tap(String key) {
        // Zeroing lastClickTime makes the guard treat the previous click as long past, so
        // back-to-back taps in one test are not dropped; idling 600 ms, longer than the guard,
        // also runs what the click posted.
        ReflectionHelpers.setField(fragment, "lastClickTime", 0L);
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        idle(600);
        return preference;
    }

    private void choose(String key, String value) {
        ListPreference list = (ListPreference) tap(key);
        // Selects by the index of the stored value, so tests name entry values rather than shown
        // labels; findIndexOfValue gives -1 for a value not in the list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(list.findIndexOfValue(value));
        idle(10);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none;
     * it is used on a dialog's decor view.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void switchesAndListsAreStoredUnderTheCameraKeys() {
        // Collage mode comes from the intent built in setUp.
        assertFalse("collage mode locks the picture sizes", fragment.findPreference(PrefKeys.rearQualityKey()).isEnabled());
        String[] switches = {PrefKeys.getReviewPicturesKey(), PrefKeys.getFloatingButtonKey(), PrefKeys.getSleepModeKey(),
                PrefKeys.getPhotoFocusShootKey(), PrefKeys.getFrontCameraMirrorKey(), PrefKeys.getPhotoWatermarkKey(),
                PrefKeys.systemShutterSoundKey()};
        for (String key : switches) {
            // Reading the state first means each switch is checked for flipping, whatever its
            // default.
            boolean before = ((SwitchPreference) fragment.findPreference(key)).isChecked();
            tap(key);
            // The fallback is the old state, so a key the tap never wrote fails the check.
            assertEquals(key, !before, prefs.getBoolean(key, before));
        }
        choose(PrefKeys.getGridKey(), "preference_grid_3x3");
        assertEquals("preference_grid_3x3", prefs.getString(PrefKeys.getGridKey(), null));
        // The summary shows the label "3x3", not the stored value "preference_grid_3x3".
        assertEquals("3x3", fragment.findPreference(PrefKeys.getGridKey()).getSummary());
        choose(PrefKeys.getTimerKey(), "5");
        assertEquals("5", prefs.getString(PrefKeys.getTimerKey(), null));
        choose(PrefKeys.getDefaultCameraKey(), "default_front_camera");
        assertEquals("default_front_camera", prefs.getString(PrefKeys.getDefaultCameraKey(), null));
        choose("preference_volume", "volume_zoom");
        assertEquals("volume_zoom", prefs.getString("preference_volume", null));
        // Choosing a rear video size also sets the change_rear_video_size preference and the
        // static CameraApplication.videoSizeChanged flag.
        choose(PrefKeys.getBackVideoSizeKey(), "video_size_vga");
        assertEquals("video_size_vga", prefs.getString(PrefKeys.getBackVideoSizeKey(), null));
        assertTrue(prefs.getBoolean("change_rear_video_size", false));
        assertTrue(CameraApplication.videoSizeChanged);
        // The front quality is never chosen in this test, yet it must read
        // front_camera_quality_medium after these steps.
        assertEquals("front_camera_quality_medium", prefs.getString(PrefKeys.frontQualityKey(), null));
    }

    @Test
    public void timerRowOffersItsChoicesAndShowsTheChosenTime() {
        // the user taps Timer, picks 5 s, then comes back to Settings later
        choose(PrefKeys.getTimerKey(), "5");
        // Picking a timer value starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The summary is the value followed by the unit string; choosing "5" gives "5" plus
        // preference_unit_s.
        String fiveSeconds = "5" + activity.getString(R.string.preference_unit_s);
        assertEquals(fiveSeconds, fragment.findPreference(PrefKeys.getTimerKey()).getSummary());
        // Running setUp again builds a new activity and fragment over the same preferences, as a
        // return to Settings would, so this summary must come from the stored value.
        setUp();
        assertEquals(fiveSeconds, fragment.findPreference(PrefKeys.getTimerKey()).getSummary());
    }

    @Test
    public void locationTagsAskForPermissionThenStartAndStopLocating() {
        // The assertion below expects the permission request from this camera screen, not from
        // Settings, so the camera is started first.
        CameraPreviewActivity camera = CameraTestSupport.startCamera();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider on, turning tags on has a provider to register a listener
        // with.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SwitchPreference tags = (SwitchPreference) tap(PrefKeys.getLocationTagsKey());
        // Without the permission the switch stays off and a request is made instead.
        assertFalse(tags.isChecked());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once the grant is in place, a pause and resume is what turns the switch on, enables the
        // location watermark row and starts locating.
        controller.pause().resume();
        idle(400);
        assertTrue(tags.isChecked());
        assertTrue(prefs.getBoolean(PrefKeys.getLocationTagsKey(), false));
        assertTrue(fragment.findPreference(PrefKeys.getPhotoLocationWatermarkKey()).isEnabled());
        // Exactly one listener, so turning tags on registered once.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // Turning tags off removes that listener and disables the location watermark row again.
        tap(PrefKeys.getLocationTagsKey());
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertFalse(fragment.findPreference(PrefKeys.getPhotoLocationWatermarkKey()).isEnabled());
    }

    @Test
    public void rowsOpenRateShareFeedbackAndPrivacy() {
        // Rate opens a dialog rather than an activity.
        tap("preference_rate");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap("preference_share");
        // Share starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tap("preference_feedback");
        assertEquals(FeedBackMoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap("preference_privacy_policy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrimeDetailActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy row reuses PrimeDetailActivity, told by the "privacy" extra what to show.
        assertEquals("privacy", privacy.getStringExtra("is_prime_detail"));
    }

    @Test
    public void notificationSwitchSchedulesAndResetCancelsAndRestartsTheCamera() {
        // The shadow scheduler keeps pending jobs in memory, so these counts follow the screen's
        // own schedule and cancel calls.
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tap(PrefKeys.getNotificationPushKey());
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        // Job 1001 repeats every 3600000 ms, which is one hour.
        assertEquals(1001, job.getId());
        assertEquals(3600000L, job.getIntervalMillis());
        tap(PrefKeys.getNotificationPushKey());
        assertEquals(0, jobs.getAllPendingJobs().size());

        // Switched on a third time so that reset has both a stored value and a pending job to
        // clear.
        tap(PrefKeys.getNotificationPushKey());
        final List<String> received = new ArrayList<>();
        // Registered on the instance setUp made fresh, so only this receiver hears the restart.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("restart_main_activity"));
        // Reset asks for confirmation first; its positive button carries out the reset.
        tap("preference_reset");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Reset removes the key rather than writing false.
        assertFalse(prefs.contains(PrefKeys.getNotificationPushKey()));
        // The fallback is true, so this passes only if reset wrote false.
        assertFalse(prefs.getBoolean("show_permission_dialog", true));
        assertEquals(0, jobs.getAllPendingJobs().size());
        // One restart broadcast, then the settings screen finishes.
        assertEquals(1, received.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveLocationPickerMakesAFolderAndStoresTheChosenOne() {
        // The save-location row opens a folder picker dialog.
        tap(PrefKeys.getSaveLocationKey());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The neutral button opens a second dialog whose view is an EditText for the new folder's
        // name.
        picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Trips");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The new folder is made under the default save folder.
        File trips = new File(CameraDirectory.getSaveFolder(CameraDirectory.DEFAULT_FOLDER), "Trips");
        assertTrue(trips.isDirectory());

        // The picker's list has no id the test can use, so it is found by searching the dialog's
        // window.
        ListView folders = listIn(picker.getWindow().getDecorView());
        int position = -1;
        // position takes the last row whose text is "Trips".
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Trips".equals(folders.getAdapter().getItem(i).toString())) position = i;
        }
        folders.performItemClick(null, position, position);
        // Confirming stores the folder's absolute path, and a new CameraDirectory then reports it
        // as the save folder.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(picker.isShowing());
        assertEquals(trips.getAbsolutePath(), prefs.getString(PrefKeys.getSaveLocationKey(), null));
        assertEquals(trips, new CameraDirectory(activity).getSaveFolder());
    }
}
