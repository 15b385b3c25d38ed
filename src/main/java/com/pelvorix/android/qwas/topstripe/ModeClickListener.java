/*
 * Handles taps on the mode icons, where modes 2 and 3 are gated by the premium state and the
 * trial.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

import com.pelvorix.android.qwas.PremiumManager;
import com.pelvorix.android.qwas.TrialManager;

/*default*/ class ModeClickListener implements View.OnClickListener {

	final TopStripe owner;
	private final int mode;
	ModeClickListener(TopStripe topStripe, int mode) {
		owner = topStripe;
		this.mode = mode;
	}
	
	@Override
	public void onClick(View v) {
		// Modes 2 and 3 open the buy screen when the premium state is 1 and the trial is not
		// active; otherwise the mode is highlighted, mode 3 also shows the emoji bar, and the
		// listener is told last.
		if ((this.mode == 3 || this.mode == 2) && 
			(PremiumManager.getPremiumState() == 1) &&
			 !TrialManager.isTrialActive(owner.getContext())) {
				this.owner.openBuyActivity();
		} else {
			this.owner.setKeyboardModeInner(this.mode);
			if (this.mode == 3) {
				this.owner.showEmojiBar();
			}
			this.owner.listener.onModeChanged(this.mode);
		}
	}
}
