/*
 * Handles the toggle button: when expanded it sets mode -1, tells the listener and queues an
 * immediate hide; otherwise it starts the show animation.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	final TopStripView owner;
	
	ToggleClickListener(TopStripView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if(owner.expanded) {
			owner.setKeyboardModeInner(-1);
			owner.listener.onModeChanged(-1);
			// Removing pending hides first cancels a delayed hide from setLocale, so only one hide
			// is queued.
			owner.animationHandler.removeMessages(AnimationHandler.MSG_HIDE);
			owner.animationHandler.sendEmptyMessage(AnimationHandler.MSG_HIDE);
		} else {
			owner.modesBar.startAnimation(owner.showAnimation);
		}
	}

}
