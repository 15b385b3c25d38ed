/*
 * Checks the recent-items row in the control panel's stripe. Typed characters and committed text
 * are recorded through UsageTracker, stored as ClearHistory entries, shown ahead of a fixed list
 * of punctuation marks, and committed again on tap. The private fields controlPanel and
 * suggestionsGrid are reached by reflection. items() and stored() flatten the row and the stored
 * list into pipe-separated strings, so order and type codes are checked in one assertion. The
 * tests also cover the 20-item bound, reloading by a new service, and the effect of clearing or
 * hiding the list in settings on a running keyboard.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvorix.android.qwas.topstripe.TopStripe;
import com.rockerhieu.emojicon.EmojiconTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    /**
     * The cast is unchecked; a field of another type fails with ClassCastException at the caller.
     */
    static <T> T get(Class<?> c, Object o, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static ViewGroup row(ImeHost h) throws Exception {
        // A plain row in portrait; in landscape the same field holds a GridView.
        return get(TopStripe.class, get(QWAS.class, h.ime, "controlPanel"), "suggestionsGrid");
    }

    static String items(ViewGroup row) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) b.append(((TextView) row.getChildAt(i)).getText()).append('|');
        return b.toString();
    }

    static String stored() {
        StringBuilder b = new StringBuilder();
        // Each entry is its text followed by its type number, as in "k0|y1|".
        for (ClearHistory e : ClearHistory.load(org.robolectric.RuntimeEnvironment.getApplication())) b.append(e.text).append(e.type).append('|');
        return b.toString();
    }

    @Test
    public void typedItemShowsOnStripAndTapCommitsItAgain() throws Exception {
        ImeHost h = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(".|,|;|:|!|?|", items(row(h)));
        h.tap(h.cube(0));
        h.tap(h.cube(5));
        // Cube 0 typed "a" and cube 5 a space; the newest item comes first.
        assertEquals(" |a|.|,|;|:|!|?|", items(row(h)));
        assertTrue(row(h).getChildAt(1) instanceof EmojiconTextView);
        row(h).getChildAt(1).performClick();
        assertEquals("a a", h.text());
    }

    @Test
    public void typedMarkAlreadyInTheRowMovesToTheFrontOnce() throws Exception {
        ImeHost h = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // TypingTest's c and D pick cubes and a drag distance; the typed comma gets a space after
        // it.
        h.tap(TypingTest.c(h, 3));
        h.drag(TypingTest.c(h, 1), TypingTest.D, TypingTest.D);
        h.drag(TypingTest.c(h, 8), TypingTest.D, -TypingTest.D);
        assertEquals("ok, ", h.text());
        // The comma was already among the fixed marks; it moves to the front instead of appearing
        // twice.
        assertEquals(",|k|o|.|;|:|!|?|", items(row(h)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGridShowsEmojiAndTapCommitsIt() throws Exception {
        ImeHost h = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // Commits one emoji, given as a surrogate pair.
        h.ime.commitSuggestionText("\uD83D\uDE00", 1);
        GridView grid = (GridView) row(h);
        ListAdapter a = grid.getAdapter();
        // Seven cells: the emoji followed by the six fixed marks.
        assertEquals(7, a.getCount());
        View v = a.getView(0, null, grid);
        assertEquals("\uD83D\uDE00", ((EmojiconTextView) v).getText().toString());
        // Position 2 is the comma after the emoji and '.', so it is committed with its trailing
        // space.
        grid.performItemClick(v, 2, 2);
        assertEquals("\uD83D\uDE00, ", h.text());
    }

    @Test
    public void orderBoundTypesAndRestart() throws Exception {
        ImeHost h = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // 25 character codes, a to y, then 'k' once more as a code and once as text.
        for (char c = 'a'; c <= 'y'; c++) UsageTracker.addRecentCode(c);
        UsageTracker.addRecentCode('k');
        UsageTracker.addRecentText("k");
        assertEquals(20, row(h).getChildCount());
        // Only the newest 20 remain: the text "k" with type 0 first, then the codes y back to f
        // with type 1. The older code 'k' and the codes a to e are gone.
        assertEquals("k0|y1|x1|w1|v1|u1|t1|s1|r1|q1|p1|o1|n1|m1|l1|j1|i1|h1|g1|f1|", stored());
        assertFalse(row(h).getChildAt(0) instanceof EmojiconTextView);
        String before = stored();
        // The second host clears statics and loads from storage, so both the stored list and the
        // row must match.
        ImeHost again = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(before, stored());
        assertEquals(items(row(h)), items(row(again)));
    }

    @Test
    public void clearInSettingsEmptiesStripAndShowRecentOffHidesIt() throws Exception {
        ImeHost h = new ImeHost(InputType.TYPE_CLASS_TEXT);
        Activity settings = Robolectric.buildActivity(ImePreferences.class).setup().get();
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        f.findPreference("pref_clear_recent").performClick(f.getPreferenceScreen());
        // Clicking the preference empties the running keyboard's row as well as storage.
        assertEquals(0, row(h).getChildCount());
        assertEquals("", stored());
        ImeHost again = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(0, row(again).getChildCount());
        // The preference change reaches the running keyboard without a restart.
        PreferenceManager.getDefaultSharedPreferences(again.ime).edit().putBoolean("pref_show_recent", false).commit();
        assertEquals(View.GONE, row(again).getVisibility());
        again.tap(again.cube(0));
        // With show-recent off, typing records nothing.
        assertEquals("", stored());
    }
}
