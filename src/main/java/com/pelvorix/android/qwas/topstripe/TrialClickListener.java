/*
 * Opens the purchase flow through the owning strip when the trial banner message is tapped.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

class TrialClickListener implements View.OnClickListener {

	final SuggestionStrip owner;
	TrialClickListener(SuggestionStrip suggestionStrip) {
		this.owner = suggestionStrip;
	}

	@Override
	public void onClick(View v) {
		owner.openPurchase();		
	}

}
