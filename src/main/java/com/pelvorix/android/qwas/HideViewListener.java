/*
 * Sets the view given at construction to GONE once its fade-out animation ends. A tutorial frame
 * faded to transparent then also stops taking layout space and touches.
 */
package com.pelvorix.android.qwas;

import android.view.View;
import android.view.animation.Animation;

public class HideViewListener implements Animation.AnimationListener {
    final TutorialView tutorial;
    private View view;

    public HideViewListener (TutorialView tutorial, View view) {
        this.tutorial = tutorial;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
