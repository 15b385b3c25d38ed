/*
 * Handles the last tutorial frame's button: it fades the tutorial out and saves that the tutorial
 * should no longer be shown.
 */
package com.pelvorix.android.qwas;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final TutorialView tutorial;

    CloseClickListener(TutorialView tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onClick(View view) {
        //Tutorials have been completed (or skipped)
        tutorial.fadeOut ();
        tutorial.disableTutorial();
    }
}
