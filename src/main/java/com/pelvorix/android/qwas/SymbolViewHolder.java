/*
 * Caches a row's TextView so SymbolAdapter can skip lookups by ID.
 */
package com.pelvorix.android.qwas;

import android.widget.TextView;

class SymbolViewHolder {
    TextView symbolText;
    final SymbolAdapter adapter;

    SymbolViewHolder(SymbolAdapter adapter) {
        this.adapter = adapter;
    }
}
