/*
 * Static recent list shared by the app. init loads it through ClearHistory and shows it; each add
 * moves or inserts an entry at the front, trims the list, saves it and refreshes the strip set
 * through setControlPanel. init must run before any add, because saving uses its context.
 */
package com.pelvorix.android.qwas;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recent entries, newest first and at most MAX_RECENT, stores them and shows them on
 * the strip.
 */
public class UsageTracker {
    static final int MAX_RECENT = 20;
    private static Context context;
    private static List<ClearHistory> recent = new ArrayList<ClearHistory>();
    private static SuggestionHost controlPanel;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        recent = ClearHistory.load(context);
        show();
    }

    // On the first start an empty list is seeded with the punctuation marks.
    public static void initDefaults(Context ctx) {
        if (recent.isEmpty()) {
            String punctuations = ctx.getResources().getString(R.string.punctuations);
            // Walked from the end because each add goes to the front: for characters a, b, c it
            // adds c, then b, then a, leaving the list in string order.
            for (int i = punctuations.length() - 1; i >= 0; i--) {
                add(new ClearHistory(String.valueOf(punctuations.charAt(i)), 0));
            }
        }
    }

    public static void addRecentText(String text) {
        add(new ClearHistory(text, 0));
    }

    public static void addRecentCode(int code) {
        add(new ClearHistory(new String(Character.toChars(code)), 1));
    }

    public static void setControlPanel(SuggestionHost host) {
        controlPanel = host;
        show();
    }

    // A repeated text, typed or not, moves to the front.
    private static void add(ClearHistory entry) {
        for (int i = 0; i < recent.size(); i++) {
            // Matching uses the text only, so the same text with another type is replaced by the
            // new entry.
            if (recent.get(i).text.equals(entry.text)) {
                recent.remove(i);
                break;
            }
        }
        recent.add(0, entry);
        // Only one entry can exceed the limit after an insert, so removing index 20 leaves at most
        // 20.
        if (recent.size() > MAX_RECENT) {
            recent.remove(MAX_RECENT);
        }
        ClearHistory.store(context, recent);
        show();
    }

    private static void show() {
        if (controlPanel != null) {
            // A copy is passed, so the host never sees later changes to the list.
            controlPanel.showRecent(new ArrayList<ClearHistory>(recent));
        }
    }
}
