/*
 * Robolectric tests of downloaded dictionaries, live suggestions and learning of typed words.
 * setUp serves stubs/dict from a local DictionaryServer and puts its address in the
 * qwas.dictionary.url property before a test builds the IME with start(). Tests type by dragging
 * the key face that carries a code, and move the paused main looper's clock with later() so
 * delayed work fires. They read the suggestion strip by reflection and check learned words by
 * querying the en.dict file with Patricia.Suggest.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.qwas.dictserver.DictionaryServer;
import com.pelvorix.android.qwas.topstripe.TopStripe;

import go.patricia.Patricia;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    DictionaryServer server;
    ImeHost host;

    @Before
    public void setUp() throws Exception {
        server = DictionaryServer.start(new File("stubs/dict"));
        System.setProperty("qwas.dictionary.url", server.baseUrl());
        // AsyncTask work runs on the calling thread, so whatever the IME hands to an AsyncTask is
        // finished once the call that started it returns; the byte comparison straight after
        // start() relies on this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        System.clearProperty("qwas.dictionary.url");
        server.stop();
    }

    void start() throws Exception {
        host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // Sets the framework's private mShowInputRequested flag on the new service; start() must
        // run before every helper below, since they all read host.
        java.lang.reflect.Field f = InputMethodService.class.getDeclaredField("mShowInputRequested");
        f.setAccessible(true);
        f.set(host.ime, true);
    }

    static void later(long ms) {
        // Moves the looper clock on by ms and runs what falls due: 300 lets the strip fill after
        // typing, and 5000 lets a batch of learned words reach the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    File dict(String lang) {
        return new File(host.ime.getFilesDir(), lang + ".dict");
    }

    String user(String prefix) {
        // Reads the en file directly, past the IME; the tests expect matches joined by ';' and
        // closed by ':', or "" when nothing matches.
        return Patricia.Suggest(prefix, dict("en").getPath(), 9, true);
    }

    void type(String s) {
        for (char c : s.toCharArray()) key(c);
    }

    void key(int code) {
        for (CubeView cube : host.cubes()) for (int face = 0; face < 5; face++) {
            if (cube.getKey(face).code == code) {
                float d = cube.getWidth();
                // Face 0 is not moved; faces 1 to 4 drag up-left, up-right, down-left and
                // down-right by the cube's width, e.g. face 3 gives (-d, d).
                host.drag(cube, face == 0 ? 0 : face % 2 == 1 ? -d : d, face == 0 ? 0 : face < 3 ? -d : d);
                return;
            }
        }
        fail("no key " + code);
    }

    ViewGroup strip() throws Exception {
        java.lang.reflect.Field p = TopStripe.class.getDeclaredField("suggestionsPanel");
        java.lang.reflect.Field c = QWAS.class.getDeclaredField("controlPanel");
        p.setAccessible(true);
        c.setAccessible(true);
        return (ViewGroup) p.get(c.get(host.ime));
    }

    String words() throws Exception {
        List<CharSequence> words = new ArrayList<>();
        // Gives the labels in child order in List.toString form, e.g. "[hello, help, held]", or
        // "[]" for an empty strip.
        for (int i = 0; i < strip().getChildCount(); i++) words.add(((TextView) strip().getChildAt(i)).getText());
        return words.toString();
    }

    @Test
    public void downloadsThenSuggestsWhileTypingAndLearnsThePick() throws Exception {
        start();
        assertArrayEquals(Files.readAllBytes(new File("stubs/dict/en.dict").toPath()), Files.readAllBytes(dict("en").toPath()));
        type("hel");
        assertEquals("hel", host.text());
        later(300);
        assertEquals("[hello, help, held]", words());
        // Child 2 is "held"; picking it replaces the typed "hel" and adds a space, and after the
        // five-second batch it is the one word returned for "he" with a limit of one.
        strip().getChildAt(2).performClick();
        assertEquals("held ", host.text());
        later(5000);
        assertEquals("held:", Patricia.Suggest("he", dict("en").getPath(), 1, true));
    }

    @Test
    public void oneLetterWordsAskNothingAndAreNotLearned() throws Exception {
        start();
        type("he");
        later(300);
        assertEquals("[her, hello, help]", words());
        key(-5);
        later(300);
        assertEquals("[]", words());
        key(' ');
        later(5000);
        // An empty prefix with a limit of one still yields "the", so the single committed letter
        // was not stored ahead of it.
        assertEquals("the:", Patricia.Suggest("", dict("en").getPath(), 1, true));
        host.ime.onKey('i', null);
        host.ime.onKey('t', null);
        host.ime.onKey(' ', null);
        host.ime.onKey('a', null);
        later(300);
        assertEquals("[]", words());
    }

    @Test
    public void wordsAreBatchedForFiveSecondsAndFlushedOnLocaleChange() throws Exception {
        start();
        DictionaryManager.postAddWord("en", "xa");
        DictionaryManager.postAddWord("en", "xb");
        DictionaryManager.postAddWord("en", "xc");
        DictionaryManager.postRemoveWord("xb");
        later(4900);
        // At 4900 ms nothing is written; the next 100 ms completes five seconds and flushes xa and
        // xc, with xb already taken back out.
        assertEquals("", user("x"));
        later(100);
        assertEquals("xa;xc:", user("x"));
        DictionaryManager.postAddWord("en", "xd");
        DictionaryManager.postAddWord("ru", "xe");
        // The clock does not move here, so xd can only have been flushed because a word for
        // another language arrived.
        ImeHost.idle();
        assertEquals("xa;xc;xd:", user("x"));
    }

    @Test
    public void learnedWordsAreSuggestedUntilClearedInSettings() throws Exception {
        start();
        type("zork ");
        later(5000);
        type("zo");
        later(300);
        assertEquals("[zork]", words());
        // With the user-dictionary preference off, even "zor", which still starts the learned
        // word, gets nothing.
        PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putBoolean("pref_use_user_dictionary", false).commit();
        type("r");
        later(300);
        assertEquals("[]", words());
        ImePreferences settings = Robolectric.buildActivity(ImePreferences.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference clear = fragment.findPreference("pref_clear_user_dictionary");
        assertTrue(clear.getOnPreferenceClickListener().onPreferenceClick(clear));
        assertEquals("", user("zo"));
    }

    @Test
    public void failedDownloadLeavesNoFileAndIsRetriedAndDisablingDeletes() throws Exception {
        // This server has no dictionary to serve, so the first download fails.
        DictionaryServer empty = DictionaryServer.start(new File("src"));
        System.setProperty("qwas.dictionary.url", empty.baseUrl());
        start();
        empty.stop();
        assertEquals("[]", java.util.Arrays.toString(host.ime.getFilesDir().list((d, n) -> n.startsWith("en"))));
        // The test expects the retry within the next minute to use the working address.
        System.setProperty("qwas.dictionary.url", server.baseUrl());
        later(60000);
        assertTrue(dict("en").exists());
        PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putBoolean("pref_lang_ru", true).putBoolean("pref_lang_en", false).commit();
        later(60000);
        assertFalse(dict("en").exists());
        assertTrue(dict("ru").exists());
    }
}
