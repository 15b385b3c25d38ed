/*
 * A variant of the cube keyboard that shows a ViewPager of pages from CubePagerAdapter instead of
 * parsed cubes. In portrait only, it adds a narrow side column with backspace and enter cubes. The
 * superclass constructor first runs the overridden buildKeyboardLayout to lay down the background.
 * The constructor then stores both listeners and builds the pager, and page selections are passed
 * to the suggestion listener's applyEmojiMode.
 */
package com.pelvorix.android.qwas.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvorix.android.qwas.R;
import com.pelvorix.android.qwas.CubeView;
import com.pelvorix.android.qwas.CubeListener;

public class PagedCubeLayout extends CubeLayout implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private KeyboardSuggestionListener pageListener;

	public PagedCubeLayout(Context context, CubeListener listener, KeyboardSuggestionListener pageListener) {
		// super(context) runs buildKeyboardLayout before this body continues; both listeners must
		// be stored before buildPagerAndKeys, because the adapter and the key cubes take them when
		// created.
		super(context);
		setCubeListener(listener);
		this.pageListener = pageListener;
		buildPagerAndKeys();
	}

	private void buildPagerAndKeys() {
		LinearLayout pagerAndKeyContainer = new LinearLayout(getContext());
		pagerAndKeyContainer.setOrientation(LinearLayout.HORIZONTAL);
		pagerAndKeyContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.key_height) * 2));
		addView(pagerAndKeyContainer);
		
		// Weight 5 against the side column's weight 1 gives the pager five sixths of the width in
		// portrait; in landscape the pager is alone in the row. Its margins match the background
		// panel: a bottom margin of topstripe_height in landscape and a top margin of the flange
		// in portrait.
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 5);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pagerParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.topstripe_height));
		} else {
			pagerParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.topstripe_flange), 0, 0);
		}
		
		pager = new ViewPager(getContext());
		pager.setLayoutParams(pagerParams);
		pagerAndKeyContainer.addView(pager);
		pager.setOnPageChangeListener(this);
		CubePagerAdapter pagerAdapter = new CubePagerAdapter(getContext(), pageListener);
		pager.setAdapter(pagerAdapter);
		// The two cubes share one weight-1 params object in a vertical column, so each takes half
		// the height. enterKey is set directly because no key tag goes through assignKey. In
		// landscape no cubes are made, so enterKey stays null and getCubeHeight has nothing to
		// read.
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams keysParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			LinearLayout keysContainer = new LinearLayout(getContext());
			keysContainer.setLayoutParams(keysParams);
			keysContainer.setOrientation(LinearLayout.VERTICAL);
			keysContainer.setBaselineAligned(false);
			pagerAndKeyContainer.addView(keysContainer);
			
			LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			int cubeMargin = getResources().getDimensionPixelSize(R.dimen.cube_margin);
			keyParams.setMargins(cubeMargin, cubeMargin, cubeMargin, cubeMargin);
			CubeView keyButton = new CubeView(getContext());
			keyButton.setLayoutParams(keyParams);
			keyButton.setCubeListener(cubeListener);
			keyButton.addIcon("key_backspace", Keyboard.KEYCODE_DELETE);
			keysContainer.addView(keyButton);
			cubes.add(keyButton);
			
			keyButton = new CubeView(getContext());
			keyButton.setLayoutParams(keyParams);
			keyButton.setCubeListener(cubeListener);
			keyButton.setBackgroundColorName("key_enter_bg");
			keyButton.setColorName("key_enter_second");
			keyButton.setCenterColorName("key_enter");
			keyButton.addText("Enter", 10);
			keysContainer.addView(keyButton);
			cubes.add(keyButton);
			enterKey = keyButton;
		}
	}
	
	@Override
	protected void buildKeyboardLayout() {
		// In landscape, one full-width top panel is shortened by topstripe_height so it ends where
		// the pager's bottom margin begins; in portrait the superclass panel's flange offset
		// matches the pager's top margin.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout cubeContainer = new FrameLayout(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.key_height) * 2 - getResources().getDimensionPixelSize(R.dimen.topstripe_height));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			cubeContainer.setLayoutParams(params);
			cubeContainer.setBackgroundColor(getResources().getColor(R.color.keys_background));
			addView(cubeContainer);
		} else {
			super.buildKeyboardLayout();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		pageListener.applyEmojiMode(position);
	}
	
	public void setPage(int page) {
		pager.setCurrentItem(page);
	}
}
