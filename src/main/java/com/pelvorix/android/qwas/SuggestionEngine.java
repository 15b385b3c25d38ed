/*
 * Static holder: init builds the single DictionaryFileManager, prepare asks it for a delayed
 * refresh and release shuts the dictionary down, while the listener methods set
 * DictionaryManager's one listener field.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Owns the app's one DictionaryFileManager, which keeps the dictionary files in line with the
 * settings, and hands the listener that DictionaryManager reports suggestions to.
 */
public class SuggestionEngine {
    private static DictionaryFileManager dictionaries;

    public static void init(Context context) {
        // A new service replaces the manager of the one before it.
        if (dictionaries != null) {
            // Unregistered through its own stored context, so the old manager no longer schedules
            // refreshes.
            PreferenceManager.getDefaultSharedPreferences(dictionaries.context).unregisterOnSharedPreferenceChangeListener(dictionaries);
        }
        dictionaries = new DictionaryFileManager(context);
    }

    public static void addListener(SuggestionListener listener) {
        DictionaryManager.listener = listener;
    }

    public static void removeListener(SuggestionListener listener) {
        // Cleared only when it is still this listener, so removing an older one does not drop a
        // newer one.
        if (DictionaryManager.listener == listener) {
            DictionaryManager.listener = null;
        }
    }

    public static void prepare() {
        // Before init there is no manager, and nothing happens.
        if (dictionaries != null) {
            dictionaries.scheduleRefresh();
        }
    }

    public static void release() {
        DictionaryManager.shutdown();
    }
}
