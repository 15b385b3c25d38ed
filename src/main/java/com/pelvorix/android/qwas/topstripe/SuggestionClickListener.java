/*
 * Sends the text of a tapped suggestion label to the listener as a picked suggestion; the clicked
 * view must be a TextView.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;
import android.widget.TextView;

/*default*/ class SuggestionClickListener implements View.OnClickListener {

	final TopStripe owner;
	SuggestionClickListener(TopStripe topStripe) {
		this.owner = topStripe;
	}

	@Override
	public void onClick(View v) {
		TextView label = (TextView)v;
		this.owner.listener.onSuggestionPicked(label.getText().toString());
	}
	
}
