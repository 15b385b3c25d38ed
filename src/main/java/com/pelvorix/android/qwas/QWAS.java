/*
 * Implements a soft keyboard input method that turns key taps, swipes, hardware keys and picked
 * suggestions or emoji into edits on the focused field's InputConnection. onCreate reads
 * preferences and starts the suggestion and dictionary engines. onInitializeInterface builds one
 * layout loop per enabled language plus shared digits, utilities and emoji layouts. onStartInput
 * then picks a layout and text mode from the field's input type, and onStartInputView shows it.
 * While suggestions are on, typed letters collect in a shared composing buffer; separators,
 * non-word keys, cursor moves and finishing input commit or drop it, and dictionary results come
 * back through onResults to the top stripe.
 */
package com.pelvorix.android.qwas;

import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.pelvorix.android.qwas.topstripe.StripeListener;
import com.pelvorix.android.qwas.topstripe.SuggestionStrip;
import com.pelvorix.android.qwas.topstripe.TopStripe;
import com.pelvorix.android.qwas.topstripe.TopStripView;
import com.pelvorix.android.qwas.keyboard.CubeLayout;
import com.pelvorix.android.qwas.keyboard.KeyboardSuggestionListener;
import com.pelvorix.android.qwas.keyboard.PagedCubeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QWAS extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        OnKeyboardActionListener, StripeListener, PremiumStateListener,
        KeyboardSuggestionListener, SuggestionListener {

    /**
     * Mirrors pref_use_user_dictionary; when true, picked suggestions and flushed composing words
     * longer than one letter are posted to DictionaryManager for the current language layout's
     * locale.
     */
    public static boolean showUserDictionary;

    // apostrophe and hyphen count as word characters
    private static final int APOSTROPHE = "'".codePointAt(0);
    /**
     * Used by isWordCharacter, so a word such as "don't" or "well-known" stays in one composing
     * word instead of being split.
     */
    private static final int HYPHEN = "-".codePointAt(0);

    public static final int[] extraCodes = {168, 1285, 4084, 11, 196};

    /**
     * Mirrors pref_show_suggest (default true); it gates composing in commitCharacter and
     * handleDelete and the dictionary lookup in refreshSuggestions.
     */
    private boolean showSuggest;
    /**
     * When true, commitWordWithSpace puts a space after punctuation and removes one space before
     * it.
     */
    private boolean spaceAfterPunct;
    /**
     * When true, a space (code 32) tapped while the digits layout is shown switches back to the
     * language layout at the end of onKey.
     */
    private boolean digitsOffOnSpace;
    /**
     * When true, commitSuggestionText appends a space to each emoji or stripe text.
     */
    private boolean spaceAfterEmoji;
    /**
     * Controls both recording of taps in UsageTracker and whether the stripe shows its suggestions
     * area.
     */
    private boolean showRecent;

    // keyboard states
    private boolean textInputMode;

    // input state
    // word separators and punctuations
    private String wordSeparators;
    /**
     * Loaded from a string resource; isPunctuation uses String.contains, so any substring of this
     * string counts as punctuation, not only single characters.
     */
    private String punctuations;

    // keyboards, key preview and input state tracking for it
    private KeyPreview keyPreview;
    /**
     * Listener shared by every CubeLayout built here; it is cancelled on each layout switch and
     * when input or the input view finishes, so pending key state never carries over.
     */
    private DefaultCubeListener inputStateTracker;
    private MessageHandler shortcutHandler;
    // keyboard view
    private KeyboardView keyboardView;
    // top stripe view
    private TopStripe controlPanel;
    // input method manager
    private InputMethodManager inputMethodManager;
    // clipboard manager
    private ClipboardManager mClipboard;
    // list of keyboards
    private List<CubeLayout> keyboards;

    // shift state of the current keyboard
    // 0 - not shifted
    // 1 - shifted
    // 2 - caps locked
    private int shiftState;
    // time of the last shift tap, to engage caps lock on a double tap
    private long lastShiftTapTime;
    // whether composing text input is active
    private boolean textInput;
    // tracked cursor position
    int cursorPosition;

    // currently selected keyboard from the list
    private int keyboardIndex;
    // enabled keyboard layouts
    private List<LanguageSpec> languageSpecs;

    // keeps track of last tap code
    private int lastTapCode;
    // keeps track of last text tap
    private CharSequence lastText;
    // remember recent taps timestamp
    private long lastTapTime;
    // repeat count of the last tap
    private int tapCount;

    // String builder for current composing word
    StringBuilder composing = new StringBuilder();

    // flag to prevent selection update, which can break input
    boolean skipSelectionUpdate;
    // fullscreen mode flag
    private boolean fullscreenMode;
    // current completions for fullscreen mode
    private CompletionInfo[] completions;
    // handler to refresh panels
    private Handler delayHandler = new MessageHandler(this);

    // state of meta keys for input processing
    private long metaState;
    // whether the last physical key was a dead key, whose accent ends the composing word
    private boolean deadKeyPending;

    /**
     * Set by sendKeyCode and cleared at the start of each onKey. While it is set, a restarting
     * onStartInput and onStartInputView return early, so a restart that our own key event caused
     * keeps the current layout and mode.
     */
    private boolean keyEventSent;

    // view used for keyboard in digits mode. Instantiate only once.
    private CubeLayout digitsKeyboard;
    // layout for utilities
    private CubeLayout utilsKeyboard;
    // view to support arbitrary amount of emoji
    private PagedCubeLayout emojiKeyboard;
    // flag to select the initial emoji page on first show
    private boolean emojiFirstShow = true;

    // current keyboard layout
    private CubeLayout currentKeyboard;

    // last known max width
    private int lastMaxWidth;

    /**
     * Premium state changes only refresh the trial banner, and only once the stripe has been
     * created in onCreateInputView.
     */
    @Override
    public void onStateChanged(int state) {
        // refresh top stripe
        if (controlPanel != null)
            controlPanel.refreshTrialBanner();
    }

    // load enabled languages
    protected void loadLanguages(SharedPreferences prefs) {
        // The list is rebuilt from scratch in a fixed order (en, ru, de, fr, es), whatever order
        // the languages were enabled in; keyboardIndex indexes layouts built in this order. French
        // and Spanish each get one alternate layout.
        languageSpecs = new ArrayList<LanguageSpec>();
        LanguageSpec ls;
        if (LanguageSettings.isLanguageEnabled(prefs, "en")) {
            languageSpecs.add(new LanguageSpec(this, R.xml.kbd_english, "en"));
        }
        if (LanguageSettings.isLanguageEnabled(prefs, "ru")) {
            languageSpecs.add(new LanguageSpec(this, R.xml.kbd_russian, "ru"));
        }

        if (LanguageSettings.isLanguageEnabled(prefs, "de")) {
            languageSpecs.add(new LanguageSpec(this, R.xml.kbd_german, "de"));
        }

        if (LanguageSettings.isLanguageEnabled(prefs, "fr")) {
            ls = new LanguageSpec(this, R.xml.kbd_french, "fr");
            ls.addAltLayout(R.xml.kbd_french_alt);
            languageSpecs.add(ls);
        }
        if (LanguageSettings.isLanguageEnabled(prefs, "es")) {
            ls = new LanguageSpec(this, R.xml.kbd_spanish, "es");
            ls.addAltLayout(R.xml.kbd_spanish_alt);
            languageSpecs.add(ls);
        }
    }

    // dictionary engine supplies suggestions here
    @Override
    public void onSuggestionPicked(String suggestion) {
        // onText replaces the shown composing text with the suggestion and a trailing space, then
        // the bare suggestion is added to the user dictionary if enabled.
        onText(suggestion + " ");
        if (showUserDictionary) {
            DictionaryManager.postAddWord(currentKeyboard().getLocale(), suggestion);
        }
    }

    // supply chosen emoji to context view
    @Override
    public void commitSuggestionText(String text, int mode) {
        // The space is added before recording, so with spaceAfterEmoji on a mode 0 text is stored
        // in recent history with its trailing space, while any other mode stores only the first
        // code point of the text.
        if (spaceAfterEmoji) {
            text += " ";
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Grouping the commit in a batch edit lets the field apply it as one change.
            ic.beginBatchEdit();
            ic.commitText(text, 1);
            ic.endBatchEdit();
            if (showRecent) {
                if (mode == 0) {
                    UsageTracker.addRecentText(text);
                } else {
                    UsageTracker.addRecentCode(text.codePointAt(0));
                }
            }
        }
    }

    /**
     * setDefaultValues with readAgain false only fills preferences that were never set. On first
     * start, default languages are enabled if none are and usage defaults are set up.
     */
    protected void loadPreferences(boolean firstStart) {
        PreferenceManager.setDefaultValues(this, R.xml.ime_preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (firstStart) {
            if (!LanguageSettings.hasEnabledLanguages(this))
                LanguageSettings.enableLanguages(this, LanguageSettings.getDefaultLanguages());
            UsageTracker.initDefaults(this);
        }
        // Each setting key is replayed through the change handler to initialise the fields; none
        // starts with pref_lang_, so no layouts are touched before they exist.
        onSharedPreferenceChanged(prefs, "pref_space_after_punct");
        onSharedPreferenceChanged(prefs, "pref_space_after_emoji");
        onSharedPreferenceChanged(prefs, "pref_off_digits_on_space");
        onSharedPreferenceChanged(prefs, "pref_show_recent");
        onSharedPreferenceChanged(prefs, "pref_show_suggest");
        onSharedPreferenceChanged(prefs, "pref_use_user_dictionary");
        // Registering only after the replays means later edits reach onSharedPreferenceChanged,
        // and the replays are not reported twice.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    // supply suggestions from dictionary
    @Override
    public void onResults(String[] recommendations) {
        // Results are ignored when composing is off or the field is fullscreen; they are also
        // dropped if the composing word has emptied before they arrived, so stale results do not
        // reappear.
        if (!textInput || fullscreenMode) {
            return;
        }
        if (composing.length() > 0) {
            if (recommendations == null) {
                setCandidates(null, false, false);
            } else {
                setCandidates(recommendations, true, true);
            }
        }
    }

    // choose correct way to show suggestions
    public synchronized void setCandidates(String[] recommendations,
                                           boolean forceShowCandidates, boolean inComposingMode) {
        // The candidates view is shown when there are results, or when the extract view is
        // visible; the stripe always receives the array, and a null array clears it.
        if (recommendations != null && recommendations.length > 0) {
            setCandidatesViewShown(true);
        } else if (isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
        if (controlPanel != null) {
            controlPanel.setSuggestions(recommendations);
        }
    }

    public boolean isPunctuation(CharSequence text) {
        return punctuations.contains(text);
    }

    // Rebuild whole keyboard loop - create layouts and link them. This is expensive.
    public void rebuildKeyboards() {
        // Only the main layout of each language goes into the list. Alternate layouts are chained
        // through linkedView into a ring: for French, main links to its alt layout, which links
        // back to main. Alt layouts are marked singleUse, so onKey and onText return to the
        // language layout after one character.
        keyboards = new ArrayList<CubeLayout>();

        CubeLayout localeLayout;
        CubeLayout previousLayout;
        CubeLayout altLayout;

        for (int i = 0; i < languageSpecs.size(); i++) {
            localeLayout = new CubeLayout(this, inputStateTracker, languageSpecs.get(i).layoutId);
            localeLayout.setLocale(languageSpecs.get(i).locale);
            localeLayout.capsEnabled = true;
            if (languageSpecs.get(i).altLayouts != null) {
                Iterator<Integer> iterator = languageSpecs.get(i).altLayouts.iterator();
                altLayout = null;
                previousLayout = localeLayout;
                while (iterator.hasNext()) {
                    int alt = iterator.next();
                    altLayout = new CubeLayout(this, inputStateTracker, alt);
                    altLayout.setLocale(languageSpecs.get(i).locale);
                    altLayout.capsEnabled = true;
                    altLayout.singleUse = true;
                    previousLayout.linkedView = altLayout;
                    previousLayout = altLayout;
                }
                // close the loop back to the main layout
                if (altLayout != null)
                    altLayout.linkedView = localeLayout;
            }
            keyboards.add(localeLayout);
        }
        // Keeps the index valid when languages are disabled; for example, index 3 with two
        // languages left resets to 0.
        if (keyboardIndex >= keyboards.size())
            keyboardIndex = 0;
    }

    // called when word is chosen from dropdown
    @Override
    public void onWordPicked(String text) {
        onText(text);
    }

    /**
     * Character.isLetter takes the full code point; digits and other symbols are not word
     * characters, so commitCharacter commits them directly and ends any composing word.
     */
    final boolean isWordCharacter(int primaryCode) {
        return Character.isLetter(primaryCode) ||
                primaryCode == APOSTROPHE || primaryCode == HYPHEN;
    }

    /**
     * The code is narrowed to one char and looked up in the separator string resource.
     */
    public boolean isWordSeparator(int code) {
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    /**
     * Returns the selected language layout, which can differ from the currentKeyboard field; that
     * field holds whatever layout is shown, such as digits, utilities, emoji or an alternate
     * layout.
     */
    protected CubeLayout currentKeyboard() {
        return keyboards.get(keyboardIndex);
    }

    @Override
    public void onModeChanged(int mode) {
        // Mode codes come from the stripe: 1 utilities, 2 digits, 3 emoji, -1 back to the language
        // layout, 4 next language, 0 preferences. Passing setMode false leaves the stripe's own
        // mode as it is, while the language change passes true so the stripe is set back to -1.
        switch (mode) {
            case 1:
                switchKeyboard(utilsKeyboard, false);
                break;
            case 3:
                if (emojiFirstShow) {
                    // Only the first emoji show jumps to page 6; later shows keep whatever page
                    // was last selected.
                    emojiKeyboard.setPage(6);
                    emojiFirstShow = false;
                }
                switchKeyboard(emojiKeyboard, false);
                break;
            case -1:
                switchKeyboard(currentKeyboard(), false);
                break;
            case 2:
                switchKeyboard(digitsKeyboard, false);
                break;
            case 4:
                // Wraps around the list; with three languages, index 2 becomes 3 and then resets
                // to 0.
                keyboardIndex++;
                if (keyboardIndex >= keyboards.size())
                    keyboardIndex = 0;
                switchKeyboard(currentKeyboard(), true);
                controlPanel.setLocale(currentKeyboard().getLocale());
                break;
            case 0:
                openPreferences();
                break;
        }
    }

    @Override
    public void onEmojiGroupPicked(int pagenum) {
        emojiKeyboard.setPage(pagenum);
    }

    @Override
    public void applyEmojiMode(int page) {
        controlPanel.setEmojiMode(page);
    }

    // paste clipboard content to text input
    protected void pasteClipboard() {
        // Only the first clip item is used, coerced to text; it goes through onText, so auto-space
        // and the single-use layout rules apply to pasted text as well.
        if (mClipboard.hasPrimaryClip()) {
            ClipData clipData = mClipboard.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence txt = item.coerceToText(currentKeyboard().getContext());
            if (txt != null)
                onText(txt);
        }
    }

    protected void updateClipboardState() {
        // Uses the shown layout so its paste key reflects whether the clipboard has content; it is
        // called after every switch, copy and selection update.
        currentKeyboard.setClipboardState(mClipboard.hasPrimaryClip());
    }

    // switch to new keyboard layout; use preloaded ones
    // keyboard view itself is supposed to be instantiated once, but layouts can vary
    private void switchKeyboard(CubeLayout layout, boolean setMode) {
        // Any pending key state is cancelled before the layout changes, and the new layout gets
        // the field's action label and the current shift state before it is shown.
        inputStateTracker.cancel();
        layout.setActionLabel(getResources(), getCurrentInputEditorInfo().imeOptions);
        layout.setShiftState(shiftState);

        // The outgoing layout's cubes are reset so they are clean when it is shown again.
        if (currentKeyboard != null)
            currentKeyboard.resetCubes();
        currentKeyboard = layout;
        if (keyboardView != null) {
            keyboardView.setKeyboard(currentKeyboard);
            if (setMode) {
                // Layout identity maps to the same mode codes onModeChanged accepts, so stripe and
                // keyboard agree; alternate and language layouts both map to -1.
                if (currentKeyboard == digitsKeyboard) {
                    controlPanel.setKeyboardMode(2);
                } else if (currentKeyboard == utilsKeyboard) {
                    controlPanel.setKeyboardMode(1);
                } else if (currentKeyboard == emojiKeyboard) {
                    controlPanel.setKeyboardMode(3);
                } else {
                    controlPanel.setKeyboardMode(-1);
                }
            }
        }
        updateClipboardState();
    }

    protected void copySelection() {
        // Styled selected text is copied as plain-text clip data, then the paste key state is
        // refreshed.
        ClipData clip = ClipData.newPlainText("simple text",
                getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES));
        mClipboard.setPrimaryClip(clip);
        updateClipboardState();
    }

    protected void cutSelection() {
        // Committing empty text replaces the current selection, removing the copied text from the
        // field.
        copySelection();
        onText("");
    }

    protected void openPreferences() {
        // A service is not an activity, so starting an activity from it needs a new task.
        Intent dialogIntent = new Intent(this, ImePreferences.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    // Various lifecycle functions

    @Override
    public void onCreate() {
        // The first-start flag lives in a separate private preferences file and is read before
        // loadPreferences, so default languages and usage defaults are applied only when the flag
        // is absent.
        super.onCreate();
        SharedPreferences firstStartPrefs = getSharedPreferences("com.pelvorix.android.qwas.hidden", MODE_PRIVATE);
        boolean firstStart = firstStartPrefs.getBoolean("pref_firststart", true);
        UsageTracker.init(this);
        loadPreferences(firstStart);
        AppSetup.init(this);
        inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wordSeparators = getResources().getString(R.string.word_separators);
        punctuations = getResources().getString(R.string.punctuations);
        keyboardIndex = 0;

        // clipboard manager for handling copy/paste
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        keyPreview = new KeyPreview(this);
        // The tracker is built after the key preview it drives and before any layout, because
        // every layout receives it.
        inputStateTracker = new DefaultCubeListener(this, keyPreview);

        // init context engine
        SuggestionEngine.init(getApplicationContext());
        SuggestionEngine.addListener(this);
        SuggestionEngine.prepare();

        shortcutHandler = new MessageHandler(this);

        // init user dictionary
        DictionaryManager.init(this, this);
        // The flag is written only once, after setup has run, and the backup service is told the
        // data changed.
        if (!firstStartPrefs.contains("pref_firststart")) {
            // ensure that firststart pref is set
            SharedPreferences.Editor ed = firstStartPrefs.edit();
            ed.putBoolean("pref_firststart", false);
            ed.commit();
            new BackupManager(this).dataChanged();
        }
    }

    @Override
    public View onCreateInputView() {
        // Each new view closes the previous one first. Landscape gets the SuggestionStrip and
        // other orientations the TopStripView; the key preview is sized from the shown layout only
        // when one is already set.
        if (keyboardView != null)
            keyboardView.closing();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            controlPanel = new SuggestionStrip(this);
        else {
            controlPanel = new TopStripView(this);
        }
        controlPanel.setListener(this);
        controlPanel.setSuggestionsVisible(showRecent);
        controlPanel.refreshTrialVisibility();
        UsageTracker.setControlPanel(controlPanel);
        keyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.input, null);
        keyboardView.setControlPanel(controlPanel);
        keyboardView.setKeyboard(currentKeyboard());
        if (currentKeyboard != null)
            keyPreview.setup(keyboardView,
                    currentKeyboard.getCubeWidth(),
                    currentKeyboard.getCubeHeight(),
                    currentKeyboard.getRowCount());
        return keyboardView;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening for preferences and releases the suggestion and dictionary engines
        // started in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        SuggestionEngine.removeListener(this);
        SuggestionEngine.release();
        DictionaryManager.shutdown();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();

        // Any composing word is dropped rather than committed, and the stripe's suggestions are
        // cleared.
        composing.setLength(0);
        refreshSuggestions();

        // The shown layout falls back to the selected language layout when input ends.
        currentKeyboard = currentKeyboard();
        if (keyboardView != null)
            keyboardView.closing();
        inputStateTracker.cancel();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        if (keyboardView != null)
            keyboardView.closing();
        inputStateTracker.cancel();
        // Message 1 is posted a second later; onStartInput removes it, so starting new input
        // within that second cancels it.
        delayHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onInitializeInterface() {
        // The first call always builds layouts; later calls rebuild only when the maximum width
        // changed. Since lastMaxWidth starts at 0 and is not set on that first build, a second
        // call with width 1080 rebuilds once and stores 1080, and further calls at 1080 return
        // early.
        if (keyboards != null) {
            // Configuration changes can happen after the keyboard gets recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == lastMaxWidth) return;
            lastMaxWidth = displayWidth;
        }

        // Cube resources are loaded before any layout is built, since the layouts are created
        // right after.
        CubeView.loadResources(this);
        setupKeyboards();
    }

    protected void setupKeyboards() {
        // Language layouts are built before the shared digits, utilities and emoji layouts, and
        // all of them use the same inputStateTracker.
        loadLanguages(
                PreferenceManager.getDefaultSharedPreferences(this));
        rebuildKeyboards();
        digitsKeyboard = new CubeLayout(this, inputStateTracker,
                R.xml.kbd_digits);
        utilsKeyboard = new CubeLayout(this, inputStateTracker,
                R.xml.kbd_utils);
        emojiKeyboard = new PagedCubeLayout(this, inputStateTracker, this);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // keyEventSent is cleared first, so it only marks key events sent while handling this tap,
        // and the tap is counted for repeat detection.
        keyEventSent = false;
        recordKeyTap(primaryCode);

        // Separators are tested first, so a code listed in the separator resource never reaches
        // the special-key branches below.
        if (isWordSeparator(primaryCode)) {
            // Handle separator
            if (composing.length() > 0) {
                // The composing word is committed before the separator, so for "hi" then a
                // separator the text reads "hi" followed by it.
                flushComposing(getCurrentInputConnection());
            }
            handleCharacterKey(primaryCode);
            // Updating shift after a separator lets the editor's caps mode turn shift on, for
            // example after a sentence end.
            updateShiftState(getCurrentInputEditorInfo());
            if (showRecent) {
                UsageTracker.addRecentCode(primaryCode);
            }
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleDelete();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            // Returning here skips the digits-off check below, since the view is being hidden.
            hideInputView();
            return;
        } else if (primaryCode == -102 && currentKeyboard.linkedView != null) {
            switchKeyboard(currentKeyboard.linkedView, true);
        } else if (primaryCode == -101) {
            pasteClipboard();
        } else if (primaryCode == -104) {
            copySelection();
        } else if (primaryCode == -105) {
            cutSelection();
        } else if (primaryCode >= KeyEvent.KEYCODE_DPAD_UP && primaryCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
            // send key arrows as key events
            sendKeyCode(primaryCode);
        } else {
            commitCharacter(primaryCode, keyCodes);
            if (showRecent) {
                UsageTracker.addRecentCode(primaryCode);
            }
            // Disable single use alternate layout after any non-separator character
            if (currentKeyboard.singleUse) {
                switchKeyboard(currentKeyboard(), true);
            }
            // A single shift takes one letter, composed or not, on any layout.
            updateShiftState(getCurrentInputEditorInfo());
        }
        // The check uses the layout actually in the view, so a space typed on any other layout
        // leaves the view unchanged.
        if (digitsOffOnSpace && (primaryCode == 32) && (keyboardView != null)) {
            if (keyboardView.getKeyboard() == digitsKeyboard) {
                switchKeyboard(currentKeyboard(), true);
            }
        }
    }

    private void commitCharacter(int primaryCode, int[] keyCodes) {
        // Shift values 1 and 2 both uppercase the character. Only word characters compose, and
        // only when suggestions are on and the field is a text field; any other character first
        // commits the composing word, so "it" followed by a digit reaching here commits "it" and
        // then the digit.
        if (shiftState > 0) {
            primaryCode = Character.toUpperCase((char) primaryCode);
        }
        // compose word characters when suggestions are on
        if (showSuggest && textInput && isWordCharacter(primaryCode)) {
            composing.append((char) primaryCode);
            // Cursor position 1 puts the cursor right after the composing text.
            getCurrentInputConnection().setComposingText(composing, 1);
            refreshSuggestions();

        } else {
            InputConnection ic = getCurrentInputConnection();
            flushComposing(ic);
            ic.commitText(String.valueOf((char) primaryCode), 1);
        }

    }

    // Handle separator input
    private void handleCharacterKey(int primaryCode) {
        // Newline is sent as an Enter key event so the field runs its own enter handling; a digit
        // d becomes KEYCODE_0 plus d, so '7' (55) gives 55-48+7 = 14, which is KEYCODE_7.
        switch (primaryCode) {
            case '\n':
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (primaryCode >= '0' && primaryCode <= '9') {
                    sendKeyCode(primaryCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    if (!commitCharWithAutoSpace(primaryCode))
                        getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
                }
                break;
        }
    }

    // put text with auto-space if relevant
    // returns true if text have been processed
    private boolean commitCharWithAutoSpace(int primaryCode) {
        // Wraps one character as text for commitWordWithSpace; a false result means the caller
        // must commit it plainly.
        return commitWordWithSpace(String.valueOf((char) primaryCode));
    }

    // put text with auto-space if relevant
    // returns true if text have been processed
    private boolean commitWordWithSpace(CharSequence text) {
        // Applies only when the pref is on, the text is punctuation, the field is in text mode,
        // and the view shows the language layout rather than digits, emoji or an alternate layout.
        // With "Hi " before the cursor and '.', the space is removed and "Hi. " results.
        if (spaceAfterPunct && isPunctuation(text) && textInputMode) {
            if (currentKeyboard() != keyboardView.getKeyboard()) return false;
            InputConnection ic = getCurrentInputConnection();
            ic.beginBatchEdit();
            if (ic.getTextBeforeCursor(1, 0).equals(" ")) {
                ic.deleteSurroundingText(1, 0);
            }
            ic.commitText(text + " ", 1);
            ic.endBatchEdit();
            return true;
        }

        return false;
    }

    // update recent usage
    private void recordText(CharSequence text) {
        // Repeated text within 200 ms of the previous tap raises tapCount; any other text starts a
        // new count at 1.
        long now = SystemClock.elapsedRealtime();
        // Shares lastTapTime and tapCount with recordKeyTap. New text resets lastTapCode to 0, so
        // the next key tap starts a fresh count.
        if (lastText != null && lastText.equals(text)
                && now < lastTapTime + 200L) {
            tapCount++;
        } else {
            lastText = text;
            tapCount = 1;
            lastTapCode = 0;
        }
        lastTapTime = now;
    }

    // sends simple key event with UP and DOWN codes
    private void sendKeyCode(int keyCode) {
        // Marks the restart the app may trigger in response as our own. Down and up share one down
        // time, with the virtual keyboard's device id and soft-keyboard flags.
        keyEventSent = true;
        long when = SystemClock.uptimeMillis();
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), when, KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    // handles delete, depending on input state
    private void handleDelete() {
        // While composing: more than one letter trims the last and reshows the word; exactly one
        // letter clears the buffer and commits empty text in place of it; no composing word sends
        // a DEL key event and reposts message 0 for 300 ms later, dropping any earlier one.
        if (textInput && showSuggest) {
            int length = composing.length();
            if (length > 1) {
                composing.delete(length - 1, length);
                getCurrentInputConnection().setComposingText(composing, 1);
                refreshSuggestions();
                delayHandler.removeMessages(0);
            } else if (length > 0) {
                composing.setLength(0);
                getCurrentInputConnection().commitText("", 0);
                refreshSuggestions();
                delayHandler.removeMessages(0);
            } else {
                delayHandler.removeMessages(0);
                delayHandler.sendEmptyMessageDelayed(0, 300L);
                sendKeyCode(KeyEvent.KEYCODE_DEL);
            }
        } else {
            sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        // Marks the next selection update as caused by this delete, so onUpdateSelection does not
        // drop the composing word; cursorPosition is adjusted by hand to match.
        skipSelectionUpdate = true;
        cursorPosition--;
        // After more than ten rapid presses of the same key (each within 200 ms of the last),
        // every further delete removes two characters, so holding on repeat speeds up. The
        // composing word loses the second one too, so it stays in step with the field.
        if (tapCount > 10) {
            if (composing.length() > 0)
                composing.setLength(composing.length() - 1);
            sendKeyCode(KeyEvent.KEYCODE_DEL);
            cursorPosition--;
        }
        // Shift is recomputed, so deleting back to the start of a sentence can turn it on again.
        updateShiftState(getCurrentInputEditorInfo());
    }

    // nimbly handles shift tap patterns
    private void handleShift() {
        // Taps within 800 ms lock caps: at t=0 shift goes 0 to 1, at t=500 it becomes 2 and the
        // timer resets, and a third tap returns to 0. A tap more than 800 ms later just toggles
        // between 0 and 1.
        if (keyboardView == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (shiftState == 2) { // Already in All 
            shiftState = 0;
        } else if (lastShiftTapTime + 800L > now) { // In Single -> becomes All
            shiftState = 2;
            lastShiftTapTime = 0; // reset the timer
        } else { // Either in Off or Single mode
            shiftState = shiftState == 1 ? 0 : 1;
            lastShiftTapTime = now;
        }
        // The state is applied to the layout in the view, whichever one that is.
        keyboardView.getKeyboard().setShiftState(shiftState);
    }

    // remember pressed tap/code
    private void recordKeyTap(int code) {
        // Same code within 200 ms of the previous tap of any kind increments the count; anything
        // else restarts it at 1 and clears lastText. Twelve deletes 150 ms apart reach tapCount
        // 12, so from the eleventh on handleDelete removes two characters each.
        long now = SystemClock.elapsedRealtime();
        if (lastTapCode != code || now >= lastTapTime + 200L) {
            lastTapCode = code;
            tapCount = 1;
            lastText = null;
        } else {
            tapCount++;
        }
        lastTapTime = now;
    }

    private void hideInputView() {
        // Flags 0 request the hide without extra conditions, then the view closes its state.
        requestHideSelf(0);
        keyboardView.closing();
    }

    /**
     * Helper to update the shift state of our keyboard based on the initial
     * editor state.
     */
    void updateShiftState(EditorInfo attr) {
        // Only changes shift when the language layout is shown. Caps lock (2) is kept; otherwise
        // shift becomes 1 when the editor reports a caps mode at the cursor for the field's input
        // type, and 0 if not. A field of TYPE_NULL always gives 0.
        if (attr != null
                && keyboardView != null && currentKeyboard() == keyboardView.getKeyboard()) {
            int caps = 0;
            EditorInfo ei = getCurrentInputEditorInfo();
            if (ei != null && ei.inputType != InputType.TYPE_NULL) {
                caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }
            if (shiftState != 2) {
                shiftState = (caps != 0) ? 1 : 0;
            }
            keyboardView.getKeyboard().setShiftState(shiftState);
        }
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    // Finish composing word and reset input state
    private void flushComposing(InputConnection ic) {
        // With an empty buffer nothing happens and the connection is not used. Otherwise the word
        // replaces its composing span as committed text before the buffer is cleared.
        if (composing.length() > 0) {
            ic.commitText(composing, 1);
            // remember words longer than one letter in the user dictionary
            if (showUserDictionary && composing.length() > 1)
                DictionaryManager.postAddWord(currentKeyboard().getLocale(), composing.toString());
            composing.setLength(0);
            refreshSuggestions();
        }
    }

    final void refreshSuggestions() {
        // Fullscreen fields get no suggestions. With suggestions on, a one-letter word such as "a"
        // clears the stripe, while "ab" asks DictionaryManager for a delayed lookup.
        if (fullscreenMode) return;
        // skip one-letter words
        if (showSuggest) {
            if (composing.length() > 1) {
                DictionaryManager.suggestDelayed(currentKeyboard().getLocale(), composing);
            } else
                setCandidates(null, false, false);
        }
    }

    // candidate views are not used
    @Override
    public void setCandidatesView(View view) {
    }

    @Override
    public void swipeRight() {
    }

    /**
     * A left swipe deletes exactly like the delete key, but does not count as a tap for repeat
     * detection.
     */
    @Override
    public void swipeLeft() {
        handleDelete();
    }

    @Override
    public void swipeDown() {
        hideInputView();
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    // Handle all physical keys when physical keyboard is active
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first offered to the keyboard view when it is not a repeat. Delete goes through
        // the soft delete path only while composing, so the buffer stays in step with the field.
        // Enter returns false so the app handles it. Other keys go to handleHardwareKey in text
        // mode; anything unhandled falls through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    if (keyboardView.handleBack()) {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                if (composing.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                return false;
            default:
                if (textInput && handleHardwareKey(keyCode, event)) return true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleHardwareKey(int keyCode, KeyEvent event) {
        // Meta state is folded in before reading the character, so shift or alt change the
        // produced char; adjustMetaAfterKeypress then clears one-shot modifiers after this key.
        metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode, event);
        int unicodeChar = event.getUnicodeChar(
                MetaKeyKeyListener.getMetaState(metaState));
        metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
        InputConnection ic = getCurrentInputConnection();
        boolean processed = false;
        if (unicodeChar != 0 && ic != null) {
            // A dead key sets the combining-accent bit; masking it off leaves the bare accent
            // character.
            boolean dead = (unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0;
            if (dead) {
                unicodeChar = unicodeChar & KeyCharacterMap.COMBINING_ACCENT_MASK;
            }
            if (deadKeyPending && composing.length() > 0) {
                char accent = composing.charAt(composing.length() - 1);
                // When the last composing character is a dead key's accent that combines with the
                // new one, both are replaced by the composed character.
                int composed = KeyEvent.getDeadChar(accent, unicodeChar);

                if (composed != 0) {
                    unicodeChar = composed;
                    composing.setLength(composing.length() - 1);
                }
            }
            // Only the key just handled decides whether the next character may combine; after a
            // normal character no accent is pending.
            deadKeyPending = dead;
            if (dead) {
                // The accent waits at the end of the composing word for the next character.
                composing.append((char) unicodeChar);
                ic.setComposingText(composing, 1);
            } else
                onKey(unicodeChar, null);
            processed = true;
        }
        // Returns false when the key produced no character or there is no connection, so onKeyDown
        // falls back to the default handling.
        return processed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up meta tracking runs only in text input, the same condition under which onKeyDown
        // feeds handleHardwareKey.
        if (textInput) {
            metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reads settings on Android preferences and sets internal variables correspondingly
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any language toggle rebuilds the language list and layout loops, then shows the selected
        // language layout. The checks are independent ifs, and every boolean defaults to true when
        // unset.
        if (key.startsWith("pref_lang_")) {
            loadLanguages(prefs);
            rebuildKeyboards();
            switchKeyboard(currentKeyboard(), true);
        }
        if (key.equals("pref_space_after_punct")) {
            spaceAfterPunct = prefs.getBoolean(key, true);
        }
        if (key.equals("pref_space_after_emoji")) {
            spaceAfterEmoji = prefs.getBoolean(key, true);
        }
        if (key.equals("pref_off_digits_on_space")) {
            digitsOffOnSpace = prefs.getBoolean(key, true);
        }
        if (key.equals("pref_show_recent")) {
            showRecent = prefs.getBoolean(key, true);
            // The stripe is created together with the keyboard view, so it is only updated once
            // the view exists.
            if (keyboardView != null)
                controlPanel.setSuggestionsVisible(showRecent);
        }
        if (key.equals("pref_show_suggest")) {
            showSuggest = prefs.getBoolean(key, true);
            // clear suggestions, as we would hide them
            setCandidates(null, false, false);
            // Both suggestion-related prefs shut DictionaryManager down so that later calls see
            // the new settings.
            DictionaryManager.shutdown();
        }
        if (key.equals("pref_use_user_dictionary")) {
            showUserDictionary = prefs.getBoolean(key, true);
            DictionaryManager.shutdown();
        }
    }

    // Called by system when input starts.
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // The pending message 1 from onFinishInputView is cancelled, and the composing word is
        // dropped for every start. A restart caused by our own key event returns after that,
        // keeping mode and layout; a fresh start also clears meta state.
        super.onStartInput(attribute, restarting);
        delayHandler.removeMessages(1);

        cursorPosition = -1;
        composing.setLength(0);
        refreshSuggestions();

        if (!restarting) {
            metaState = 0;
        } else {
            if (keyEventSent)
                return;
        }
        textInputMode = false;
        textInput = false;
        fullscreenMode = false;
        completions = null;
        // Phone, number and datetime fields show digits. Text fields use the language layout with
        // composing, and any other class uses it without composing.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_PHONE:
                currentKeyboard = digitsKeyboard;
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                currentKeyboard = digitsKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:
                textInputMode = true;
                currentKeyboard = currentKeyboard();
                textInput = true;
                // For example, TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD gives variation
                // PASSWORD, which turns both composing and text mode off, as URI and email
                // variations do below.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    textInput = false;
                    textInputMode = false;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    textInput = false;
                    textInputMode = false;
                }
                // Auto-complete fields get no composing, and fullscreen mode is recorded so the
                // dictionary lookups skip them.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    textInput = false;
                    fullscreenMode = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;
            default:
                currentKeyboard = currentKeyboard();
                updateShiftState(attribute);
        }
        // The action label is set on whichever layout was chosen above, and the suggestion engine
        // is prepared for the new field.
        currentKeyboard.setActionLabel(getResources(), attribute.imeOptions);
        SuggestionEngine.prepare();
    }

    // called when soft keyboard is shown
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // A restart from our own key event leaves the view as it is. Otherwise the view is reset,
        // the layout chosen in onStartInput is shown with the matching stripe mode, and the stripe
        // gets the language layout's locale.
        if (restarting && keyEventSent) {
            return;
        }
        keyboardView.resetView();
        switchKeyboard(currentKeyboard, true);
        controlPanel.setLocale(currentKeyboard().getLocale());
        inputMethodManager.getCurrentInputMethodSubtype();
        AppSetup.refresh(this);
    }

    // called on hardware keyboard input, to tell the app that field has changed
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // One update is skipped after each delete, since the cursor moved by our own edit.
        if (skipSelectionUpdate) {
            skipSelectionUpdate = false;
        } else {
            // If the cursor is no longer collapsed at the end of the composing span, the word is
            // abandoned but kept in the field. With "hel" composing at 10 to 13 and a tap at
            // position 5, 5 differs from 13, so the buffer clears and "hel" stays as plain text.
            if (composing.length() > 0 && (newSelStart != candidatesEnd
                    || newSelEnd != candidatesEnd)) {
                composing.setLength(0);
                refreshSuggestions();
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.finishComposingText();
                }
            }
        }
        updateClipboardState();
        cursorPosition = newSelStart;
    }

    @Override
    public void onText(CharSequence text) {
        // The text is recorded for repeat counting, then tried with auto-space. Otherwise, in one
        // batch, any shown composing text is replaced by empty text and the new text is committed;
        // the composing buffer itself is left for onUpdateSelection to clear.
        recordText(text);

        if (!commitWordWithSpace(text)) {
            InputConnection ic = getCurrentInputConnection();
            if (ic == null) return;
            ic.beginBatchEdit();
            if (composing.length() > 0) {
                ic.setComposingText("", 1);
            }
            ic.commitText(text, 1);
            ic.endBatchEdit();
        }
        updateShiftState(getCurrentInputEditorInfo());
        // A single-use alternate layout returns to the language layout after any committed text,
        // matching the rule for typed characters in onKey.
        if (currentKeyboard.singleUse) {
            switchKeyboard(currentKeyboard(), true);
        }
    }

}
