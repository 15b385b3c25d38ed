package com.pelvorix.android.qwas.topstripe;

/**
 * Listener to trigger some action upon current mode change and suggestion/word
 * choice.  
 * 
 */
public interface StripeListener {
	void onWordPicked(String word);
	void onSuggestionPicked(String word);
	/**
	 * -1 means hide, sent by HideClickListener. 0 to 4 are the modes-bar buttons.
	 */
	void onModeChanged(int keyboardMode);
	void onEmojiGroupPicked(int group);
}
