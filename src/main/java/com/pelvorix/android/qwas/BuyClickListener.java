/*
 * Handles taps on the buy preference by starting the premium upgrade from the settings fragment's
 * activity.
 */
package com.pelvorix.android.qwas;

import android.preference.Preference;

class BuyClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settingsFragment;

    BuyClickListener(SettingsFragment settingsFragmentArg) {
        this.settingsFragment = settingsFragmentArg;

    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        PremiumManager.launchUpgrade(settingsFragment.getActivity());
        // Returning true marks the click as handled.
        return true;
    }
}
