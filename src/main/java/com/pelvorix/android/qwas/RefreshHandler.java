package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the debounced dictionary refresh on the looper of the thread that built the
 * DictionaryManager2.
 */
class RefreshHandler extends Handler {
    final DictionaryManager2 manager;

    RefreshHandler(DictionaryManager2 managerArg) {
        this.manager = managerArg;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                manager.updateDictionaries();
                break;
        }
    }
}
