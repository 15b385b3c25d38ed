/*
 * Value holder for one language: the layout resource id and the locale code are fixed, and
 * alternate layouts are appended in order.
 */
package com.pelvorix.android.qwas;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One enabled language: its key layout, its locale code and its alternate layouts, if any.
 */
public class LanguageSpec {
    final int layoutId;
    final String locale;
    List<Integer> altLayouts;

    public LanguageSpec(Context context, int layoutId, String locale) {
        this.layoutId = layoutId;
        this.locale = locale;
    }

    public void addAltLayout(int layoutId) {
        // The list stays null until the first alternate is added, so a null altLayouts means none.
        if (altLayouts == null) {
            altLayouts = new ArrayList<Integer>();
        }
        altLayouts.add(layoutId);
    }
}
