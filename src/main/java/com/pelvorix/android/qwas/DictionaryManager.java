/*
 * Queues a keyboard's dictionary work through one handler. Suggestion requests are debounced and
 * run as background tasks whose results go to the listener. Words the user types are gathered per
 * locale and written to the native dictionary in batches. init must run first, since it sets the
 * context used for dictionary paths, the listener and the pending-word list. Adds, removals and
 * flushes all go through the handler's message queue, so they run in the order they were posted.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.os.Handler;

import go.patricia.Patricia;

import java.util.ArrayList;
import java.util.List;

public class DictionaryManager {
    static Context context;
    static SuggestionListener listener;

    private static Handler handler = new DictionaryHandler();
    private static SuggestTask suggestTask;

    private static List<String> pendingWords;
    private static String locale;

    public static void shutdown () {
        if (suggestTask != null)
            suggestTask.cancel(true);
        Patricia.Close();
    }

    public static void init(Context inContext, SuggestionListener inListener) {
        context = inContext;
        listener = inListener;
        pendingWords = new ArrayList <> ();
    }

    //Handler for triggering suggestions
    public static void suggestDelayed(CharSequence locale, CharSequence text) {
        // Dropping an unsent request first debounces typing: calls for "h", "he" and "hel" made
        // within 300 ms of each other run only one suggestion, for "hel".
        handler .removeMessages(1);
        handler .sendMessageDelayed(handler .obtainMessage(1, new CharSequence[]{locale, text}), 300);
    }

    public static void postRemoveWord(String word) {
        handler.sendMessage(handler.obtainMessage(3, word));
    }

    public static void postAddWord(String locale, String word) {
        handler.sendMessage(handler.obtainMessage(2, new String[]{locale, word}));
    }

    public static void clearUserDictionaries (Context context) {
        Patricia.ClearUserDictionary(DictionaryFileManager.getDictionaryPath(context, "en"));
        Patricia.ClearUserDictionary(DictionaryFileManager.getDictionaryPath(context, "ru"));
        Patricia.ClearUserDictionary(DictionaryFileManager.getDictionaryPath(context, "es"));
        Patricia.ClearUserDictionary(DictionaryFileManager.getDictionaryPath(context, "de"));
        Patricia.ClearUserDictionary(DictionaryFileManager.getDictionaryPath(context, "fr"));
    }

    static void runSuggest(CharSequence locale, CharSequence text) {
        //Cancel any running suggestion before starting a new one
        if (suggestTask != null) {
            suggestTask .cancel(true);
        }
        
        suggestTask = (SuggestTask) new SuggestTask().execute(new CharSequence[]{locale, text});
    }

    static synchronized void removeWord (String word) {
        //If the user deleted it before the flush, ignore the word
        pendingWords .remove(word);
    }

    static synchronized void addWord (String inLocale, String word) {
        //New words are collected and added in a batch
        //Comparison is identity
        if (inLocale != locale) {
            // Writing out the old locale's words before switching keeps each batch to a single
            // locale's dictionary.
            flushWords();
            locale = inLocale;
        }

        if (!pendingWords.contains(word)) {
            pendingWords.add(word);
            // Only one flush is scheduled at a time, so a batch is written 5000 ms after its first
            // word, not its last.
            if (!handler .hasMessages(4))
                handler .sendEmptyMessageDelayed(4, 5000);
        }
    }

    static synchronized void flushWords() {
        if (pendingWords.size() != 0) {
            //Join pending words with ';'
            String words = "";
            for (String word : pendingWords) {
                if (words != "")
                    words += ";";
                words += word;
            }

            //Batch written to dictionary
            pendingWords .clear();
            Patricia.AddUserWords(DictionaryFileManager.getDictionaryPath(context, locale), words);
        }
    }
}
