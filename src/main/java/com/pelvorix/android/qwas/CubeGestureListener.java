/*
 * Turns drags on a CubeView into a tilt and a corner choice, and taps into a press of the center
 * face. onDown clears the running drag totals and onScroll adds each step to them. onScroll writes
 * the clamped tilt straight into the view's fields and, once the drag is long enough, picks one of
 * faces 1 to 4 from the drag direction and the touched quadrant. Single and double taps select
 * face 0 and release it at once.
 */
package com.pelvorix.android.qwas;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CubeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private boolean moved;
    private float totalDistanceX;
    private float totalDistanceY;
    final CubeView cubeView;

    public CubeGestureListener(CubeView cubeView) {
        this.cubeView = cubeView;
    }

    // 1 top left, 2 top right, 3 bottom left, 4 bottom right
    private int getQuadrant(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Points exactly on the halfway lines count as right or bottom, and width and height are
        // halved with integer division.
        return x < cubeView.width / 2 ? y < cubeView.height / 2 ? 1 : 3 : y < cubeView.height / 2 ? 2 : 4;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        cubeView.selectFace(0);
        cubeView.notifyRelease();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        moved = false;
        totalDistanceX = 0.0F;
        totalDistanceY = 0.0F;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        int movedLeft = 0;
        // Marks the gesture so that CubeView's ACTION_UP branch reports the release.
        cubeView.longPressed = true;
        // The detector gives distances as previous minus current position, so dragging right or
        // down makes the totals negative.
        totalDistanceX += distanceX;
        totalDistanceY += distanceY;
        // The tilt grows with the drag up to maxRotation degrees: with a cap of 12, a total of -30
        // gives -12.
        cubeView.rotationX = Math.signum(totalDistanceY) * Math.min(Math.abs(totalDistanceY), cubeView.maxRotation);
        cubeView.rotationY = -Math.signum(totalDistanceX) * Math.min(Math.abs(totalDistanceX), cubeView.maxRotation);
        // Small drifts do not select a corner face
        if ((!(Math.abs(totalDistanceX) < CubeView.scrollLimit) || !(Math.abs(totalDistanceY) < CubeView.scrollLimit))
                && (!(Math.abs(totalDistanceX) < CubeView.longDriftLimit) || !(Math.abs(totalDistanceY) < CubeView.shortDriftLimit))
                && (!(Math.abs(totalDistanceY) < CubeView.longDriftLimit) || !(Math.abs(totalDistanceX) < CubeView.shortDriftLimit))) {
            // Choosing a corner cancels the pending long press of the center.
            cubeView.longPressHandler.removeMessages(1);
            int quadrant = getQuadrant(event2);
            int movedDown;
            if (totalDistanceY < -CubeView.scrollLimit / 2) {
                movedDown = 1;
            } else {
                movedDown = 0;
            }
            int movedUp = totalDistanceY > CubeView.scrollLimit / 2 ? 1 : 0;
            int movedRight;
            if (totalDistanceX < -CubeView.scrollLimit / 2) {
                movedRight = 1;
            } else {
                movedRight = 0;
            }
            if (totalDistanceX > CubeView.scrollLimit / 4) {
                movedLeft = 1;
            }
            // Without vertical movement the touched half decides
            if (movedDown == 0 && movedUp == 0 && quadrant != 1 && quadrant != 2) {
                movedDown = 1;
            }
            // With scrollLimit 40, longDriftLimit 60 and shortDriftLimit 20, totals of x -70 and y
            // 5 pass the check above and set only movedRight. A touch in quadrant 3 then adds
            // movedDown, giving face 4.
            int face;
            // With no horizontal movement, the right half picks faces 2 and 4. A leftward drag
            // always lands on the left faces, because movedRight is 0 then.
            if ((movedLeft == 0 && movedRight == 0 && quadrant != 1 && quadrant != 3 ? 1 : movedRight) != 0) {
                if (movedDown != 0) {
                    face = 4;
                } else {
                    face = 2;
                }
            } else if (movedDown != 0) {
                face = 3;
            } else {
                face = 1;
            }
            // Comparing first keeps repeated scroll events from sending the same face to the
            // listener again.
            if (cubeView.activeFace != face) {
                cubeView.selectFace(face);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        cubeView.selectFace(0);
        cubeView.notifyRelease();
        return true;
    }
}
