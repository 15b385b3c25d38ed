/*
 * Immutable value read by KeyPreview: a character of '\0' means none, and then text is shown, or
 * the icon resource when text is null too.
 */
package com.pelvorix.android.qwas;

/**
 * One face of a cube as reported to the listener: its code, and the char, text or icon it shows.
 * x is the left edge of the cube in the root view's coordinates.
 */
public class KeyInfo {
    final int code;
    final char character;
    final String text;
    final int iconId;
    final int x;

    public KeyInfo(int code, char character, String text, int iconId, int x) {
        this.code = code;
        this.character = character;
        this.text = text;
        this.iconId = iconId;
        this.x = x;
    }

    public int getCode() {
        return code;
    }
}
