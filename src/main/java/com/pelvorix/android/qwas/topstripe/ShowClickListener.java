/*
 * A click listener for the trial-over label that calls openPurchase on the owning top strip.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

class ShowClickListener implements View.OnClickListener {
	final TopStripView owner;
	
	ShowClickListener(TopStripView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.openPurchase();
	}

}
