/*
 * Runs one native dictionary lookup off the UI thread and hands the result to DictionaryManager's
 * listener on the UI thread. A class-wide lock lets only one task call the dictionary at a time. A
 * task that cannot get the lock within about a second gives null.
 */
package com.pelvorix.android.qwas;

import android.os.AsyncTask;
import android.util.Log;

import go.patricia.Patricia;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background lookup of up to 3 suggestions. params are {locale, text}; an empty locale or a text
 * under two letters gives null.
 */
class SuggestTask extends AsyncTask {

    private static final ReentrantLock lock = new ReentrantLock ();

    protected void deliverResults(String[] results) {
        DictionaryManager.listener .onResults(results);
    }

    protected String[] suggest(CharSequence[] params) {
        if (params.length >= 2) {
            CharSequence locale = params[0];
            String text = params[1].toString();
            String[] parts;
            String results;

            if ( locale.length() != 0 && text.length() > 1 && !isCancelled()) {
                try {
                    // The first tryLock does not wait. Only if it fails does the second one wait,
                    // up to 1000 ms, and if that also fails the method falls through to return
                    // null.
                    if (lock.tryLock() || lock.tryLock(1000, TimeUnit.MILLISECONDS))
                        try {
                            results = Patricia.Suggest(text, DictionaryFileManager.getDictionaryPath(DictionaryManager.context, locale.toString()), 3, QWAS.showUserDictionary);
                            if (results != null && results.length() != 0) {
                                // The reply is read as the words before the first ':', joined by
                                // ';', so "a;b;c:x" gives {a, b, c}.
                                parts = results.split(":");
                                //May be null if no results
                                if (parts[0].length() != 0)
                                    return parts[0].split(";");
                            }
                        } catch (Exception e) {
                            Log.e("suggest", e.getMessage());
                        } finally {
                            lock.unlock ();
                        }


                } catch (Exception e) {
                    Log.e("suggest", e.getMessage());
                }
            }
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return suggest ((CharSequence []) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask calls this only when the task was not cancelled, so a superseded lookup never
        // delivers. null reaches the listener when nothing was found.
        deliverResults ((String []) result);
    }
}
