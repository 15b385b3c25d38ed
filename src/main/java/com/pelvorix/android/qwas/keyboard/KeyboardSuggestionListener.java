/*
 * CubePagerAdapter calls commitSuggestionText with mode 1 for a tapped emoji.
 */
package com.pelvorix.android.qwas.keyboard;

/**
 * Told of the emoji keyboard's events: a tapped emoji, and the page that is now shown.
 */
public interface KeyboardSuggestionListener {
	void commitSuggestionText(String text, int mode);

	void applyEmojiMode(int page);
}
