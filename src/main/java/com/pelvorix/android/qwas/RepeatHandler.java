package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

/**
 * Repeats a held key by re-posting itself to listener.handler until listener.pressed turns false;
 * msg.obj carries the KeyInfo.
 */
class RepeatHandler extends Handler {
    final DefaultCubeListener listener;

    RepeatHandler(DefaultCubeListener listenerArg) {
        listener = listenerArg;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what)
        {
            // The first repeat waits LONG_PRESS_TIMEOUT and later ones wait 100 ms, because
            // consumed only becomes true after this reschedule.
            case 1:
                listener.sendKey((KeyInfo)msg.obj);
                // Stop sending events if they released the button.
                if (listener.pressed) {
                    listener.handler.sendMessageDelayed(
                            listener.handler.obtainMessage(1, msg.obj),
                            listener.consumed ? 100 : DefaultCubeListener.LONG_PRESS_TIMEOUT
                    );
                }
                listener.consumed = true;
                break;
            // Repeats at a fixed 100 ms from the first message, with no long-press wait.
            case 2:
                listener.sendKey((KeyInfo)msg.obj);
                // Stop sending events if they released the button.
                if (listener.pressed) {
                    listener.handler.sendMessageDelayed(
                            listener.handler.obtainMessage(2, msg.obj), 100);
                }
                listener.consumed = true;

                break;
        }
    }
};
