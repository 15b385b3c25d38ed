/*
 * Runs DictionaryManager's work on the handler's thread, choosing the call by message code: 1
 * suggests for {locale, text}, 2 adds {locale, word}, 3 removes a word and 4 flushes pending
 * words.
 */
package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

class DictionaryHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CharSequence args[] = (CharSequence []) msg.obj;
                DictionaryManager.runSuggest (args[0], args[1]);
                break;
            case 2:
                String params[] = (String []) msg.obj;
                DictionaryManager.addWord (params[0], params[1]);
                break;
            case 3:
                DictionaryManager.removeWord ((String )msg.obj);
                break;
            case 4:
                DictionaryManager.flushWords ();

        }
    }
}
