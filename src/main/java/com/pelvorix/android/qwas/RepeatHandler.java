package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

/**
 * Repeats a held key by re-posting itself to queue.handler until queue.pressed turns false;
 * msg.obj carries the KeyInfo.
 */
class RepeatHandler extends Handler {
    final DefaultCubeListener queue;

    RepeatHandler(DefaultCubeListener queueArg) {
        queue = queueArg;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what)
        {
            // The first repeat waits LONG_PRESS_TIMEOUT and later ones wait 100 ms, because
            // consumed only becomes true after this reschedule.
            case 1:
                queue.sendKey((KeyInfo)msg.obj);
                // Stop sending events if they released the button.
                if (queue.pressed) {
                    queue.handler.sendMessageDelayed(
                            queue.handler.obtainMessage(1, msg.obj),
                            queue.consumed ? 100 : DefaultCubeListener.LONG_PRESS_TIMEOUT
                    );
                }
                queue.consumed = true;
                break;
            // Repeats at a fixed 100 ms from the first message, with no long-press wait.
            case 2:
                queue.sendKey((KeyInfo)msg.obj);
                // Stop sending events if they released the button.
                if (queue.pressed) {
                    queue.handler.sendMessageDelayed(
                            queue.handler.obtainMessage(2, msg.obj), 100);
                }
                queue.consumed = true;

                break;
        }
    }
};
