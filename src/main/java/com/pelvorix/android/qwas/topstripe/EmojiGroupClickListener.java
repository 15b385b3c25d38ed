/*
 * Forwards a tap on one emoji group button to the owning stripe's listener, passing the group
 * index fixed when the button was built.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

/*default*/ class EmojiGroupClickListener implements View.OnClickListener {
	final TopStripe owner;
	private final int group;
	
	EmojiGroupClickListener(TopStripe topStripe, int group) {
		this.owner = topStripe;
		this.group = group;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.listener.onEmojiGroupPicked(group);
	}
}
