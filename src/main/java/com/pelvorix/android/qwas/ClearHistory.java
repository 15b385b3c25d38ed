/*
 * Loads and saves the recent list as one JSON string in a private preferences file, each entry a
 * two-element array of text and type. clearRecent writes an empty list and then has UsageTracker
 * reload it, so a running strip shows the empty list too.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One recent entry: type 0 is text, any other type a code point drawn by EmojiconTextView. The
 * list is stored as JSON pairs [text, type], newest first.
 */
public class ClearHistory {
    public final String text;
    public final int type;

    public ClearHistory(String text, int type) {
        this.text = text;
        this.type = type;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.pelvorix.android.qwas.recent", Context.MODE_PRIVATE);
    }

    public static List<ClearHistory> load(Context context) {
        List<ClearHistory> entries = new ArrayList<ClearHistory>();
        try {
            // A missing key reads as "[]", so the first load gives an empty list.
            JSONArray array = new JSONArray(prefs(context).getString("recent", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                entries.add(new ClearHistory(pair.getString(0), pair.getInt(1)));
            }
        } catch (JSONException e) {
            // Any malformed element drops the entries read so far, so a bad store yields an empty
            // list rather than a partial one.
            entries.clear();
        }
        return entries;
    }

    static void store(Context context, List<ClearHistory> entries) {
        JSONArray array = new JSONArray();
        for (ClearHistory entry : entries) {
            array.put(new JSONArray().put(entry.text).put(entry.type));
        }
        // commit writes before returning, so a load right after sees the new list.
        prefs(context).edit().putString("recent", array.toString()).commit();
    }

    // Empties the stored list, and the list and strip of a running keyboard.
    public static void clearRecent(Context context) {
        store(context, new ArrayList<ClearHistory>());
        UsageTracker.init(context);
    }
}
