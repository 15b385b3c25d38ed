// Stand-in for the Android input-method-common library's settings base fragment, which no package
// serves here: it adds a category with an entry that opens the system's input-language settings
// for this keyboard.
package com.android.inputmethodcommon;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class InputMethodSettingsFragment extends PreferenceFragment {
    private PreferenceCategory category;

    /** Titles the input-method category, creating the screen and the category when needed. */
    public void setInputMethodSettingsCategoryTitle(int titleRes) {
        category().setTitle(titleRes);
    }

    /** Adds an entry that opens the input-language settings of this package's input method. */
    public void setSubtypeEnablerTitle(int titleRes) {
        // Each call adds one more entry; the library class keeps a single entry that this call
        // only retitles.
        Preference p = new Preference(getActivity());
        p.setTitle(titleRes);
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        String id = imeId();
        if (id != null) intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        p.setIntent(intent);
        category().addPreference(p);
    }

    private PreferenceCategory category() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) {
            screen = getPreferenceManager().createPreferenceScreen(getActivity());
            setPreferenceScreen(screen);
        }
        if (category == null) {
            category = new PreferenceCategory(getActivity());
            screen.addPreference(category);
        }
        return category;
    }

    private String imeId() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return null;
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (info.getPackageName().equals(getActivity().getPackageName())) return info.getId();
        }
        return null;
    }
}
