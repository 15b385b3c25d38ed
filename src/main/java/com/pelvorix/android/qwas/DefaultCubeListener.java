/*
 * Turns cube events into key presses through an OnKeyboardActionListener and shows or hides a
 * KeyPreview. Selections and long presses post messages 1 and 2, carrying the KeyInfo, to a
 * RepeatHandler built with this object. Release cancels both messages and sends the key unless
 * consumed is set by then. Nothing in this class sets consumed to true.
 */
package com.pelvorix.android.qwas;

import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.view.ViewConfiguration;

public class DefaultCubeListener implements CubeListener {
    static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    boolean pressed;
    boolean consumed;
    protected Handler handler = new RepeatHandler(this);
    private KeyboardView.OnKeyboardActionListener keyboardActionListener;
    private KeyPreview keyPreview;

    public DefaultCubeListener(KeyboardView.OnKeyboardActionListener keyboardActionListener, KeyPreview keyPreview) {
        this.keyboardActionListener = keyboardActionListener;
        this.keyPreview = keyPreview;
    }

    public void cancel() {
        pressed = false;
        handler.removeCallbacksAndMessages(null);
        keyPreview.dismiss();
    }

    @Override
    public void onPosition(int width, int height) {
        keyPreview.setPosition(width, height);
    }

    // An empty face has code 0 and types nothing.
    protected void sendKey(KeyInfo key) {
        if (key.getCode() != 0)
            keyboardActionListener.onKey(key.getCode(), null);
    }

    @Override
    public void onFaceSelected(CubeView cubeView, KeyInfo key) {
        // Clearing both messages first leaves only the latest face pending as the finger moves
        // between corners.
        handler.removeMessages(1);
        handler.removeMessages(2);
        consumed = false;
        pressed = true;
        // Posted 100 ms later, so a face that is passed over quickly is dropped when the next
        // selection clears it.
        handler.sendMessageDelayed(handler.obtainMessage(1, key), 100L);
        if (keyPreview.isEnabled()) {
            keyPreview.show(key);
        }
    }

    @Override
    public void onLongPress(CubeView cubeView, KeyInfo key) {
        handler.removeMessages(1);
        handler.removeMessages(2);
        consumed = false;
        pressed = true;
        // Sent at once, unlike the delayed selection message.
        handler.sendMessage(handler.obtainMessage(2, key));
        if (keyPreview.isEnabled()) {
            keyPreview.show(key);
        }
    }

    @Override
    public void onRelease(CubeView cubeView, KeyInfo key) {
        // Drops messages not yet handled, so the key is sent once, here.
        handler.removeMessages(1);
        handler.removeMessages(2);
        pressed = false;
        if (!consumed) {
            sendKey(key);
        }
        if (keyPreview.isEnabled()) {
            keyPreview.dismiss();
        }
    }
}
