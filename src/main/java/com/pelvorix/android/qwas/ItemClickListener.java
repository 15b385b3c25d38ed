/*
 * Adapts a view click into onMenuItemClicked on the item's own listener, passing the item itself.
 */
package com.pelvorix.android.qwas;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final LightMenuItem item;

    ItemClickListener(LightMenuItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        item.listener.onMenuItemClicked(item);
    }
}
