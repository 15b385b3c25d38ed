/*
 * Handles the delayed message 1 that CubeView posts on touch down. Setting longPressed lets
 * finger-up report a release, then the center face is long-pressed.
 */
package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

class LongPressHandler extends Handler {
    final CubeView cubeView;

    LongPressHandler(CubeView cubeView) {
        this.cubeView = cubeView;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                cubeView.longPressed = true;
                cubeView.longPressFace(0);
                break;
            default:
                break;
        }
    }
}
