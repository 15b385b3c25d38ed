/*
 * ArrayAdapter over ClearHistory entries that fills the emoji item layout with each entry's text,
 * drawn at the strip's recent-emoji size.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * Adapter of recent entries (ClearHistory) for the landscape strip's grid.
 */
public class SuggestionAdapter extends ArrayAdapter {

    public SuggestionAdapter(Context context, List history, boolean flag) {
        super(context, R.layout.emojicon_item, history);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a new row is inflated.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
        }
        EmojiconTextView text = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
        text.setEmojiconSize(getContext().getResources().getDimensionPixelSize(R.dimen.topstripe_recent_emojicon_size));
        // Only the text is used; the entry's type does not change how it is drawn.
        text.setText(((ClearHistory) getItem(position)).text);
        return convertView;
    }
}
