/*
 * Reconciles dictionary files with the language preferences. The constructor registers for
 * preference changes and runs updateDictionaries once; each later change to a pref_lang_ key or
 * pref_show_suggest schedules one delayed refresh. updateDictionaries deletes the file of each
 * disabled language and, with suggestions on, starts a download for each enabled language whose
 * file is missing. downloadTimes prevents duplicate downloads: downloadLanguage marks a language
 * before starting its DictionaryDownloadTask, and isRecentlyDownloaded treats a mark up to 24
 * hours old as a download still under way.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each language's dictionary file in line with the "pref_lang_*" and "pref_show_suggest"
 * preferences, debouncing changes through RefreshHandler.
 */
public class DictionaryFileManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static String TAG = "Dictionary manager";

    private Handler refreshHandler = new RefreshHandler(this);
    /**
     * The context passed in; SuggestionEngine also reads it to unregister this listener.
     */
    Context context;

    public DictionaryFileManager(Context context) {
        this.context = context;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        // Runs after registering, so the files match the preferences as they stand at construction
        // time.
        updateDictionaries();
    }
    /**
     * For example, "en" maps to "<filesDir>/en.dict".
     */
    public static String getDictionaryPath(Context context, String language) {
        return context.getFilesDir() + "/" + language + ".dict";
    }
    final void updateDictionaries() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean suggestions_enabled = prefs.getBoolean("pref_show_suggest", false);
        // Only keys already stored are visited, so a language never set in the preferences gets
        // neither a download nor a deletion.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("pref_lang_")) {
                // For example, pref_lang_fr gives fr, and the file checked is <filesDir>/fr.dict.
                String lang_code = entry.getKey().replace("pref_lang_", "");
                File file = new File(DictionaryFileManager.getDictionaryPath(context, lang_code));
                // Any value other than Boolean true counts as off. A disabled language's file is
                // deleted even while suggestions are turned off.
                if (entry.getValue().equals(true)) {
                    if (suggestions_enabled && !file.exists()) {
                        downloadLanguage(lang_code);
                    }
                } else {
                    file.delete();
                }
            }
        }

    }
    /**
     * For example, "de" maps to "<filesDir>/de_dict.tmp", beside the final de.dict.
     */
    static String getTempPath(Context context, String language) {
        return context.getFilesDir() + "/" + language + "_dict.tmp";
    }
    static String getDownloadUrl(String language) {
        // Only en, ru, de, fr and es have URLs. Any other code gets an empty string.
        String url = language.equals("en")
                ? "https://dictionaries.example/en.dict?dl=1"
                : language.equals("ru")
                    ? "https://dictionaries.example/ru.dict?dl=1"
                    : language.equals("de")
                        ? "https://dictionaries.example/de.dict?dl=1"
                        : language.equals("fr")
                            ? "https://dictionaries.example/fr.dict?dl=1"
                            : language.equals("es")
                                ? "https://dictionaries.example/es.dict?dl=1"
                                : "";
        // The system property qwas.dictionary.url, when set, points the download at another server.
        String base = System.getProperty("qwas.dictionary.url");
        // With the property set to a base B, "de" yields B + "de.dict?dl=1"; an unlisted code
        // stays empty even then, because its url is empty.
        return base == null || url.isEmpty() ? url : base + language + ".dict?dl=1";
    }
    /**
     * Maps a language code to the Calendar time its download started. It is null whenever no
     * download is marked.
     */
    private Map<String, Calendar> downloadTimes;
    /**
     * Creates the map on first use and stamps the language with the current time; marking a
     * language again overwrites its earlier time.
     */
    private synchronized void markDownloading(String language) {
        if (downloadTimes == null) {
            downloadTimes = new HashMap<>();
        }
        downloadTimes.put(language, Calendar.getInstance());
    }
    /**
     * Drops the mark and resets the map to null once it is empty, keeping the null-when-empty
     * rule.
     */
    final synchronized void unmarkDownloading(String language) {
        if (downloadTimes != null) {
            downloadTimes.remove(language);
            if (downloadTimes.size() == 0)
                downloadTimes = null;
        }
    }
    /**
     * Keeps at most one refresh pending, so a burst of preference edits runs updateDictionaries
     * once, 60 s after the first edit.
     */
    public void scheduleRefresh() {
        if (!refreshHandler.hasMessages(1)) {
            refreshHandler.sendEmptyMessageDelayed(1, 60000);
        }
    }
    public void downloadLanguage(String language) {
        // Skips the language while a download for it is still marked, so it is never fetched twice
        // at once.
        if (isRecentlyDownloaded(language)) return;
        markDownloading(language);
        // The language goes in as the task's only argument; the task also receives this manager.
        new DictionaryDownloadTask(this).execute(new String[]{language});
    }
    public synchronized boolean isRecentlyDownloaded(String language) {
        if (downloadTimes != null && downloadTimes.containsKey(language)) {
            // Example: a mark set 25 hours ago gives a diff of 90,000,000 ms, over the limit, so
            // the mark is removed and false is returned, allowing a new download.
            long diff = Calendar.getInstance().getTimeInMillis() - downloadTimes.get(language).getTimeInMillis();
            // Marks older than 24 h (86,400,000 ms) are dropped and treated as absent.
            if (diff > 1000 * 60 * 60 * 24) {
                downloadTimes.remove(language);
            } else
                return true;
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.startsWith("pref_lang_") || key.equals("pref_show_suggest"))
            scheduleRefresh();
    }
}
