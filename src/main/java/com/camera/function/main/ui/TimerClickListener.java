/*
 * Logs the set_click_timer analytics event through the owning fragment's activity when the timer
 * preference is tapped, and returns true so the tap counts as handled.
 */
package com.camera.function.main.ui;

import android.preference.Preference;

import com.camera.function.main.util.AnalyticsHelper;

class TimerClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    TimerClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AnalyticsHelper.logEvent(fragment.getActivity(),
                "set_click_timer");
        return true;
    }
}
