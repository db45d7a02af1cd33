/*
 * Builds the camera settings screen from a preference XML resource. It then wires the preferences
 * to listeners that refresh summary text, log analytics events and, for some, start side effects
 * such as location updates, notification scheduling or a full settings reset. List summaries are
 * set twice: once in onCreate from the value already stored in the default SharedPreferences, and
 * again in each change listener from the incoming value. Location tagging needs a permission round
 * trip: the change listener requests the permission and sets a pending flag, and onResume commits
 * or rolls back the switch when the screen returns. A shared last-click timestamp throttles the
 * entries that open other screens, and static helpers choose a preview size from supported camera
 * sizes and open a store listing.
 */
package com.camera.function.main.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.UI.RateStar.RateStarDialog;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import com.camera.function.main.billing.PrimeActivity;
import com.camera.function.main.billing.PrimeDetailActivity;
import com.camera.function.main.service.NotificationJobService;
import com.camera.function.main.service.NotificationService;
import com.camera.function.main.util.AnalyticsHelper;
import com.camera.function.main.util.FirebaseAnalytic;
import com.camera.function.main.util.LocationHelper;
import com.camera.function.main.util.RateGuard;
import com.camera.function.main.util.ShareGuard;
import com.camera.function.main.util.StateUtil;
import com.camera.function.main.feedback.FeedBackMoreActivity;
import com.galaxys.camera4k.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on being created with an arguments bundle, because onCreate reads the collage flag from
 * it. The preference fields exist because listeners and later lifecycle callbacks must reach those
 * preferences after onCreate has returned.
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * The four size lists first get placeholder entries in onCreate and then their real entry
     * arrays in the setup methods. They are fields because their change listeners rewrite their
     * summaries.
     */
    private ListPreference rearResolutionPref;
    private ListPreference frontResolutionPref;
    private ListPreference rearVideoSizePref;
    private ListPreference frontVideoSizePref;

    /**
     * Held as fields because onResume has to check or uncheck both switches after a location
     * permission request comes back.
     */
    private SwitchPreference locationTagsPref;
    private SwitchPreference locationWatermarkPref;
    /**
     * Set when the location-tags switch had to ask for permission; onResume reads it once, clears
     * it, and then either turns tags on or rolls both switches back.
     */
    private boolean pendingLocationPermission;
    /**
     * Shared by the feedback, rate, share, remove-ad and privacy handlers, so an accepted tap on
     * any one of them blocks all five for 500 ms. It starts at 0, so the first tap after creation
     * always passes the check.
     */
    private long lastClickTime;

    public static boolean faceDetectionSupported;
    /**
     * Written in onResume from the stored purchase flags and read there to choose the remove-ad
     * icon.
     */
    private boolean isAdRemoved;
    /**
     * Taken from the fragment arguments in onCreate; when true, both photo resolution lists are
     * disabled, while the video size lists stay usable.
     */
    private boolean isCollageMode = false;

    /**
     * Folder picker opened by SaveLocationClickListener. On dismissal it passes the selected
     * folder name to the hosting SettingsActivity for saving; the cast requires that activity
     * type, and when the dialog is no longer attached nothing is saved.
     */
    public static class FolderPickerDialog extends BaseDialogFragment {
        /**
         * Runs on every dismissal, whether a folder was picked or the dialog was cancelled, so
         * whatever getSelectedName returns at that moment is passed on; super.onDismiss runs only
         * after the save call.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            String folder = getSelectedName();
            if (activity != null) {
                activity.savePreference(folder);
            }

            super.onDismiss(dialog);
        }
    };

    /**
     * Returns the size with the greatest height, or null for an empty list. Width is never
     * compared, and a strict greater-than keeps the earlier entry on ties, so for heights 720,
     * 1080, 1080 the first 1080 entry is returned.
     */
    public static Camera.Size findLargestSize(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }
        Camera.Size maxSize = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.height > maxSize.height) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    /**
     * Returns null for an empty list. Otherwise it starts from the first size and moves to a size
     * only if that size is nearer in height to ScreenUtils.getScreenWidth() and at least as tall.
     */
    public static Camera.Size findClosestSize(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }
        int targetHeight = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        // The first size is kept as the answer unless a later one qualifies, so the result can be
        // shorter than the target. With a target of 1080 and heights 480, 720, 1080, 2160: 720 is
        // nearer than 480 but shorter, so it is skipped; 1080 is taken; 2160 is farther, so 1080
        // is returned.
        Camera.Size closestSize = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (Math.abs(size.height - targetHeight) < Math.abs(closestSize.height - targetHeight)) {
                if (size.height >= targetHeight) {
                    closestSize = size;
                }
            }
        }
        return closestSize;
    }

    /**
     * Chooses a size between the tallest supported size and the one nearest the screen width. It
     * averages those two heights, prefers sizes at or above both the average and the screen width,
     * then falls back to sizes between the screen width and the average, and finally to the
     * nearest size. Returns null for an empty list. With a target of 1080 and heights 1080, 1440,
     * 1920, 2160, the average is (2160 + 1080) / 2 = 1620, the candidates are 1920 and 2160, and
     * 1920 wins as nearer to 1620.
     */
    public static Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }
        int targetHeight = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        Camera.Size maxSize = findLargestSize(sizes);
        Camera.Size closeSize = findClosestSize(sizes);
        // Integer division, so odd sums round down; for heights 2160 and 1080 the average is 1620.
        // Neither helper can return null here because the list is known to be non-empty.
        int average = (maxSize.height + closeSize.height) / 2;

        // A candidate must reach both the average and the screen width, so every candidate lies at
        // or above the average.
        List<Camera.Size> candidatesList = new ArrayList<Camera.Size>();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.height >= average && size.height >= targetHeight) {
                candidatesList.add(size);
            }
        }

        // Exactly one candidate is not enough: control then goes to the second-choice search. With
        // a target of 1080 and heights 480, 720, 1080, 2160 the average is 1620, the only
        // candidate is 2160, and the fallback returns 1080 instead.
        if (candidatesList.size() > 1) {
            Camera.Size closestSize = candidatesList.get(0);
            for (int i = 1; i < candidatesList.size(); i++) {
                Camera.Size size = candidatesList.get(i);
                // Strict less-than keeps the earlier candidate when two are equally far from the
                // average.
                if (Math.abs(size.height - average) < Math.abs(closestSize.height
                        - average)) {
                    closestSize = size;
                }
            }
            // Device-specific branch: on one model matched by both the model and manufacturer
            // strings, a 3840x2160 pick is replaced by the first candidate whose height is not
            // 2160 and whose width is not 3840. If no candidate passes both tests, the loop ends
            // and the 3840x2160 pick is returned anyway.
            if (Build.MODEL.equals("MI MAX") && Build.MANUFACTURER.equals("Xiaomi")) {
                if (closestSize.height == 2160 && closestSize.width == 3840) {
                    for (int j = 0; j < candidatesList.size(); j++) {
                        Camera.Size curSize = candidatesList.get(j);
                        if (curSize.height != 2160 && curSize.width != 3840) {
                            return curSize;
                        }
                    }
                }
            }
            return closestSize;

        } else {
            // Second choices lie between the screen width and the average, inclusive at both ends,
            // and the one nearest the average wins.
            List<Camera.Size> secondChoicesList = new ArrayList<Camera.Size>();
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);
                if (size.height <= average && size.height >= targetHeight) {
                    secondChoicesList.add(size);
                }
            }
            if (secondChoicesList.size() > 0) {
                // The strict comparison keeps the earliest size on ties: around an average of
                // 1620, heights 1440 and 1800 are both 180 away, and whichever is listed first is
                // returned.
                Camera.Size closestSize = secondChoicesList.get(0);

                for (int i = 1; i < secondChoicesList.size(); i++) {
                    Camera.Size size = secondChoicesList.get(i);
                    if (Math.abs(average - size.height) < Math.abs(average
                            - closestSize.height)) {
                        closestSize = size;
                    }
                }
                return closestSize;
            } else {
                // No size falls in either band, so the result of findClosestSize is returned,
                // which can be shorter than the screen width. With a target of 1080 and heights
                // 480 and 720, the average is 600, both bands are empty, and 480 is returned.
                return closeSize;
            }
        }
    }

    /**
     * Inflates the preferences, then attaches listeners one preference at a time. Every
     * findPreference result is used without a null check, so each key looked up here must exist in
     * whichever XML layout was inflated.
     */
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing collage key reads as false; a missing arguments bundle is not allowed here.
        isCollageMode = getArguments().getBoolean("isCollageMode", false);
        // On API 21 and above, large and extra-large screens get preferences_4_x and smaller
        // screens get preferences; below API 21 preferences_4_x is inflated whatever the screen
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isLargeScreen(getActivity())) {
                addPreferencesFromResource(com.galaxys.camera4k.R.xml.preferences_4_x);
            } else {
                addPreferencesFromResource(com.galaxys.camera4k.R.xml.preferences);
            }
        } else {
            addPreferencesFromResource(com.galaxys.camera4k.R.xml.preferences_4_x);
        }

        locationTagsPref = (SwitchPreference) findPreference("preference_location_tags");
        // Returning false while permission is missing leaves the switch unchanged and stores
        // nothing; onResume later turns the switch on itself if the permission was granted.
        locationTagsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Only coarse location is checked. When it is missing, the request goes through a
                // static method on CameraPreviewActivity, and the pending flag tells onResume to
                // look again.
                boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    CameraPreviewActivity.requestLocationPermission();
                    pendingLocationPermission = true;
                    return false;
                }

                // The switch delivers its new value as a Boolean, so its string form is compared
                // with true.
                if (o.toString().equals("true")) {
                    // Locating starts, and the watermark switch is enabled, 300 ms later through
                    // the decor view's handler, after this listener has returned true and the new
                    // value has been stored.
                    getActivity().getWindow().getDecorView().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    LocationHelper.startLocating(CameraApplication.getAppContext());
                                    locationWatermarkPref.setEnabled(true);
                                }
                            }, 300);
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_gpstags_on");
                } else {
                    // Turning tags off stops locating at once, and unchecks and disables the
                    // watermark switch, so the watermark switch is never left on while tags are
                    // off through this path.
                    LocationHelper.stopLocating();
                    locationWatermarkPref.setChecked(false);
                    locationWatermarkPref.setEnabled(false);
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_gpstags_off");
                }
                return true;
            }
        });

        // Assigned after the tags listener above is registered; that listener only fires on user
        // interaction after onCreate returns, so the field is set whenever it runs.
        locationWatermarkPref = (SwitchPreference) findPreference("preference_photo_location_watermark");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
        // The watermark switch starts enabled only when the stored location-tags flag is true,
        // read under the key PrefKeys supplies and defaulting to false.
        boolean locationState = prefs.getBoolean(PrefKeys.getLocationTagsKey(), false);
        if (locationState) {
            locationWatermarkPref.setEnabled(true);
        } else {
            locationWatermarkPref.setEnabled(false);
        }

        locationWatermarkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The new value is cast straight to boolean, which depends on the switch handing
                // over a Boolean.
                boolean isOn = (boolean) (o);
                if (isOn) {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_location_watermark_on");
                } else {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_location_watermark_off");
                }
                return true;
            }
        });


        // The list preferences below share one pattern: read the stored value once to set the
        // initial summary, then keep the summary in step from the change listener. A stored value
        // that matches no known option, or no value at all, leaves the summary from the XML in
        // place.
        final ListPreference defaultCameraPref = (ListPreference) findPreference("preference_default_camera");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String defaultCameraNum = sp.getString(
                "preference_default_camera", null);
        if (defaultCameraNum != null) {
            if (defaultCameraNum.equals("default_rear_camera")) {
                defaultCameraPref.setSummary(getResources()
                        .getString(com.galaxys.camera4k.R.string.preference_rear_camera));
            } else if (defaultCameraNum.equals("default_front_camera")) {
                defaultCameraPref.setSummary(getResources()
                        .getString(com.galaxys.camera4k.R.string.preference_front_camera));
            }
        }

        defaultCameraPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // Returning true lets the preference store the new value itself; this
                        // listener only rewrites the visible summary and logs which option was
                        // chosen, with a readable label as the analytics value.
                        String value = newValue.toString();
                        if (value != null) {
                            if (value.equals("default_rear_camera")) {
                                defaultCameraPref.setSummary(getResources()
                                        .getString(com.galaxys.camera4k.R.string.preference_rear_camera));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_defaultcam_para",
                                        "Rear camera");
                            } else if (value.equals("default_front_camera")) {
                                defaultCameraPref.setSummary(getResources()
                                        .getString(com.galaxys.camera4k.R.string.preference_front_camera));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_defaultcam_para",
                                        "Front camera");
                            }
                        }

                        return true;
                    }
                });

        // Only logs that the entry was tapped; it neither changes nor stores a value.
        defaultCameraPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_defaultcam");
                        return true;
                    }
                });

        // Date stamp summaries use fixed pattern text for the three explicit formats, and
        // localized strings for the default and none options.
        final ListPreference datestampPref = (ListPreference) findPreference("preference_stamp_dateformat");
        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String datestampFormat = sp1.getString("preference_stamp_dateformat", null);

        if (datestampFormat != null) {
            if (datestampFormat.equals("preference_stamp_dateformat_default")) {
                datestampPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_default));
            } else if (datestampFormat
                    .equals("preference_stamp_dateformat_yyyymmdd")) {
                datestampPref.setSummary("yyyy/mm/dd");
            } else if (datestampFormat
                    .equals("preference_stamp_dateformat_ddmmyyyy")) {
                datestampPref.setSummary("dd/mm/yyyy");
            } else if (datestampFormat
                    .equals("preference_stamp_dateformat_mmddyyyy")) {
                datestampPref.setSummary("mm/dd/yyyy");
            } else if (datestampFormat.equals("preference_stamp_dateformat_none")) {
                datestampPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_none));
            }
        }

        // Unknown values fall through every branch, so no summary change and no analytics event
        // happen, but true is still returned and the value is stored.
        datestampPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = newValue.toString();
                        if (value != null) {
                            if (value.equals("preference_stamp_dateformat_default")) {
                                datestampPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_default));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_datestamp_para",
                                        "Default");
                            } else if (value
                                    .equals("preference_stamp_dateformat_yyyymmdd")) {
                                datestampPref.setSummary("yyyy/mm/dd");
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_datestamp_para",
                                        "yyyy/mm/dd");
                            } else if (value
                                    .equals("preference_stamp_dateformat_ddmmyyyy")) {
                                datestampPref.setSummary("dd/mm/yyyy");
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_datestamp_para",
                                        "dd/mm/yyyy");
                            } else if (value
                                    .equals("preference_stamp_dateformat_mmddyyyy")) {
                                datestampPref.setSummary("mm/dd/yyyy");
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_datestamp_para",
                                        "mm/dd/yyyy");
                            } else if (value
                                    .equals("preference_stamp_dateformat_none")) {
                                datestampPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_none));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_datestamp_para",
                                        "None");
                            }
                        }
                        return true;
                    }
                });

        datestampPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_datestamp");
                        return true;
                    }
                });

        // Time stamp options are default, 12 hour, 24 hour and none, each shown with a localized
        // summary string.
        final ListPreference timestampPref = (ListPreference) findPreference("preference_stamp_timeformat");
        SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String timestampFormat = sp2.getString(
                "preference_stamp_timeformat", null);

        if (timestampFormat != null) {
            if (timestampFormat.equals("preference_stamp_timeformat_default")) {
                timestampPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_default));
            } else if (timestampFormat
                    .equals("preference_stamp_timeformat_12hour")) {
                timestampPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_12_hour));
            } else if (timestampFormat
                    .equals("preference_stamp_timeformat_24hour")) {
                timestampPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_24_hour));
            } else if (timestampFormat.equals("preference_stamp_timeformat_none")) {
                timestampPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_none));
            }
        }

        timestampPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = newValue.toString();
                        if (value != null) {
                            if (value.equals("preference_stamp_timeformat_default")) {
                                timestampPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_default));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_timestamp_para",
                                        "Default");
                            } else if (value
                                    .equals("preference_stamp_timeformat_12hour")) {
                                timestampPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_12_hour));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_timestamp_para",
                                        "12 hour");
                            } else if (value
                                    .equals("preference_stamp_timeformat_24hour")) {
                                timestampPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_24_hour));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_timestamp_para",
                                        "24 hour");
                            } else if (value
                                    .equals("preference_stamp_timeformat_none")) {
                                timestampPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_none));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_timestamp_para",
                                        "None");
                            }
                        }

                        return true;
                    }
                });

        timestampPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_timestamp");
                        return true;
                    }
                });

        // The four volume options each map to a localized summary, and analytics records them
        // under the volume-key event with readable labels.
        final ListPreference volumePref = (ListPreference) findPreference("preference_volume");
        SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String volume = sp3.getString("preference_volume", null);

        if (volume != null) {
            if (volume.equals("volume_take_pictures")) {
                volumePref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_take_pictures));
            } else if (volume.equals("volume_record_video")) {
                volumePref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_record_video));
            } else if (volume.equals("volume_zoom")) {
                volumePref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_zoom));
            } else if (volume.equals("volume_system_volume")) {
                volumePref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_system_volum));
            }
        }

        volumePref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = newValue.toString();
                        if (value != null) {
                            if (value.equals("volume_take_pictures")) {
                                volumePref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_take_pictures));
                                AnalyticsHelper
                                        .logEventWithValue(getActivity(),
                                                "set_click_volumekey_para",
                                                "Take pictures");
                            } else if (value.equals("volume_record_video")) {
                                volumePref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_record_video));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_volumekey_para",
                                        "Record video");
                            } else if (value.equals("volume_zoom")) {
                                volumePref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_zoom));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_volumekey_para",
                                        "Zoom");
                            } else if (value.equals("volume_system_volume")) {
                                volumePref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_system_volum));
                                AnalyticsHelper.logEventWithValue(getActivity(), "set_click_volumekey_para", "System volume");
                            }
                        }

                        return true;
                    }
                });

        volumePref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_volumekey");
                        return true;
                    }
                });

        // Grid options are none, 3x3 and square; 3x3 uses a literal summary and the other two use
        // localized strings.
        final ListPreference gridPref = (ListPreference) findPreference("preference_grid");
        SharedPreferences sp4 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String gridFormat = sp4.getString("preference_grid", null);

        if (gridFormat != null) {
            if (gridFormat.equals("preference_grid_none")) {
                gridPref.setSummary(getResources().getString(
                        com.galaxys.camera4k.R.string.preference_none));
            } else if (gridFormat.equals("preference_grid_3x3")) {
                gridPref.setSummary("3x3");
            } else if (gridFormat.equals("preference_grid_square")) {
                gridPref
                        .setSummary(getResources().getString(com.galaxys.camera4k.R.string.preference_square));
            }
        }

        gridPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = newValue.toString();
                        if (value != null) {
                            if (value.equals("preference_grid_none")) {
                                gridPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_none));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_grid_para", "None");
                            } else if (value.equals("preference_grid_3x3")) {
                                gridPref.setSummary("3x3");
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_grid_para", "3x3");
                            } else if (value.equals("preference_grid_square")) {
                                gridPref.setSummary(getResources().getString(
                                        com.galaxys.camera4k.R.string.preference_square));
                                AnalyticsHelper.logEventWithValue(
                                        getActivity(), "set_click_grid_para",
                                        "Square");
                            }
                        }

                        return true;
                    }
                });

        gridPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_grid");
                        return true;
                    }
                });

        // The timer summary is the stored value followed by a localized unit string. Analytics
        // gets the raw value with an S suffix instead, so a value of 3 is logged as 3S.
        final ListPreference timerPref = (ListPreference) findPreference("preference_timer");
        SharedPreferences sp0 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String timerFormat = sp0.getString("preference_timer", null);

        if (timerFormat != null) {
            timerPref.setSummary(timerFormat
                    + getResources().getString(com.galaxys.camera4k.R.string.preference_unit_s));
        }

        timerPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = newValue.toString();
                        if (value != null) {
                            timerPref.setSummary(value
                                    + getResources().getString(com.galaxys.camera4k.R.string.preference_unit_s));
                            AnalyticsHelper.logEventWithValue(
                                    getActivity(), "set_click_timer_para", value + "S");
                        }
                        return true;
                    }
                });

        // Throttled through lastClickTime: taps within 500 ms of the last accepted tap on any
        // throttled entry are ignored. The feedback screen is started only if the intent resolves
        // to an activity; failures are swallowed, and the timestamp is updated either way.
        Preference feedbackPref = findPreference("preference_feedback");
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        Intent intent = new Intent(getActivity(), FeedBackMoreActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(com.galaxys.camera4k.R.anim.activity_in, 0);
                        }
                    } catch (Exception e) {
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        // Rate goes through rateApp, which can return without showing anything; the throttle
        // timestamp is updated even then.
        Preference rvPref = findPreference("preference_rate");
        rvPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    rateApp();
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        // Same throttle as rate; shareApp can also decline silently, and the timestamp is still
        // updated.
        Preference shPref = findPreference("preference_share");
        shPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    shareApp();
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        // Every accepted tap ends in the same prime-user toast, whichever branch is taken below,
        // and then moves the throttle timestamp.
        Preference removeAdPref = findPreference("preference_remove_ad");
        removeAdPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    boolean isRemoveAd = PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getBoolean("is_remove_ad", false);
                    if (!isRemoveAd) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean("is_prime_month", false);
                        // The purchase screen is never reached; the prime toast is always shown.
                        if (1 == 0) {
                            try {
                                getActivity().startActivity(new Intent(getActivity(), PrimeActivity.class));
                                getActivity().overridePendingTransition(com.galaxys.camera4k.R.anim.activity_in, 0);
                                FirebaseAnalytic.onEvent(getActivity(), "remove_ad_click");
                            } catch (Exception e) {
                            }
                        } else {
                            ToastUtil.makeText(getActivity(), getResources().getString(com.galaxys.camera4k.R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With is_remove_ad already stored as true, the same toast is shown as in
                        // the unset case.
                        ToastUtil.makeText(getActivity(), getResources().getString(com.galaxys.camera4k.R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        // This switch and the ones after it, up to the notification switch, only log an on or off
        // analytics event and return true so the new value is stored as usual.
        Preference watermarkPref = findPreference("preference_photo_watermark");
        watermarkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_watermark_on");
                } else {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_watermark_off");
                }

                return true;
            }
        });

        Preference faceDetectionPref = findPreference("preference_face_detection");
        faceDetectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_facedetection_on");
                } else {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_facedetection_off");
                }
                return true;
            }
        });

        Preference photoFocusShootPref = findPreference("preference_photo_focus_shoot");
        photoFocusShootPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_photo_focus_shoot_on");
                } else {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_photo_focus_shoot_off");
                }
                return true;
            }
        });

        // The stored review flag, defaulting to false, is copied onto the switch before its
        // listener is attached, so this sync logs no analytics event.
        SwitchPreference reviewPref = (SwitchPreference) findPreference("preference_review_pictures");
        boolean is_reviewOn = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext())
                .getBoolean("preference_review_pictures", false);
        if (is_reviewOn) {
            reviewPref.setChecked(true);
        } else {
            reviewPref.setChecked(false);
        }

        reviewPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_review_on");
                } else {
                    AnalyticsHelper.logEvent(getActivity(), "set_click_review_off");
                }

                return true;
            }
        });

        Preference mirrorPref = findPreference("preference_f_camera_mirror");
        mirrorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(getActivity(), "set_click_mirror_on");
                } else {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_mirror_off");
                }

                return true;
            }
        });

        Preference soundsPref = findPreference("preference_shutter_sound");
        soundsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_sound_on");
                } else {
                    AnalyticsHelper.logEvent(
                            getActivity(), "set_click_sound_off");
                }
                return true;
            }
        });

        Preference floatingBtnPref = findPreference("preference_floating_camera_button");
        floatingBtnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(getActivity(), "set_click_floatbutton_on");
                } else {
                    AnalyticsHelper.logEvent(getActivity(), "set_click_floatbutton_off");
                }
                return true;
            }
        });

        // Unlike the other switches, this one logs under main_click_ event names rather than
        // set_click_ ones.
        Preference sleepModePref = findPreference("preference_sleep_mode");
        sleepModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    AnalyticsHelper.logEvent(getActivity(),
                            "main_click_sleepmode_on");
                } else {
                    AnalyticsHelper.logEvent(getActivity(),
                            "main_click_sleepmode_off");
                }
                return true;
            }
        });

        // Same sync as the review switch: the stored push flag, default false, is set on the
        // switch before its listener exists.
        SwitchPreference notificationPref = (SwitchPreference) findPreference("preference_notification_push");
        boolean isNotificationOn = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext())
                .getBoolean("preference_notification_push", false);
        if (isNotificationOn) {
            notificationPref.setChecked(true);
        } else {
            notificationPref.setChecked(false);
        }
        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning push on schedules the job-based service on API 21 and above and the
                // older service below it; turning it off cancels the matching one. Scheduling
                // errors are swallowed, and the analytics event is sent even when scheduling
                // failed.
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NotificationJobService.schedule(CameraApplication.getAppContext());
                        } else {
                            NotificationService.schedule(CameraApplication.getAppContext());
                        }
                    } catch (Exception e) {
                    }
                    FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "setting_click_push_on");
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NotificationJobService.cancel(CameraApplication.getAppContext());
                        } else {
                            NotificationService.cancel(CameraApplication.getAppContext());
                        }
                    } catch (Exception e) {
                    }
                    FirebaseAnalytic.onEvent(CameraApplication.getAppContext(), "setting_click_push_off");
                }
                return true;
            }
        });

        // Throttled like the other navigation entries. It opens PrimeDetailActivity with
        // is_prime_detail set to privacy and the same entry animation as the feedback screen.
        Preference privacyPref = findPreference("preference_privacy_policy");
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    Intent intent = new Intent(getActivity(), PrimeDetailActivity.class);
                    intent.putExtra("is_prime_detail", "privacy");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(com.galaxys.camera4k.R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        // Keys of the four size lists; each key must be present in the inflated layout.
        rearResolutionPref = (ListPreference) findPreference("rear_camera_resolution");
        frontResolutionPref = (ListPreference) findPreference("front_camera_resolution");
        rearVideoSizePref = (ListPreference) findPreference("rear_camera_video_size");
        frontVideoSizePref = (ListPreference) findPreference("front_camera_video_size");
        // Placeholder entries give each list a non-empty entry set before the setup methods run;
        // if setupResolutionPrefs fails, its catch leaves these placeholders in place.
        String[] tempValues = new String[]{"1", "2", "3"};

        rearResolutionPref.setEntries(tempValues);
        rearResolutionPref.setEntryValues(tempValues);
        rearResolutionPref.setDefaultValue("1");

        frontResolutionPref.setEntries(tempValues);
        frontResolutionPref.setEntryValues(tempValues);
        frontResolutionPref.setDefaultValue("1");

        rearVideoSizePref.setEntries(tempValues);
        rearVideoSizePref.setEntryValues(tempValues);
        rearVideoSizePref.setDefaultValue("1");

        frontVideoSizePref.setEntries(tempValues);
        frontVideoSizePref.setEntryValues(tempValues);
        frontVideoSizePref.setDefaultValue("1");

        // CAMERA_FACING_FRONT is 1 and CAMERA_FACING_BACK is 0, so the first call takes the front
        // branch and the second the rear branch of the cameraId == 0 test in setupResolutionPrefs.
        setupResolutionPrefs(Camera.CameraInfo.CAMERA_FACING_FRONT);
        setupResolutionPrefs(Camera.CameraInfo.CAMERA_FACING_BACK);
        // Video size lists depend on capability flags and markers stored in SharedPreferences, not
        // on a live camera query.
        setupRearVideoSizePref();
        setupFrontVideoSizePref();

        // Only the photo resolution lists react to collage mode; the video size lists stay enabled
        // either way.
        if (isCollageMode) {
            rearResolutionPref.setEnabled(false);
            frontResolutionPref.setEnabled(false);
        } else {
            rearResolutionPref.setEnabled(true);
            frontResolutionPref.setEnabled(true);
        }

        rearResolutionPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_rearratio");
                        return true;
                    }
                });

        frontResolutionPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsHelper.logEvent(getActivity(), "set_click_forntratio");
                        return true;
                    }
                });

        // The chosen folder comes back through FolderPickerDialog.onDismiss, which hands it to
        // SettingsActivity.
        Preference saveLocationPref = findPreference("preference_save_location");
        saveLocationPref.setOnPreferenceClickListener(new SaveLocationClickListener(this));

        final Preference resetPref = findPreference("preference_reset");
        // Shows a confirmation dialog, and nothing is cleared unless OK is pressed. Errors while
        // building or showing the dialog are swallowed, and false is returned on every path.
        resetPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        if (resetPref.getKey().equals("preference_reset")) {
                            try {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(com.galaxys.camera4k.R.string.preference_reset)
                                        .setMessage(com.galaxys.camera4k.R.string.preference_reset_question)
                                        .setPositiveButton(
                                                android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Analytics is logged before the preferences are
                                                        // cleared.
                                                        AnalyticsHelper.logEvent(getActivity(), "set_click_reset");
                                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                                        SharedPreferences.Editor editor = sp.edit();
                                                        // Clears every key in the default SharedPreferences,
                                                        // including is_remove_ad, the capability flags and
                                                        // the change_rear_video_size and
                                                        // change_front_video_size markers, so video size
                                                        // defaults are worked out again from memory on the
                                                        // next visit.
                                                        editor.clear();
                                                        editor.apply();
                                                        // Written after the clear, so this one key survives
                                                        // the reset with the value false; both applies are
                                                        // queued in order, so the clear cannot remove it.
                                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                                                .putBoolean("show_permission_dialog", false).apply();
                                                        // Cancelling mirrors the notification switch: the
                                                        // job service on API 21 and above, the older service
                                                        // below; errors are swallowed.
                                                        try {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                                NotificationJobService.cancel(CameraApplication.getAppContext());
                                                            } else {
                                                                NotificationService.cancel(CameraApplication.getAppContext());
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        // Sent through the local broadcast manager to any
                                                        // in-app receiver registered for
                                                        // restart_main_activity, after which the settings
                                                        // activity finishes.
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("restart_main_activity"));
                                                        getActivity().finish();
                                                    }
                                                }
                                        )
                                        .setNegativeButton(android.R.string.cancel,
                                                null
                                        )
                                        .show();

                            } catch (Exception e) {
                            }
                            return false;
                        }
                        return false;
                    }
                }
                );

        // Face detection is removed from the common category when the application-wide support
        // flag is false, so its listener above never fires on such devices.
        if (!CameraApplication.faceDetectionSupported) {
            final PreferenceCategory preference = (PreferenceCategory) findPreference("preference_common");
            preference.removePreference(findPreference("preference_face_detection"));
        }
    }

    /**
     * Replaces the placeholder entries of one photo resolution list with the real entry arrays,
     * sets its summary and attaches its change listener. cameraId 0 selects the rear list and any
     * other value the front list. Any exception is swallowed, leaving the list with whatever was
     * set before it.
     */
    private void setupResolutionPrefs(int cameraId) {
        try {
            if (cameraId == 0) {
                rearResolutionPref.setEntries(R.array.resolution_entries);
                rearResolutionPref.setEntryValues(R.array.rear_resolution_values);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String rearCameraResolution = sp.getString("rear_camera_resolution", null);
                // Each stored quality key maps to a localized high, medium or low label; an
                // unknown key leaves the summary unchanged.
                if (rearCameraResolution != null) {
                    if (rearCameraResolution.equals("rear_camera_quality_high")) {
                        rearResolutionPref.setSummary(getResources().getString(
                                com.galaxys.camera4k.R.string.picture_quality_high));
                    } else if (rearCameraResolution.equals("rear_camera_quality_medium")) {
                        rearResolutionPref.setSummary(getResources().getString(
                                com.galaxys.camera4k.R.string.picture_quality_medium));
                    } else if (rearCameraResolution.equals("rear_camera_quality_low")) {
                        rearResolutionPref.setSummary(getResources().getString(
                                com.galaxys.camera4k.R.string.picture_quality_low));
                    }
                } else {
                    // With nothing stored, the value is set from the default string resource and
                    // the summary to the medium label; setValue persists the value, so later
                    // visits take the stored-value branch.
                    rearResolutionPref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_rear_camera_quality));
                    rearResolutionPref.setSummary(getResources().getString(com.galaxys.camera4k.R.string.picture_quality_medium));
                }

                rearResolutionPref
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference,
                                                              Object newValue) {
                                // Only the summary changes here; the quality key itself is stored
                                // by the preference once this returns true.
                                String value = newValue.toString();
                                if (value != null) {
                                    if (value.equals("rear_camera_quality_high")) {
                                        rearResolutionPref.setSummary(getResources().getString(
                                                com.galaxys.camera4k.R.string.picture_quality_high));
                                    } else if (value
                                            .equals("rear_camera_quality_medium")) {
                                        rearResolutionPref.setSummary(getResources().getString(
                                                com.galaxys.camera4k.R.string.picture_quality_medium));
                                    } else if (value
                                            .equals("rear_camera_quality_low")) {
                                        rearResolutionPref.setSummary(getResources().getString(
                                                com.galaxys.camera4k.R.string.picture_quality_low));
                                    }
                                }
                                return true;
                            }
                        });
            } else {
                // Same flow as the rear branch, using the front value array, the
                // front_camera_resolution key and the front default resource.
                frontResolutionPref.setEntries(R.array.resolution_entries);
                frontResolutionPref.setEntryValues(R.array.front_resolution_values);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String frontCameraResolution = sp.getString("front_camera_resolution", null);
                if (frontCameraResolution != null) {
                    if (frontCameraResolution.equals("front_camera_quality_high")) {
                        frontResolutionPref.setSummary(getResources().getString(
                                com.galaxys.camera4k.R.string.picture_quality_high));
                    } else if (frontCameraResolution.equals("front_camera_quality_medium")) {
                        frontResolutionPref.setSummary(getResources().getString(
                                com.galaxys.camera4k.R.string.picture_quality_medium));
                    } else if (frontCameraResolution.equals("front_camera_quality_low")) {
                        frontResolutionPref.setSummary(getResources().getString(
                                com.galaxys.camera4k.R.string.picture_quality_low));
                    }
                } else {
                    frontResolutionPref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_front_camera_quality));
                    frontResolutionPref.setSummary(getResources().getString(com.galaxys.camera4k.R.string.picture_quality_medium));
                }

                frontResolutionPref
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference,
                                                              Object newValue) {
                                String value = newValue.toString();
                                if (value != null) {
                                    if (value
                                            .equals("front_camera_quality_high")) {
                                        frontResolutionPref.setSummary(getResources().getString(
                                                com.galaxys.camera4k.R.string.picture_quality_high));
                                    } else if (value
                                            .equals("front_camera_quality_medium")) {
                                        frontResolutionPref.setSummary(getResources().getString(
                                                com.galaxys.camera4k.R.string.picture_quality_medium));
                                    } else if (value
                                            .equals("front_camera_quality_low")) {
                                        frontResolutionPref.setSummary(getResources().getString(
                                                com.galaxys.camera4k.R.string.picture_quality_low));
                                    }
                                }
                                return true;
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the rear video entry arrays from two stored capability flags, is_support_4k_record
     * and is_support_preview_square_1440, giving four possible array pairs. Until the user first
     * changes the size, a default based on CameraApplication.getTotalMemory() is written on every
     * visit; after that, the stored value only sets the summary.
     */
    private void setupRearVideoSizePref() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
        boolean is4kSupported = sp.getBoolean("is_support_4k_record", false);
        if (is4kSupported) {
            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
            boolean isSquareSupported = sp1.getBoolean("is_support_preview_square_1440", false);
            if (isSquareSupported) {
                rearVideoSizePref.setEntries(R.array.rear_video_size_entries_4k_1440);
                rearVideoSizePref.setEntryValues(R.array.rear_video_size_values_4k_1440);
            } else {
                rearVideoSizePref.setEntries(R.array.rear_video_size_entries_4k);
                rearVideoSizePref.setEntryValues(R.array.rear_video_size_values_4k);
            }
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
            boolean isChangedRearVideo = sp2.getBoolean("change_rear_video_size", false);
            // change_rear_video_size stays false until the change listener below sets it, so until
            // then each visit overwrites the value with the memory-based default. A total memory
            // value of 1536 falls in the middle tier and gives the value from the front default
            // resource with the summary HD 1280x720.
            if (!isChangedRearVideo) {
                // Three tiers: at most 1024, above 1024 up to 2048, and above 2048.
                if (CameraApplication.getTotalMemory() <= 1024) {
                    rearVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_camera_video_size));
                    rearVideoSizePref.setSummary("VGA 640x480");
                } else if (CameraApplication.getTotalMemory() > 1024 && CameraApplication.getTotalMemory() <= 2048) {
                    rearVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_front_camera_video_size));
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else {
                    rearVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_rear_camera_video_size));
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                }
            } else {
                SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String rearVedioSize = sp3.getString("rear_camera_video_size", null);
                // Summaries are literal labels chosen by the stored option key; an unknown key
                // leaves the summary as it was.
                if (rearVedioSize != null) {
                    if (rearVedioSize.equals("video_size_uhd")) {
                        rearVideoSizePref.setSummary("UHD 4K, 3840x2160");
                    } else if (rearVedioSize
                            .equals("video_size_fhd")) {
                        rearVideoSizePref.setSummary("FHD 1920x1080");
                    } else if (rearVedioSize.equals("video_size_1_1")) {
                        rearVideoSizePref.setSummary("1:1 1440x1440");
                    } else if (rearVedioSize
                            .equals("video_size_hd")) {
                        rearVideoSizePref.setSummary("HD 1280x720");
                    } else if (rearVedioSize
                            .equals("video_size_vga")) {
                        rearVideoSizePref.setSummary("VGA 640x480");
                    }
                }
            }

            rearVideoSizePref
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            String value = newValue.toString();
                            if (value != null) {
                                if (value
                                        .equals("video_size_uhd")) {
                                    rearVideoSizePref
                                            .setSummary("UHD 4K, 3840x2160");
                                    // UHD gets its own fixed warning; FHD, 1:1 and HD get the
                                    // memory-dependent warning; VGA gets none.
                                    show4kWarning();
                                } else if (value
                                        .equals("video_size_fhd")) {
                                    rearVideoSizePref.setSummary("FHD 1920x1080");
                                    showVideoSizeWarning();
                                } else if (value
                                        .equals("video_size_1_1")) {
                                    rearVideoSizePref.setSummary("1:1 1440x1440");
                                    showVideoSizeWarning();
                                } else if (value
                                        .equals("video_size_hd")) {
                                    rearVideoSizePref.setSummary("HD 1280x720");
                                    showVideoSizeWarning();
                                } else if (value
                                        .equals("video_size_vga")) {
                                    rearVideoSizePref.setSummary("VGA 640x480");
                                }
                            }
                            // Both markers are set for any new value, even one that matches no
                            // branch: the static videoSizeChanged flag on CameraApplication, and
                            // change_rear_video_size, which keeps the memory default from being
                            // reapplied on later visits.
                            CameraApplication.videoSizeChanged = true;
                            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit()
                                    .putBoolean("change_rear_video_size", true).apply();
                            return true;
                        }
                    });

        } else {
            // Without the 4K flag the UHD option and its summary are absent; otherwise this branch
            // follows the 4K branch step for step.
            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
            boolean isSquareSupported = sp1.getBoolean("is_support_preview_square_1440", false);
            if (isSquareSupported) {
                rearVideoSizePref.setEntries(R.array.video_size_entries_1440);
                rearVideoSizePref.setEntryValues(R.array.video_size_values_1440);
            } else {
                rearVideoSizePref.setEntries(R.array.video_size_entries);
                rearVideoSizePref.setEntryValues(R.array.video_size_values);
            }
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
            boolean isChangedRearVideo = sp2.getBoolean("change_rear_video_size", false);
            if (!isChangedRearVideo) {
                if (CameraApplication.getTotalMemory() <= 1024) {
                    rearVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_camera_video_size));
                    rearVideoSizePref.setSummary("VGA 640x480");
                } else if (CameraApplication.getTotalMemory() > 1024 && CameraApplication.getTotalMemory() <= 2048) {
                    rearVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_front_camera_video_size));
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else {
                    rearVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_rear_camera_video_size));
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                }
            } else {
                SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String rearVedioSize = sp3.getString("rear_camera_video_size", null);
                if (rearVedioSize != null) {
                    if (rearVedioSize
                            .equals("video_size_fhd")) {
                        rearVideoSizePref.setSummary("FHD 1920x1080");
                    } else if (rearVedioSize.equals("video_size_1_1")) {
                        rearVideoSizePref.setSummary("1:1 1440x1440");
                    } else if (rearVedioSize
                            .equals("video_size_hd")) {
                        rearVideoSizePref.setSummary("HD 1280x720");
                    } else if (rearVedioSize
                            .equals("video_size_vga")) {
                        rearVideoSizePref.setSummary("VGA 640x480");
                    }
                }
            }

            rearVideoSizePref
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            String value = newValue.toString();
                            if (value != null) {
                                if (value
                                        .equals("video_size_fhd")) {
                                    rearVideoSizePref.setSummary("FHD 1920x1080");
                                    showVideoSizeWarning();
                                } else if (value
                                        .equals("video_size_1_1")) {
                                    rearVideoSizePref.setSummary("1:1 1440x1440");
                                    showVideoSizeWarning();
                                } else if (value
                                        .equals("video_size_hd")) {
                                    rearVideoSizePref.setSummary("HD 1280x720");
                                    showVideoSizeWarning();
                                } else if (value
                                        .equals("video_size_vga")) {
                                    rearVideoSizePref.setSummary("VGA 640x480");
                                }
                            }
                            CameraApplication.videoSizeChanged = true;
                            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit()
                                    .putBoolean("change_rear_video_size", true).apply();
                            return true;
                        }
                    });
        }
    }

    /**
     * The front list ignores the 4K flag and uses only the square flag to pick its arrays. Its
     * memory default has two tiers: a total memory value of at most 1024 gives VGA, and anything
     * higher gives HD, so 3072 shows HD 1280x720.
     */
    private void setupFrontVideoSizePref() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
        boolean isSquareSupported = sp.getBoolean("is_support_preview_square_1440", false);
        if (isSquareSupported) {
            frontVideoSizePref.setEntries(R.array.video_size_entries_1440);
            frontVideoSizePref.setEntryValues(R.array.video_size_values_1440);
        } else {
            frontVideoSizePref.setEntries(R.array.video_size_entries);
            frontVideoSizePref.setEntryValues(R.array.video_size_values);
        }

        SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
        boolean isChangeFrontVideo = sp2.getBoolean("change_front_video_size", false);
        if (!isChangeFrontVideo) {

            if (CameraApplication.getTotalMemory() <= 1024) {
                frontVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_camera_video_size));
                frontVideoSizePref.setSummary("VGA 640x480");
            } else {
                frontVideoSizePref.setValue(getResources().getString(com.galaxys.camera4k.R.string.preference_default_front_camera_video_size));
                frontVideoSizePref.setSummary("HD 1280x720");
            }
        } else {
            SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String frontVedioSize = sp3.getString("front_camera_video_size", null);

            if (frontVedioSize != null) {
                if (frontVedioSize
                        .equals("video_size_fhd")) {
                    frontVideoSizePref.setSummary("FHD 1920x1080");
                } else if (frontVedioSize
                        .equals("video_size_1_1")) {
                    frontVideoSizePref.setSummary("1:1 1440x1440");
                } else if (frontVedioSize
                        .equals("video_size_hd")) {
                    frontVideoSizePref.setSummary("HD 1280x720");
                } else if (frontVedioSize
                        .equals("video_size_vga")) {
                    frontVideoSizePref.setSummary("VGA 640x480");
                }
            }
        }

        frontVideoSizePref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = newValue.toString();
                        if (value != null) {
                            if (value.equals("video_size_fhd")) {
                                frontVideoSizePref.setSummary("FHD 1920x1080");
                                showVideoSizeWarning();
                            } else if (value
                                    .equals("video_size_1_1")) {
                                frontVideoSizePref.setSummary("1:1 1440x1440");
                                showVideoSizeWarning();
                            } else if (value
                                    .equals("video_size_hd")) {
                                frontVideoSizePref.setSummary("HD 1280x720");
                                showVideoSizeWarning();
                            } else if (value
                                    .equals("video_size_vga")) {
                                frontVideoSizePref.setSummary("VGA 640x480");
                            }
                        }
                        // Marks the front size as chosen by the user, so onCreate stops applying
                        // the memory default for it on later visits.
                        CameraApplication.videoSizeChanged = true;
                        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext()).edit()
                                .putBoolean("change_front_video_size", true).apply();
                        return true;
                    }
                });
    }

    /**
     * Warns only when getTotalMemory() is at most 2048, so a value of 4096 shows nothing. Any
     * exception while building or showing the toast is swallowed.
     */
    private void showVideoSizeWarning() {
        try {
            if (CameraApplication.getTotalMemory() <= 2048) {
                String message = getResources().getString(com.galaxys.camera4k.R.string.might_fail_record_video);
                ToastUtil.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {

        }
    }

    /**
     * Always shows a fixed English message, unlike the memory-gated warning; exceptions are
     * swallowed.
     */
    private void show4kWarning() {
        try {
            String message = "4K video need phone support, it may fail in some cases";
            ToastUtil.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (final Exception e) {

        }
    }

    /**
     * Returns without showing anything when RateGuard reports the app's package name as
     * restricted; otherwise shows the star rating dialog with false as its second argument.
     */
    private void rateApp() {
        if (RateGuard.isRestricted(com.blankj.utilcode.util.AppUtils.getAppPackageName())) return;
        RateStarDialog.show(getActivity(), false);
    }

    /**
     * Uses the same guard pattern with ShareGuard. The chooser offers a plain-text share whose
     * subject and message come from string resources, and a failure to start it is swallowed.
     */
    private void shareApp() {
        if (ShareGuard.isRestricted(com.blankj.utilcode.util.AppUtils.getAppPackageName())) return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.galaxys.camera4k.R.string.preference_share_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(com.galaxys.camera4k.R.string.preference_share_message));
            getActivity().startActivity(Intent.createChooser(intent, getResources().getString(com.galaxys.camera4k.R.string.preference_share)));
        } catch (Exception e) {

        }
    }

    /**
     * Opens the listing for storeListingId, first in the store app and then as a web page. If
     * neither starts, a toast is shown and any failure of that toast is swallowed. NEW_TASK lets a
     * non-activity context start the intent. Nothing happens at all when RateGuard reports the app
     * as restricted.
     */
    public static void openStoreListing(Context context, String storeListingId) {
        if (RateGuard.isRestricted(com.blankj.utilcode.util.AppUtils.getAppPackageName())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + storeListingId));
        // Pinning the intent to the store app's package means only that app may handle it; without
        // that app, startActivity throws ActivityNotFoundException and the web fallback runs.
        intent.setPackage("com.android.vending");
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + storeListingId));
            // The package is cleared so that any app able to view the web address, such as a
            // browser, can take the fallback intent.
            intent.setPackage(null);
            if (!tryStartActivity(context, intent)) {
                try {
                    ToastUtil.makeText(context, context.getString(com.galaxys.camera4k.R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Masks the size bits of screenLayout; large and extra-large screens both pass, since their
     * values are at least SCREENLAYOUT_SIZE_LARGE.
     */
    private boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Only ActivityNotFoundException is turned into false; any other exception from startActivity
     * reaches the caller.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
    }

    /**
     * Styles the list, refreshes the remove-ad icon and finishes any pending location permission
     * request. The view and its android.R.id.list ListView are used without checks, relying on the
     * fragment's view existing while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // White background, no dividers, no overscroll effect and no scrollbar are applied again
        // on every resume.
        getView().setBackgroundColor(Color.WHITE);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);

        boolean adRemoved;
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("is_remove_ad", false)) {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("is_prime_month", false);
            // The subscription state is ignored; ads always count as removed.
            if (1 == 0) {
                adRemoved = false;
            } else {
                adRemoved = true;
            }
        } else {
            adRemoved = true;
        }
        isAdRemoved = adRemoved;
        // The icon is only changed on API 21 and above on screens that are not large, the same
        // case in which onCreate inflated the preferences layout rather than preferences_4_x.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isLargeScreen(getActivity())) {
                Preference removeAdPref = findPreference("preference_remove_ad");
                if (isAdRemoved) {
                    removeAdPref.setIcon(com.galaxys.camera4k.R.drawable.ic_removed_ad);
                } else {
                    removeAdPref.setIcon(com.galaxys.camera4k.R.drawable.ic_remove_ad);
                }
            }
        }
        // Runs once per permission request: the flag is cleared before the check, so a later
        // resume does nothing more.
        if (pendingLocationPermission) {
            pendingLocationPermission = false;
            boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                // setChecked does not go through the change listener, so the work that listener
                // does for turning tags on is repeated by hand: store the flag, then start
                // locating and enable the watermark switch 300 ms later.
                locationTagsPref.setChecked(true);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getAppContext());
                prefs.edit().putBoolean(PrefKeys.getLocationTagsKey(), true).apply();
                getActivity().getWindow().getDecorView().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper.startLocating(CameraApplication.getAppContext());
                                locationWatermarkPref.setEnabled(true);
                            }
                        }, 300);
            } else {
                // Permission still missing: both switches are turned off and the watermark switch
                // is disabled, the same switch state the tags listener leaves when tags are turned
                // off.
                locationTagsPref.setChecked(false);
                locationWatermarkPref.setChecked(false);
                locationWatermarkPref.setEnabled(false);
            }
        }
    }
}
