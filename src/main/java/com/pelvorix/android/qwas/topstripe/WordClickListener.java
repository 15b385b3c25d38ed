/*
 * Reports a tapped label's text to the listener as a picked word; the clicked view must be a
 * TextView.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;
import android.widget.TextView;

/*default*/ class WordClickListener implements View.OnClickListener {

	final TopStripe owner;
	WordClickListener(TopStripe topStripe) {
		this.owner = topStripe;
	}

	@Override
	public void onClick(View v) {
		TextView label = (TextView)v;
		owner.listener.onWordPicked(label.getText().toString());
	}
	
}
