/*
 * Turns a tap on a suggestion grid cell into a picked word: the adapter item at the tapped
 * position is cast to a ClearHistory entry, and its text goes to the stripe's listener.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;
import android.widget.AdapterView;

import com.pelvorix.android.qwas.ClearHistory;

/*default*/ class GridItemClickListener implements AdapterView.OnItemClickListener {

	final SuggestionStrip owner;
	
	GridItemClickListener(SuggestionStrip suggestionStrip) {
		this.owner = suggestionStrip;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ClearHistory ch = (ClearHistory)parent.getItemAtPosition(position);
		
		this.owner.listener.onWordPicked(ch.text);
	}

}
