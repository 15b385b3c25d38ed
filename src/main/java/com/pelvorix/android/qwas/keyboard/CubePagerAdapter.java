/*
 * Pager adapter for the emoji keyboard: one page for each entry of CharConstants.EMOJI_GROUPS,
 * each built on demand as an auto-fitting grid of that group's symbols. The adapter itself handles
 * the item clicks of every grid and passes the tapped item, as a string, to the listener with mode
 * 1.
 */
package com.pelvorix.android.qwas.keyboard;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvorix.android.qwas.CharConstants;
import com.pelvorix.android.qwas.GridTouchListener;
import com.pelvorix.android.qwas.LazyViewPagerAdapter;
import com.pelvorix.android.qwas.R;
import com.pelvorix.android.qwas.SymbolAdapter;

/**
 * One page of emoji per group of the strip's emoji bar; a tap commits the emoji in mode 1.
 */
public class CubePagerAdapter extends LazyViewPagerAdapter implements AdapterView.OnItemClickListener {
	private final KeyboardSuggestionListener listener;

	public CubePagerAdapter(Context context, KeyboardSuggestionListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return CharConstants.EMOJI_GROUPS.length;
	}

	@Override
	public View createView(int page) {
		GridView grid = new GridView(getContext());
		grid.setColumnWidth(getContext().getResources().getDimensionPixelSize(R.dimen.emojicon_item_width));
		// As many columns as fit at the emoji item width.
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setAdapter(new SymbolAdapter(getContext(), CharConstants.EMOJI_GROUPS[page], false));
		if (Build.VERSION.SDK_INT < 19) {
			grid.setOnTouchListener(new GridTouchListener(grid));
		}
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item becomes text through String.valueOf, whatever its type in SymbolAdapter.
		listener.commitSuggestionText(String.valueOf(parent.getItemAtPosition(position)), 1);
	}
}
