/*
 * Maps a text size and the bounds required at that size to an integer score.
 */
package com.pelvorix.android.qwas;

import android.graphics.RectF;

interface RectScorer {
  int score(int textSize, RectF requiredBounds);
}
