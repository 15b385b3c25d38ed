/*
 * Feeds each touch on a grid to a gesture detector so GridGestureListener can turn single taps
 * into item clicks.
 */
package com.pelvorix.android.qwas;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class GridTouchListener implements View.OnTouchListener {

    GridView gridView;
    private android.support.v4.view.GestureDetectorCompat gestureDetector;

    public GridTouchListener(GridView gridView) {
        this.gridView = gridView;

        gestureDetector = new android.support.v4.view.GestureDetectorCompat(this.gridView.getContext(), new GridGestureListener(this));
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        // Returning false leaves the event unconsumed, so the grid still scrolls and handles
        // touches itself.
        return false;
    }
}
