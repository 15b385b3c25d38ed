/*
 * Handles SuggestionStrip's locale button: a tap highlights the button at the fixed mode index and
 * reports that mode, with none of ModeClickListener's purchase check or emoji bar.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

class KeyboardModeClickListener implements View.OnClickListener{

	final SuggestionStrip owner;
	private final int mode;
	KeyboardModeClickListener(SuggestionStrip suggestionStrip, int mode) {
		owner = suggestionStrip;
		this.mode = mode;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.setKeyboardModeInner(this.mode);
		this.owner.listener.onModeChanged(this.mode);		
	}
}
