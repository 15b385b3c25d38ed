/*
 * CubeView copies its tilt into startRotationX and startRotationY before starting this animation.
 * Each frame scales alpha from 255 and both angles by 1 − the interpolated time, then asks for a
 * redraw: a starting tilt of 12 at time 0.75 gives 3 degrees and alpha 63.
 */
package com.pelvorix.android.qwas;

import android.view.animation.Animation;
import android.view.animation.Transformation;

// Fades the highlight and turns the cube back to its rest position.
class ResetAnimation extends Animation {
    final CubeView cubeView;
    private int startAlpha = 255;
    public float startRotationX = 0.0F;
    public float startRotationY = 0.0F;

    public ResetAnimation(CubeView cubeView) {
        this.cubeView = cubeView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        cubeView.highlightAlpha = (int) (startAlpha * (1.0F - interpolatedTime));
        cubeView.rotationX = startRotationX * (1.0F - interpolatedTime);
        cubeView.rotationY = startRotationY * (1.0F - interpolatedTime);
        cubeView.postInvalidate(0, 0, cubeView.width, cubeView.height);
    }
}
