/*
 * Finishes the tutorial's fade-out. When the animation ends, the tutorial view is set to GONE, and
 * its listener, if one was set, is told the tutorial was dismissed.
 */
package com.pelvorix.android.qwas;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final TutorialView tutorial;

    FadeOutListener(TutorialView tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        tutorial .setVisibility(View.GONE);
        if (tutorial.listener != null)
            tutorial.listener .onDismissed();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
