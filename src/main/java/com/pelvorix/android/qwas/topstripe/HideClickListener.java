/*
 * Returns the suggestion strip to mode -1, which highlights no mode button, tells the listener,
 * then hides the emoji bar.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

class HideClickListener implements View.OnClickListener{
	
	final SuggestionStrip owner;
	
	HideClickListener(SuggestionStrip suggestionStrip) {
		this.owner = suggestionStrip;
	}

	@Override
	public void onClick(View v) {
		this.owner.setKeyboardModeInner(-1);
		this.owner.listener.onModeChanged(-1);
		this.owner.hideEmojiBar();
	}

}
