/*
 * Advances the tutorial: a click passes the clicked button's frame ID to showFrame, which fades
 * from that frame to the next one.
 */
package com.pelvorix.android.qwas;

import android.view.View;

class NextClickListener implements View .OnClickListener {
    final TutorialView tutorial;

    NextClickListener(TutorialView tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onClick(View view) {
        //Button IDs are the frame IDs plus 100
        tutorial .showFrame(view.getId() - 100);
    }
}
