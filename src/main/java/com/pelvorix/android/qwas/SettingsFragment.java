/*
 * Builds the input method settings screen from ime_preferences and attaches click listeners to its
 * buy, clear-recent and clear-user-dictionary preferences. The buy preference is removed when
 * PremiumManager reports state 2, checked both at creation and later through onStateChanged;
 * otherwise its summary shows the remaining trial days. The fragment registers with PremiumManager
 * in onCreate and unregisters in onDestroy.
 */
package com.pelvorix.android.qwas;

import android.os.Bundle;
import android.preference.Preference;

import com.android.inputmethodcommon.InputMethodSettingsFragment;

public class SettingsFragment extends InputMethodSettingsFragment implements PremiumStateListener {

    @Override
    public void onStateChanged(int state) {
        Preference pref = findPreference("pref_buy");
        // After removal findPreference finds nothing, so later callbacks skip the removal.
        if (pref != null && PremiumManager.getPremiumState() == 2) {
            getPreferenceScreen().removePreference(pref);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInputMethodSettingsCategoryTitle(R.string.language_selection_title);
        setSubtypeEnablerTitle(R.string.select_language);
        addPreferencesFromResource(R.xml.ime_preferences);

        Preference pref = findPreference("pref_buy");
        if (pref != null) {
            if (PremiumManager.getPremiumState() == 2) {
                getPreferenceScreen().removePreference(pref);
            } else { // Haven't bought it, show it to them
                long remainingDays = TrialManager.getRemainingDays(getActivity());
                // The summary template is filled with remainingDays, e.g. 5; zero or fewer days
                // switch to the trial-over text instead.
                String summary = remainingDays > 0 ? String.format(getResources().getString(R.string.pref_buy_summary), remainingDays) : getResources().getString(R.string.pref_buy_trial_over);
                pref.setSummary(summary);
                pref.setOnPreferenceClickListener(new BuyClickListener(this));
            }
        }
        // Registration happens whether or not pref_buy exists.
        PremiumManager.addListener(this);

        pref = findPreference("pref_clear_recent");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new ClearRecentClickListener(this));
        }

        pref = findPreference("pref_clear_user_dictionary");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new ClearUserDictionaryClickListener(this));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PremiumManager.removeListener(this);
        PremiumManager.reset();
    }
}
