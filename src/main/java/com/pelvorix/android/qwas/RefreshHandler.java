package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the debounced dictionary refresh on the looper of the thread that built the
 * DictionaryFileManager.
 */
class RefreshHandler extends Handler {
    final DictionaryFileManager manager;

    RefreshHandler(DictionaryFileManager managerArg) {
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
