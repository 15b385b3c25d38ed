/*
 * Robolectric tests of the first-run tutorial overlay on the keyboard view. Its frames are found
 * by ids 1000 and 1001 and their buttons by 1100 and 1101. Each click is followed by a second of
 * looper time so the switch can finish. Closing is checked in the view, in the show_tutorial
 * preference and in a fresh ImeHost.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void nextShowsSecondFrameAndCloseTurnsTutorialOffForGood() {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        KeyboardView view = host.keyboardView;
        // The overlay lies over the keys, its first frame has a size, and it leaves the keyboard's height alone.
        View first = view.findViewById(1000), second = view.findViewById(1001);
        View tutorial = (View) first.getParent();
        assertEquals(view.getKeyboard().getTop(), tutorial.getTop());
        assertEquals(view.getKeyboard().getBottom(), view.getHeight());
        assertTrue(first.getWidth() > 0 && first.getHeight() > 0);
        assertTrue(view.findViewById(1100).getWidth() > 0);
        assertEquals(View.GONE, second.getVisibility());
        view.findViewById(1100).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        view.findViewById(1101).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing removes the whole overlay from the hierarchy instead of hiding it.
        assertNull(view.findViewById(1001));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.ime).getBoolean("show_tutorial", true));
        assertNull(new ImeHost(InputType.TYPE_CLASS_TEXT).keyboardView.findViewById(1000));
    }

    @Test
    public void backClosesTutorialAndIsLeftToSystemOtherwise() {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // Back is consumed while the overlay is up; once it is closed handleBack returns false and
        // leaves back to the system.
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(host.keyboardView.findViewById(1000));
        assertFalse(host.keyboardView.handleBack());
    }
}
