/*
 * Turns confirmed single taps on the owning GridTouchListener's grid into item clicks by mapping
 * the tap point to an adapter position.
 */
package com.pelvorix.android.qwas;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

class GridGestureListener extends GestureDetector.SimpleOnGestureListener {
    final GridTouchListener touchListener;

    GridGestureListener(GridTouchListener listenerArg) {
        this.touchListener = listenerArg;

    }
    @Override
    public boolean onDown(MotionEvent event) {
        // Claiming onDown lets the detector keep tracking the gesture and later report the tap.
        return true;
    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        int position = touchListener.gridView.pointToPosition((int)motionEvent.getX(), (int)motionEvent.getY());
        if(position != GridView.INVALID_POSITION){
            // getChildAt takes a visible-child index, so position 12 with first visible position 9
            // selects child 3.
            touchListener.gridView.performItemClick(touchListener.gridView.getChildAt(position - touchListener.gridView.getFirstVisiblePosition()), position, 0);
        }
        return true;
    }

}
