/*
 * Listens to the hide animation: at its start it hides the emoji bar if that bar is visible, and
 * at its end it collapses the strip, which clears the expanded flag.
 */
package com.pelvorix.android.qwas.topstripe;

import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {
	final TopStripView owner;
	
	SlideAnimationListener(TopStripView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.collapse();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if(owner.emojiBarVisible) owner.hideEmojiBar();
	}

}
