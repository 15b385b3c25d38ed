/*
 * Handler for two delayed jobs of the service, running them on the looper of the thread that
 * created it.
 */
package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0: after a delete with nothing composing, the shift state follows the field, which gets
 * the DEL key event late. Message 1: the input view stayed closed, so the dictionary is released.
 */
class MessageHandler extends Handler {
    final QWAS ime;

    MessageHandler(QWAS ime) {
        this.ime = ime;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 0:
                // Reads the current editor info when the message runs, not when it was posted.
                ime.updateShiftState(ime.getCurrentInputEditorInfo());
                break;
            case 1:
                DictionaryManager.shutdown();
                break;
        }
    }
}
