/*
 * Checks the preview popup shown while a cube is held. A drag shows the targeted face's character
 * placed over that key, one cube height above the keyboard, and lifting types it and dismisses the
 * popup. A long press instead shows face 0's icon, and closing the input view dismisses it. The
 * popup is reached by reflection through the service's keyPreview field, and touches go straight
 * to the cube.
 */
package com.pelvorix.android.qwas;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyPreviewTest {
    /**
     * Relies on the private field names keyPreview in QWAS and popup in KeyPreview; renaming
     * either makes this throw NoSuchFieldException.
     */
    static PopupWindow popup(ImeHost host) throws Exception {
        Field preview = QWAS.class.getDeclaredField("keyPreview"), popup = KeyPreview.class.getDeclaredField("popup");
        preview.setAccessible(true);
        popup.setAccessible(true);
        return (PopupWindow) popup.get(preview.get(host.ime));
    }

    /**
     * d serves as both the event time and the offset up and to the left of centre: d 24 puts the
     * point at (w/2-24, h/2-24) at 24 ms, with down time 0.
     */
    static void touch(CubeView cube, int action, int d) {
        cube.dispatchTouchEvent(obtain(0, d, action, cube.getWidth() / 2f - d, cube.getHeight() / 2f - d, 0));
    }

    @Test
    public void pressShowsFaceAboveKeyAndReleaseDismisses() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        PopupWindow popup = popup(host);
        CubeView cube = host.cube(4);
        // d runs 0, 6, 12, 18, 24: one down, then four moves ending 24 px up and left of centre,
        // which the test expects to select face 1.
        for (int d = 0; d <= 24; d += 6) touch(cube, d == 0 ? ACTION_DOWN : ACTION_MOVE, d);
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        KeyInfo key = cube.getKey(1);
        assertEquals(String.valueOf(key.character), ((TextView) content.getChildAt(0)).getText().toString());
        // The root of the popup content carries the WindowManager params whose x and y place the
        // popup window.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
        int[] top = new int[2];
        host.keyboardView.getLocationInWindow(top);
        assertEquals(key.x, at.x);
        // Expected y is one cube height above the keyboard's top in the window: a top of 500 with
        // cubes 100 high gives 400.
        assertEquals(top[1] - cube.getHeight(), at.y);
        touch(cube, ACTION_UP, 24);
        assertFalse(popup.isShowing());
        assertEquals(String.valueOf(key.character), host.text());
    }

    @Test
    public void longPressShowsIconAndClosingKeyboardDismisses() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        PopupWindow popup = popup(host);
        CubeView cube = host.cube(8);
        touch(cube, ACTION_DOWN, 0);
        // Advances the fake clock 50 ms past the long-press timeout, so the delayed long-press
        // callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        // In the long-press form the text child is GONE and the second child shows the icon.
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        ImageView icon = (ImageView) content.getChildAt(1);
        assertEquals(cube.getKey(0).iconId, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // true signals that input is finishing, as when the keyboard closes; the popup must not
        // outlive the view.
        host.ime.onFinishInputView(true);
        assertFalse(popup.isShowing());
    }
}
