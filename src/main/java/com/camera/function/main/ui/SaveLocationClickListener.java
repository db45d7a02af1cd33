/*
 * Handles a tap on the save-location preference: it logs an analytics event through the owning
 * fragment's activity, then shows SettingsFragment.FolderPickerDialog under the tag
 * FOLDER_FRAGMENT. Any exception is swallowed, and the tap always counts as handled.
 */
package com.camera.function.main.ui;

import android.preference.Preference;

import com.camera.function.main.util.AnalyticsHelper;

class SaveLocationClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SaveLocationClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            AnalyticsHelper.logEvent(fragment.getActivity(),
                    "set_click_savelocation");
            SettingsFragment.FolderPickerDialog dialog = new SettingsFragment.FolderPickerDialog();
            dialog.show(fragment.getFragmentManager(),
                    "FOLDER_FRAGMENT");
        } catch (final Exception e) {
        }
        return true;
    }
}
