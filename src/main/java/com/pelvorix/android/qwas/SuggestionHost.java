/*
 * Implemented by a strip; UsageTracker passes it a copy of the recent list.
 */
package com.pelvorix.android.qwas;

import android.content.Context;

import java.util.List;

/**
 * A strip that shows the recent entries.
 */
public interface SuggestionHost {
    Context getContextForRecent();

    void showRecent(List history);
}
