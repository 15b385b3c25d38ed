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
        // The overlay lies over the keys, and its frames, laid out on a later frame, leave the keyboard's height alone.
        View tutorial = (View) view.findViewById(1000).getParent();
        tutorial.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(view.getKeyboard().getTop(), tutorial.getTop());
        assertEquals(view.getKeyboard().getBottom(), view.getHeight());
        View first = view.findViewById(1000), second = view.findViewById(1001);
        assertEquals(View.GONE, second.getVisibility());
        view.findViewById(1100).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        view.findViewById(1101).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(view.findViewById(1001));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.ime).getBoolean("show_tutorial", true));
        assertNull(new ImeHost(InputType.TYPE_CLASS_TEXT).keyboardView.findViewById(1000));
    }

    @Test
    public void backClosesTutorialAndIsLeftToSystemOtherwise() {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(host.keyboardView.findViewById(1000));
        assertFalse(host.keyboardView.handleBack());
    }
}
