/*
 * Scores a candidate text size for a ResizingTextView. It lays out the view's current text with
 * the view's paint and line spacing, and records the text's measured size in the view's shared
 * bounds rectangle. It then reports whether that size fits the required bounds.
 */
package com.pelvorix.android.qwas;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

class AutoSizeChecker implements RectScorer {
    final ResizingTextView view;

    AutoSizeChecker(ResizingTextView view) {
        this.view = view;
    }

    @Override
    @TargetApi(16)
    public int score(int textSize, RectF requiredBounds) {
        // Sets the size on the view's own paint, so the size scored last stays set on it after the
        // call.
        view.paint.setTextSize(textSize);
        view.paint.setTypeface(view.getTypeface());
        String text = view.getText().toString();

        boolean singleLine = view.getMaxLines() == 1;

        if (!singleLine) {
            StaticLayout layout = new StaticLayout(text, view.paint, view.width, Layout.Alignment.ALIGN_NORMAL, view.spacingMult, view.spacingAdd, true);

            // Here -1 means no line limit. With a limit of 2, text that wraps to 3 lines returns 1
            // at once, without measuring.
            if (view.getMaxLines() != -1 && layout.getLineCount() > view.getMaxLines())
                return 1;

            view.bounds.bottom = layout.getHeight();
            int maxWidth = -1;

            for (int i = 0; i < layout.getLineCount(); i++) {
                if (maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int) layout.getLineWidth(i);
                }
            }

            view.bounds.right = maxWidth;
        } else {
            view.bounds.bottom = view.paint.getFontSpacing();
            view.bounds.right = view.paint.measureText(text);
        }

        view.bounds.offsetTo(0f, 0f);

        // Returns -1 when the text fits and 1 when it does not.
        return requiredBounds.contains(view.bounds) ? -1 : 1;
    }
}
