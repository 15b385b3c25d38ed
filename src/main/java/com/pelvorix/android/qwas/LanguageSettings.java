/*
 * Reads and writes the per-language switches for the five supported codes; enableLanguages only
 * ever turns languages on, and getDefaultLanguages picks the initial set.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The enabled keyboard languages, kept as Boolean preferences pref_lang_<code>.
 */
public class LanguageSettings {
    /**
     * hasEnabledLanguages checks only these codes; a pref_lang_ key for any other code is ignored
     * there.
     */
    private static final List<String> LANGUAGES = Arrays.asList("en", "ru", "de", "fr", "es");

    public static boolean isLanguageEnabled(SharedPreferences prefs, String code) {
        return prefs.getBoolean("pref_lang_" + code, false);
    }

    public static boolean hasEnabledLanguages(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String code : LANGUAGES) {
            if (isLanguageEnabled(prefs, code)) return true;
        }
        return false;
    }

    public static void enableLanguages(Context context, List<String> codes) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String code : codes) {
            editor.putBoolean("pref_lang_" + code, true);
        }
        // One commit covers all codes; languages not in the list keep their current value.
        editor.commit();
    }

    // English, and the device language when the keyboard has it.
    public static List<String> getDefaultLanguages() {
        List<String> codes = new ArrayList<String>();
        codes.add("en");
        String device = Locale.getDefault().getLanguage();
        // Example: a device language of de gives [en, de], while en or an unsupported it gives
        // [en].
        if (!codes.contains(device) && LANGUAGES.contains(device)) {
            codes.add(device);
        }
        return codes;
    }
}
