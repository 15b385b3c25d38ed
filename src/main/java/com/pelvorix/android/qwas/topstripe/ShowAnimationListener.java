/*
 * Calls the owner's expand as the slide-in animation starts; its end and repeat need nothing, so
 * those callbacks are empty.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.animation.Animation;

/**
 * Listener for the slide-in: the modes bar is expanded as the slide starts.
 */
class ShowAnimationListener implements Animation.AnimationListener {
	final TopStripView owner;

	ShowAnimationListener(TopStripView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.expand();
	}

}
