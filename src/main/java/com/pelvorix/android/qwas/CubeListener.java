/*
 * Callbacks through which a cube key reports selection, long press and release, each with its
 * face's KeyInfo.
 */
package com.pelvorix.android.qwas;

public interface CubeListener {
    void onPosition(int width, int height);

    void onFaceSelected(CubeView cubeView, KeyInfo key);

    void onLongPress(CubeView cubeView, KeyInfo key);

    void onRelease(CubeView cubeView, KeyInfo key);
}
