/*
 * Each attribute's position in this array is its index in the TypedArray obtained with it.
 */
package com.pelvorix.android.qwas;

/**
 * Attributes of the launcher's menu items, in the order LightMenuItem reads them.
 */
final class Styleables {
    static final int[] LightMenuItem = {R.attr.title, R.attr.summary, R.attr.summaryHighlighted, R.attr.state};
}
