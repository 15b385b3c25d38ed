/*
 * FrameLayout that stacks the strip, the keys and, while it shows, the tutorial, in that child
 * order, so later children draw over earlier ones. setControlPanel and setKeyboard each swap out
 * their own child, and resetView adds the tutorial, which is removed through onDismissed or
 * handleBack. In landscape onMeasure fixes this view's height to the keys' own height, and
 * onLayout then centres the strip horizontally.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvorix.android.qwas.keyboard.CubeLayout;
import com.pelvorix.android.qwas.topstripe.TopStripe;

/**
 * The input view: the strip and the current cube layout, with the tutorial over the keys while it
 * is to be shown. Portrait puts the strip above the keys; landscape centres it between the two
 * halves of the keys, under them.
 */
public class KeyboardView extends FrameLayout implements TutorialListener {
    private TopStripe controlPanel;
    private CubeLayout keyboard;
    private TutorialView tutorial;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // In portrait the keys and the tutorial start below the strip, covering its bottom flange.
    private LayoutParams keysParams(int height) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        if (!isLandscape()) {
            // Example: a strip height of 50 px and a flange of 8 px give a top margin of 42 px.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.topstripe_height)
                    - getResources().getDimensionPixelSize(R.dimen.topstripe_flange);
        }
        return params;
    }

    public void setControlPanel(TopStripe panel) {
        if (controlPanel != null) removeView(controlPanel);
        controlPanel = panel;
        // Index 0 keeps the strip beneath the keys, which overlap its flange in portrait.
        addView(panel, 0);
    }

    public void setKeyboard(CubeLayout layout) {
        if (keyboard != null) removeView(keyboard);
        keyboard = layout;
        // A view can have only one parent, so a layout still attached elsewhere is detached first.
        if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
        // Goes right after the strip; with no strip, indexOfChild gives -1 and the keys go first.
        addView(layout, indexOfChild(controlPanel) + 1, keysParams(LayoutParams.WRAP_CONTENT));
    }

    public CubeLayout getKeyboard() {
        return keyboard;
    }

    // Shows the tutorial over the keys while it is still to be shown.
    public void resetView() {
        // The null check keeps repeated calls from adding a second tutorial.
        if (tutorial == null && TutorialView.shouldShow(getContext())) {
            tutorial = new TutorialView(getContext());
            tutorial.setListener(this);
            // As tall as the two rows of keys, so that its text never makes the keyboard taller.
            addView(tutorial, keysParams(2 * getResources().getDimensionPixelSize(R.dimen.key_height)));
        }
    }

    public void closing() {
        if (keyboard != null) keyboard.resetCubes();
    }

    // Back closes the tutorial when it shows; otherwise it is left to the system.
    public boolean handleBack() {
        if (tutorial == null) return false;
        onDismissed();
        // true tells the caller that the back press was consumed.
        return true;
    }

    @Override
    public void onDismissed() {
        removeView(tutorial);
        tutorial = null;
    }

    // In landscape the strip between the halves is as tall as the keys.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isLandscape() && keyboard != null) {
            // The keys are measured with unbounded height to learn their natural height, which
            // then becomes this view's exact height.
            keyboard.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(keyboard.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isLandscape() && controlPanel != null) {
            // Example: a 1000 px wide view and a 300 px strip give a left edge of 350.
            int stripLeft = (getWidth() - controlPanel.getMeasuredWidth()) / 2;
            controlPanel.layout(stripLeft, 0, stripLeft + controlPanel.getMeasuredWidth(), controlPanel.getMeasuredHeight());
        }
    }
}
