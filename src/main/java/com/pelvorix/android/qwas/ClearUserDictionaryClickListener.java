/*
 * Preference click handler that clears the learned words through DictionaryManager, using the
 * fragment's activity as the context.
 */
package com.pelvorix.android.qwas;

import android.preference.Preference;

class ClearUserDictionaryClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settingsFragment;

    ClearUserDictionaryClickListener(SettingsFragment settingsFragmentArg) {
        this.settingsFragment = settingsFragmentArg;
    }

    /**
     * Forgets the learned words of every language.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        DictionaryManager.clearUserDictionaries(settingsFragment.getActivity());
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
