/*
 * Starts the top strip's hide animation on its modes bar when MSG_HIDE arrives; other message
 * codes are ignored.
 */
package com.pelvorix.android.qwas.topstripe;

import android.os.Handler;
import android.os.Message;

class AnimationHandler extends Handler {
	//Handler messages
	static final int MSG_HIDE = 1;
	
	final TopStripView owner;
	AnimationHandler(TopStripView owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_HIDE:
				owner.modesBar.startAnimation(owner.hideAnimation);
				break;
		}
	}
	
}
