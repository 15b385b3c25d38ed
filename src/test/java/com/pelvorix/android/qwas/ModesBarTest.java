/*
 * Drives the mode strip, the keyboard view's first child. Its last child toggles a modes bar (id
 * 3001), whose buttons 0 to 4 open settings, switch to clipboard keys, digits, emoji pages, and
 * the next enabled language. In emoji mode a group bar, the strip child right after the modes bar,
 * selects pages of a ViewPager. start takes the install age, because from 11 days the digit and
 * emoji buttons open BuyActivity instead. Clicks and swipes advance the fake clock 300 ms so
 * delayed work settles. key0 reads what cube 0 shows, and started reads which activity a button
 * opened.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ModesBarTest {
    ImeHost host;
    ViewGroup strip, modes, emojiBar;

    void start(int days) {
        // The install date must be stored before the host is built.
        ImeHost.installedDaysAgo(days);
        host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        strip = (ViewGroup) host.keyboardView.getChildAt(0);
        modes = strip.findViewById(3001);
        emojiBar = (ViewGroup) strip.getChildAt(strip.indexOfChild(modes) + 1);
        ImeHost.idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(View v) {
        v.performClick();
        // 300 ms of fake time after each click; the first test waits a further 1000 ms to see the
        // bar hide by itself.
        idleFor(300);
    }

    // Toggle button, then mode button i of the modes bar.
    void mode(int i) {
        // Opens the bar only when it is hidden, so an already visible bar is not toggled shut.
        if (modes.getVisibility() != View.VISIBLE) click(strip.getChildAt(strip.getChildCount() - 1));
        assertEquals(View.VISIBLE, modes.getVisibility());
        click(modes.getChildAt(i));
    }

    /**
     * A horizontal swipe with the same five-event shape as ImeHost.drag; equal x0 and x1 make it a
     * tap.
     */
    static void touch(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
        idleFor(300);
    }

    ViewPager pager() {
        // The first child of the keyboard's second child; valid only while the emoji layout is
        // shown.
        return (ViewPager) ((ViewGroup) host.keyboardView.getKeyboard().getChildAt(1)).getChildAt(0);
    }

    // Taps the first emoji of the page shown; returns it.
    String tapEmoji() {
        ViewPager pager = pager();
        // The pager may hold neighbouring pages as children, so each grid is matched by its
        // adapter's item 0 against the current group's first emoji.
        Character first = CharConstants.EMOJI_GROUPS[pager.getCurrentItem()][0];
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getItem(0).equals(first)) {
                View cell = grid.getChildAt(0);
                // The cell's own size is used as grid coordinates, which hits the first cell when
                // it sits at the grid's top left.
                touch(grid, cell.getWidth() / 2f, cell.getWidth() / 2f, cell.getHeight() / 2f);
            }
        }
        return String.valueOf(first);
    }

    /**
     * Returns the last child whose ColorDrawable background has a non-zero colour, or -1 when none
     * does; any other background type throws ClassCastException.
     */
    int highlighted(ViewGroup bar) {
        int found = -1;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((ColorDrawable) bar.getChildAt(i).getBackground()).getColor() != 0) found = i;
        }
        return found;
    }

    String key0() {
        KeyInfo k = host.cube(0).getKey(0);
        return k.text != null ? k.text : String.valueOf(k.character);
    }

    @Test
    public void eachModeSwitchesWhatTheKeysType() {
        // Both languages are enabled, so the language button has a second one to switch to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_lang_en", true).putBoolean("pref_lang_ru", true).commit();
        start(0);
        mode(0);
        assertEquals(".ImePreferences", started());
        mode(2);
        host.tap(host.cube(0));
        assertEquals("1", host.text());
        mode(1);
        host.tap(host.cube(9));
        // In the clipboard layout, cube 9 moves the cursor to the start of the text.
        assertEquals(0, host.field.getSelectionStart());
        mode(3);
        String emoji = tapEmoji();
        // The emoji and a space are inserted at the cursor, in front of the digit typed earlier.
        assertEquals(emoji + " 1", host.text());
        assertEquals(emoji, ClearHistory.load(host.ime).get(0).text);
        mode(4);
        assertEquals("ru", ((TextView) modes.getChildAt(4)).getText());
        host.tap(host.cube(0));
        // In Russian, cube 0 types the Cyrillic letter after the emoji and space.
        assertEquals(emoji + " о1", host.text());
        idleFor(1000);
        assertEquals(View.INVISIBLE, modes.getVisibility());
    }

    String started() {
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    @Test
    public void trialOverLocksDigitsAndEmojiOnly() {
        start(11);
        mode(2);
        assertEquals(".BuyActivity", started());
        mode(3);
        assertEquals(".BuyActivity", started());
        // Digit and emoji modes are locked, so the letters stay; the clipboard and language modes
        // still switch, and they start no activity.
        assertEquals("a", key0());
        mode(1);
        assertEquals("copy", key0());
        mode(4);
        assertEquals("a", key0());
        assertNull(started());
    }

    @Test
    public void spaceOnDigitsReturnsToLettersOnlyWhenSet() {
        start(0);
        mode(2);
        // With the preference at its default, the space on cube 5 also returns to letters. With it
        // false the digits stay; both taps typed a space, hence two.
        host.tap(host.cube(5));
        assertEquals("a", key0());
        PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putBoolean("pref_off_digits_on_space", false).commit();
        mode(2);
        host.tap(host.cube(5));
        assertEquals("1", key0());
        assertEquals("  ", host.text());
    }

    @Test
    public void emojiPageAndGroupHighlightFollowEachOther() {
        start(0);
        mode(3);
        // Entering emoji mode highlights mode 3 and starts on group 5.
        assertEquals(3, highlighted(modes));
        assertEquals(5, highlighted(emojiBar));
        ViewPager pager = pager();
        // A finger moving to the right turns back one page, from 5 to 4.
        touch(pager, pager.getWidth() * 0.2f, pager.getWidth() * 0.8f, 20);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(4, highlighted(emojiBar));
        click(emojiBar.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlighted(emojiBar));
        click(strip.getChildAt(strip.getChildCount() - 1));
        assertEquals(View.INVISIBLE, modes.getVisibility());
        assertEquals(View.INVISIBLE, emojiBar.getVisibility());
        assertEquals("a", key0());
    }

    int pasteColor() throws Exception {
        // Reads the private field centerContainer of CubeView; the text colour of its first child
        // shows whether paste is available.
        java.lang.reflect.Field f = CubeView.class.getDeclaredField("centerContainer");
        f.setAccessible(true);
        return ((TextView) ((ViewGroup) f.get(host.cube(2))).getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void clipboardKeysCopyCutPasteAndShowState() throws Exception {
        start(0);
        mode(1);
        assertEquals(host.ime.getColor(R.color.key_clipboard_disactive), pasteColor());
        host.field.setText("hello");
        // Selection 1 to 3 is "el": cube 0 copies it, turning paste active; cube 1 cuts it,
        // leaving "hlo"; cube 2 pastes it back at the cursor.
        host.field.setSelection(1, 3);
        host.tap(host.cube(0));
        assertEquals(host.ime.getColor(R.color.key_clipboard_active), pasteColor());
        host.tap(host.cube(1));
        assertEquals("hlo", host.text());
        host.tap(host.cube(2));
        assertEquals("hello", host.text());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsModesAndEmojiBarHidesBackToLetters() {
        start(0);
        assertEquals(View.VISIBLE, modes.getVisibility());
        // The strip sits between the key halves, as tall as the keys.
        assertEquals(host.keyboardView.getKeyboard().getHeight(), strip.getHeight());
        // Centred horizontally: a 400 px wide view and a 100 px strip give a left of 150.
        assertEquals((host.keyboardView.getWidth() - strip.getWidth()) / 2, strip.getLeft());
        click(modes.getChildAt(3));
        assertEquals(View.VISIBLE, emojiBar.getVisibility());
        assertEquals(com.pelvorix.android.qwas.keyboard.PagedCubeLayout.class, host.keyboardView.getKeyboard().getClass());
        // Group bar child 6 leaves emoji mode and returns to letters.
        click(emojiBar.getChildAt(6));
        assertEquals(View.INVISIBLE, emojiBar.getVisibility());
        assertEquals("a", key0());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLanguageButtonShowsTheCodeWhenLettersShowAgain() {
        start(0);
        TextView language = (TextView) modes.getChildAt(4);
        click(modes.getChildAt(2));
        // While digits show, the language button reads "x"; when the space returns to letters it
        // reads the language code again, and an emoji round trip keeps it.
        assertEquals("x", language.getText().toString());
        host.tap(host.cube(5));
        assertEquals("a", key0());
        assertEquals("en", language.getText().toString());
        click(modes.getChildAt(3));
        click(emojiBar.getChildAt(6));
        assertEquals("en", language.getText().toString());
    }
}
