/*
 * Robolectric tests of typing through the cube keys, physical key events and the layouts the IME
 * builds. Tests drive a fresh ImeHost by taps, by drags of D pixels toward a face's corner and by
 * held touches from hold(). They read the field's text and composing span, and reach private views
 * and lists with field(). The map below lists English cubes as index, centre letter and corner
 * letters, which the expected strings follow.
 */
package com.pelvorix.android.qwas;

import static android.text.InputType.*;
import static android.view.inputmethod.EditorInfo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.TextView;

import com.pelvorix.android.qwas.keyboard.CubeLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    // English: 0 a(q w z x), 1 e(h d j k), 2 t(l c v y), 3 o(u m), 4 i(b p), 5 delete, 6 shift, 7 n, 8 space(. ,), 11 enter
    static final int D = 40;

    // The cube at an index of the layout file (ImeHost lists the left column's rows first).
    static CubeView c(ImeHost h, int i) {
        // Rows 1 and 2 swap: indices 3 to 5 become 6 to 8 and the reverse, e.g. c(h, 5) is
        // h.cube(8) and c(h, 7) is h.cube(4).
        return h.cube(i / 3 == 1 ? i + 3 : i / 3 == 2 ? i - 3 : i);
    }

    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void hold(CubeView v, float dx, float dy, int ms) {
        // Goes down at the centre, slides to the offset in four steps, stays while ms of looper
        // time pass, then lifts; event times are nominal and only wait() moves the clock.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        wait(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ImeHost.idle();
    }

    static Object field(Object o, String name) throws Exception {
        // Finds only fields declared by the object's own class, not inherited ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void tapsDragsAndHoldsTypeText() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        h.tap(c(h, 0));
        // Corners follow the map's brackets in order up-left, up-right, down-left, down-right: e
        // up-left is h, a up-right w, a down-left z and t down-right y.
        h.drag(c(h, 1), -D, -D);
        h.drag(c(h, 0), D, -D);
        h.drag(c(h, 0), -D, D);
        h.drag(c(h, 2), D, D);
        h.tap(c(h, 8));
        assertEquals("ahwzy ", h.text());
        int lp = ViewConfiguration.getLongPressTimeout();
        // By the repeat rule noted in the held-delete test, repeats fall at lp, lp+100 and lp+200,
        // giving three o's.
        hold(c(h, 3), 0, 0, lp + 250);
        assertEquals("ahwzy ooo", h.text());
        hold(c(h, 3), -D, -D, 100 + lp + 150);
        assertEquals("ahwzy ooouuu", h.text());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pressedKeyHighlightsItsWholeFaceAfterANarrowerKeyIsLaidOut() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        CubeView key = c(h, 0);
        int x = key.getWidth() * 7 / 8, y = key.getHeight() / 2;
        Bitmap idle = Bitmap.createBitmap(key.getWidth(), key.getHeight(), Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(idle));
        // A narrower CubeView laid out between the two draws must not shrink the pressed key's
        // highlight: the pixel at seven-eighths of the width must lose red.
        new CubeView(h.ime).layout(0, 0, key.getWidth() / 2, key.getHeight());
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Bitmap pressed = Bitmap.createBitmap(key.getWidth(), key.getHeight(), Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(pressed));
        assertTrue(Color.red(pressed.getPixel(x, y)) < Color.red(idle.getPixel(x, y)));
    }

    @Test
    public void shiftTapsSetCaseAndIcon() throws Exception {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        CubeView shift = c(h, 6), a = c(h, 0);
        TextView q = (TextView) field(a, "topLeftView");
        h.tap(shift);
        assertEquals(R.drawable.key_shift_blink, shift.getKey(0).iconId);
        assertEquals("Q", q.getText().toString());
        h.tap(a);
        assertEquals(R.drawable.key_shift, shift.getKey(0).iconId);
        assertEquals("q", q.getText().toString());
        Thread.sleep(900); // QWAS times shift taps by System.currentTimeMillis, which Robolectric leaves running
        h.tap(shift);
        assertEquals(R.drawable.key_shift_blink, shift.getKey(0).iconId);
        // Two quick taps lock shift: both a taps that follow are capitals, the next shift tap
        // unlocks, and with the earlier single-shift A this gives "AAAa".
        h.tap(shift);
        assertEquals(R.drawable.key_shift_on, shift.getKey(0).iconId);
        h.tap(a);
        h.tap(a);
        h.tap(shift);
        assertEquals(R.drawable.key_shift, shift.getKey(0).iconId);
        h.tap(a);
        assertEquals("AAAa", h.text());
    }

    @Test
    public void punctuationMovesTheSpaceAfterIt() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        h.tap(c(h, 6));
        h.drag(c(h, 1), -D, -D);
        h.tap(c(h, 4));
        h.tap(c(h, 8));
        // Before this drag the text is "Hi "; the comma from the space cube's up-right face goes
        // in ahead of that space.
        h.drag(c(h, 8), D, -D);
        assertEquals("Hi, ", h.text());
    }

    @Test
    public void alternateLayoutServesOneCharacter() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_lang_fr", true).commit();
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        // Cube 10 opens an alternate layout for one character: its centre becomes é, and after
        // that letter the plain e returns.
        h.tap(c(h, 10));
        assertEquals('é', c(h, 0).getKey(0).character);
        h.tap(c(h, 0));
        assertEquals('e', c(h, 0).getKey(0).character);
        h.tap(c(h, 0));
        assertEquals("ée", h.text());
    }

    @Test
    public void deleteTakesComposedLettersThenTwoAtATimeWhenHeld() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        h.tap(c(h, 0));
        h.tap(c(h, 1));
        h.tap(c(h, 5));
        assertEquals("a", h.text());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(h.field.getText()));
        h.tap(c(h, 5));
        assertEquals("", h.text());
        h.field.append("abcdefghijklmnopqrst");
        // By the same rule, lp+1250 allows thirteen repeats, ten single and three double, removing
        // 16 of the 20 letters.
        hold(c(h, 5), 0, 0, ViewConfiguration.getLongPressTimeout() + 1250);
        assertEquals("abcd", h.text());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void enterKeyFollowsTheFieldAction() throws Exception {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        int[] actions = {IME_ACTION_NEXT, IME_ACTION_DONE, IME_ACTION_GO, IME_ACTION_SEND, IME_ACTION_SEARCH, IME_ACTION_DONE | IME_FLAG_NO_ENTER_ACTION};
        Object[] faces = {"Next", "Done", "Go", "Send", R.drawable.sym_keyboard_search, R.drawable.sym_keyboard_return};
        for (int i = 0; i < actions.length; i++) {
            h.field.setImeOptions(actions[i]);
            // Each action restarts input on a fresh connection and input view, as a new field
            // would, before the enter face is read.
            EditorInfo info = new EditorInfo();
            ((InputMethod) h.ime.onCreateInputMethodInterface()).startInput(h.field.onCreateInputConnection(info), info);
            h.ime.onStartInputView(info, false);
            KeyInfo enter = c(h, 11).getKey(0);
            // The first four actions show a text label and the last two an icon;
            // IME_FLAG_NO_ENTER_ACTION gives the plain return icon.
            assertEquals(faces[i], i < 4 ? enter.text : enter.iconId);
            TextView label = (TextView) ((ViewGroup) field(c(h, 11), "centerContainer")).getChildAt(0);
            assertTrue(i > 3 || label.getPaint().measureText(enter.text) <= label.getWidth());
        }
    }

    @Test
    public void fieldTypeChoosesLayoutAndComposing() {
        for (int type : new int[] {TYPE_CLASS_PHONE, TYPE_CLASS_NUMBER, TYPE_CLASS_DATETIME}) {
            ImeHost h = new ImeHost(type);
            // h.cube is used directly because c() maps the letter layout, not this one.
            h.tap(h.cube(0));
            assertEquals("1", h.text());
        }
        for (int type : new int[] {TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_URI, TYPE_TEXT_VARIATION_EMAIL_ADDRESS}) {
            ImeHost h = new ImeHost(TYPE_CLASS_TEXT | type);
            h.tap(c(h, 0));
            h.drag(c(h, 8), -D, -D);
            assertEquals("a.", h.text());
            // These field kinds get no composing span, so the start is -1.
            assertEquals(-1, BaseInputConnection.getComposingSpanStart(h.field.getText()));
        }
    }

    @Test
    public void layoutsCoverAlphabetsAndKeys() throws Exception {
        for (String l : new String[] {"en", "ru", "de", "fr", "es"}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_lang_" + l, true).commit();
        }
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        String az = "abcdefghijklmnopqrstuvwxyz";
        String[] alphabets = {az, "абвгдеёжзийклмнопрстуфхцчшщъыьэюя", az + "äöüß", az + "àâæçéèêëîïôœùûüÿ", az + "áéíóúüñ"};
        // The list order en, ru, de, fr, es must line up with alphabets.
        List<?> languages = (List<?>) field(h.ime, "keyboards");
        for (int i = 0; i < 5; i++) {
            String keys = "";
            CubeLayout l = (CubeLayout) languages.get(i);
            do {
                keys += keys(l);
                assertHas(keys(l), -1, -5, 10, 32);
                // Follows linkedView until it ends or returns to the start; every layout in the
                // chain needs codes -1, -5, 10 and 32, while letters only need to appear somewhere
                // in it.
                l = l.linkedView;
            } while (l != null && l != languages.get(i));
            for (char ch : alphabets[i].toCharArray()) assertTrue(alphabets[i] + " " + ch, keys.indexOf(ch) >= 0);
        }
        assertHas(keys((View) field(h.ime, "digitsKeyboard")), 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -5, 10, 32);
        assertHas(keys((View) field(h.ime, "utilsKeyboard")), -104, -105, -101, -3, 19, 20, 21, 22, 23, -5, 10, 32);
    }

    @Test
    public void physicalKeysKeepDoubleLettersAndSpacesAndADeadKeyCombines() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        for (int code : new int[] {KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_F, -1, KeyEvent.KEYCODE_E}) {
            // -1 marks a dead key: the subclass reports an acute accent flagged with
            // COMBINING_ACCENT, and the following E must come out as é.
            KeyEvent event = code >= 0 ? new KeyEvent(KeyEvent.ACTION_DOWN, code) : new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE) {
                @Override
                public int getUnicodeChar(int metaState) {
                    return KeyCharacterMap.COMBINING_ACCENT | '\u00b4';
                }
            };
            assertTrue(h.ime.onKeyDown(event.getKeyCode(), event));
            h.ime.onKeyUp(event.getKeyCode(), new KeyEvent(KeyEvent.ACTION_UP, event.getKeyCode()));
        }
        assertEquals("hello world caf\u00e9", h.text());
    }

    @Test
    public void dragToAnEmptyCornerTypesNothing() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        h.tap(c(h, 3));
        h.tap(c(h, 7));
        // The down-left of cube 10 and the down-right of o carry no letter, so these drags add
        // nothing between n and e.
        h.drag(c(h, 10), -D, D);
        h.drag(c(h, 3), D, D);
        h.tap(c(h, 1));
        assertEquals("one", h.text());
    }

    @Test
    public void singleShiftTakesOneLetterWhereLettersAreNotComposed() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_lang_fr", true).commit();
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
        h.tap(c(h, 6));
        h.tap(c(h, 2));
        h.tap(c(h, 0));
        assertEquals("Se", h.text());
        h = new ImeHost(TYPE_CLASS_TEXT);
        h.tap(c(h, 6));
        h.tap(c(h, 10));
        h.drag(c(h, 0), D, -D);
        h.tap(c(h, 7));
        assertEquals("\u00can", h.text());
    }

    @Test
    public void heldDeleteOverALongComposingWordKeepsTheWordInStep() {
        ImeHost h = new ImeHost(TYPE_CLASS_TEXT);
        for (char ch : "ok chocolatecake".toCharArray()) h.ime.onKey(ch, null);
        // Repeats every 100 ms from the long press on; from the eleventh on, each takes two letters.
        hold(c(h, 5), 0, 0, ViewConfiguration.getLongPressTimeout() + 1050);
        // Eleven repeats, ten single and one double, take 12 of the 16 letters; the tap after
        // shows the composing word kept in step.
        assertEquals("ok c", h.text());
        h.tap(c(h, 0));
        assertEquals("ok ca", h.text());
    }

    static void assertHas(String keys, int... codes) {
        // Matching "|code#" keeps 1 from matching 10 and 5 from matching -5.
        for (int code : codes) assertTrue(keys + " " + code, keys.indexOf("|" + code + "#") >= 0);
    }

    // Each face as "char|code#".
    static String keys(View v) {
        String s = "";
        if (v instanceof CubeView) {
            // A CubeView is also walked as a ViewGroup below, so its child views are searched too.
            for (int f = 0; f < 5; f++) s += ((CubeView) v).getKey(f).character + "|" + ((CubeView) v).getKey(f).code + "#";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += keys(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
