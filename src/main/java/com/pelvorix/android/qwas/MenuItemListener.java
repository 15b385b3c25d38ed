/*
 * Callback for a tapped LightMenuItem; ItemClickListener calls it with that item.
 */
package com.pelvorix.android.qwas;

/**
 * Told when a LightMenuItem is tapped.
 */
public interface MenuItemListener {
    void onMenuItemClicked(LightMenuItem item);
}
