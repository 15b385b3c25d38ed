/*
 * Supplies single characters to a list or grid, showing each in a recycled item view whose
 * TextView is cached in a SymbolViewHolder tag. Every position reports as enabled.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public  class SymbolAdapter extends ArrayAdapter {

    private boolean flag = false;

    public SymbolAdapter(Context context, Character[] emoticons, boolean flag) {
        super(context, R.layout.emojicon_item, emoticons);
        this.flag = flag;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and given a holder. A recycled convertView already carries
        // its holder as its tag, so the lookup by ID happens once per row view.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.symbol_item, null);
            SymbolViewHolder holder = new SymbolViewHolder(this);
            holder.symbolText = (TextView) convertView.findViewById(R.id.symbol_item);
            convertView.setTag(holder);
        }
        Character emoji = (Character) getItem(position);
        SymbolViewHolder holder = (SymbolViewHolder) convertView.getTag();
        holder.symbolText.setText(String.valueOf(emoji));
        return convertView;
    }
}
