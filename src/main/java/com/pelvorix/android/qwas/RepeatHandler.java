package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

/**
 * Repeats a held key by re-posting itself to queue.delayHandler until queue.pressed turns false;
 * msg.obj carries the CubeKey.
 */
class RepeatHandler extends Handler {
    final CubeActionListener queue;

    RepeatHandler(CubeActionListener queueArg) {
        queue = queueArg;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what)
        {
            // The first repeat waits LONG_PRESS_TIMEOUT and later ones wait 100 ms, because
            // longPressHandled only becomes true after this reschedule.
            case 1:
                queue.dispatchKey((CubeKey)msg.obj);
                // Stop sending events if they released the button.
                if (queue.pressed) {
                    queue.delayHandler.sendMessageDelayed(
                            queue.delayHandler.obtainMessage(1, msg.obj),
                            queue.longPressHandled ? 100 : CubeActionListener.LONG_PRESS_TIMEOUT
                    );
                }
                queue.longPressHandled = true;
                break;
            // Repeats at a fixed 100 ms from the first message, with no long-press wait.
            case 2:
                queue.dispatchKey((CubeKey)msg.obj);
                // Stop sending events if they released the button.
                if (queue.pressed) {
                    queue.delayHandler.sendMessageDelayed(
                            queue.delayHandler.obtainMessage(2, msg.obj), 100);
                }
                queue.longPressHandled = true;

                break;
        }
    }
};
