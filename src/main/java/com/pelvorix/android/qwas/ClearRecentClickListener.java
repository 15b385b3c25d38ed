/*
 * Handles taps on the clear-recent preference by passing the settings fragment's activity to
 * ClearHistory.clearRecent.
 */
package com.pelvorix.android.qwas;

import android.preference.Preference;

class ClearRecentClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settingsFragment;

    ClearRecentClickListener(SettingsFragment settingsFragmentArg){
        this.settingsFragment = settingsFragmentArg;

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ClearHistory.clearRecent(settingsFragment.getActivity());
        // Returning true marks the click as handled.
        return true;
    }
}
