/*
 * Default locale button handler for TopStripe: a tap highlights the button at the fixed mode index
 * and reports that mode to the listener.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

/*default*/ class LocaleClickListener implements View.OnClickListener {

	final TopStripe owner;
	private final int mode;
	LocaleClickListener(TopStripe topStripe, int mode) {
		owner = topStripe;
		this.mode = mode;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.setKeyboardModeInner(this.mode);
		this.owner.listener.onModeChanged(this.mode);
	}
}
