/*
 * Auto-fitting text: every change of text, minimum size, set size or view size reruns fitText.
 * fitText binary-searches whole pixel sizes between the minimum and the size last set through
 * setTextSize, asking the AutoSizeChecker whether each size fits the padded area.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to the minimum size, until AutoSizeChecker finds that it
 * fits the view.
 */
public class ResizingTextView extends TextView {
    TextPaint paint;
    int width;
    float spacingMult = 1.0F;
    float spacingAdd = 0.0F;
    RectF bounds = new RectF();
    private float minTextSize;
    private float maxTextSize;
    private RectScorer scorer;

    public ResizingTextView(Context context) {
        super(context);
        paint = new TextPaint(getPaint());
        scorer = new AutoSizeChecker(this);
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float size) {
        minTextSize = size;
        fitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    // Binary search for the largest size from the minimum to the set size that still fits.
    private void fitText() {
        // TextView's own constructor can reach these overrides before scorer is assigned; this
        // return skips those early calls.
        if (scorer == null) return;
        width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A view not yet laid out has zero size, so nothing is fitted until onSizeChanged.
        if (width <= 0 || height <= 0) return;
        RectF available = new RectF(0, 0, width, height);
        int low = (int) minTextSize;
        int high = (int) maxTextSize;
        int best = low;
        while (low <= high) {
            // Example: with sizes 10 to 40, 25 is tried first; if it fits, best becomes 25 and the
            // search moves to 26..40, otherwise to 10..24. When nothing fits, best stays at the
            // minimum.
            int size = (low + high) >>> 1;
            if (scorer.score(size, available) < 0) {
                best = size;
                low = size + 1;
            } else {
                high = size - 1;
            }
        }
        // super is called so that the override does not reset maxTextSize to the fitted size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
    }
}
