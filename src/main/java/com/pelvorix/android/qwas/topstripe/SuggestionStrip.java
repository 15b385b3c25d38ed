/*
 * Concrete top stripe. Its initialize method runs from the TopStripe constructor. It adds a modes
 * bar and an emoji bar pinned to the bottom, then a history grid, a two-row suggestion panel and a
 * trial banner, each placed above the modes bar and drawn in that order. Mode changes swap the
 * locale button text between the locale code and "x", and only emoji mode 3 widens the view to the
 * full display. setSuggestions rebuilds the panel's rows on every call.
 */
package com.pelvorix.android.qwas.topstripe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.qwas.ClearHistory;
import com.pelvorix.android.qwas.GridTouchListener;
import com.pelvorix.android.qwas.R;
import com.pelvorix.android.qwas.SuggestionAdapter;

import java.util.List;

public class SuggestionStrip extends TopStripe {

	/**
	 * Set in initialize, which runs inside the super constructor before this class's field
	 * initializers; this field and the others set there must keep no initializer, or it would
	 * overwrite their values.
	 */
	private int keyboardWidth;
	private int screenWidth;
	private LinearLayout suggestionRowTop;
	private LinearLayout suggestionRowBottom;
	/**
	 * This initializer runs after the super constructor returns, so the value is "en" once
	 * construction ends; setLocale replaces it, and setKeyboardModeInner(-1) puts it back on the
	 * locale button.
	 */
	private String localeCode = "en";

	public SuggestionStrip(Context context) {
		super(context);
	}

	/**
	 * Same look as the base locale button but with no side padding, and its tap goes through
	 * KeyboardModeClickListener; the base passes mode 4, so index 4 is highlighted and 4 is
	 * reported.
	 */
	@Override
	protected Button createLocaleButton(int mode) {
		Button localeButton = new Button(getContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		localeButton.setLayoutParams(buttonParams);
						
		localeButton.setBackgroundColor(Color.TRANSPARENT);
		localeButton.setText("en");
						
		localeButton.setPadding(
				0, 
				0, 
				0, 
				getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
		localeButton.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimension(R.dimen.topstripe_locale_font_height));		
		localeButton.setTextColor(
									getResources().getColor(R.color.topstripe_modes));
		
		localeButton.setOnClickListener(new KeyboardModeClickListener(this, mode));
		
		localeButton.setAllCaps(false);
		localeButton.setTransformationMethod(null);
		modesBar.addView(localeButton);		
		
		return localeButton;
	}

	/**
	 * The panel starts INVISIBLE and only setSuggestions shows it; both rows are kept in fields so
	 * setSuggestions can refill them.
	 */
	private View createSuggestionPanel(StripeStyle style, Drawable background) {
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		LayoutParams panelParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		// ABOVE needs modesBar's id, so createModesBar must have run first, as initialize ensures.
		panelParams.addRule(RelativeLayout.ABOVE, modesBar.getId());
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		panel.setLayoutParams(panelParams);
		panel.setBackgroundDrawable(background);
		panel.setVisibility(View.INVISIBLE);
		
		// Both rows share this one params object.
		LinearLayout.LayoutParams suggestionRowsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		suggestionRowTop = new LinearLayout(getContext());		
		suggestionRowTop.setOrientation(LinearLayout.HORIZONTAL);
		suggestionRowTop.setLayoutParams(suggestionRowsParams);
		panel.addView(suggestionRowTop);
		
		suggestionRowBottom = new LinearLayout(getContext());		
		suggestionRowBottom.setOrientation(LinearLayout.HORIZONTAL);
		suggestionRowBottom.setLayoutParams(suggestionRowsParams);
		panel.addView(suggestionRowBottom);

		// Stored in the inherited field whose visibility setSuggestions toggles.
		suggestionsPanel = panel;
		return suggestionsPanel;
	}
	
	private View createSuggestionGrid(StripeStyle style) {
		GridView grid = new GridView(getContext());
		grid.setBackgroundColor(Color.TRANSPARENT);
		// A transparent cache color hint keeps the transparent grid from showing a solid color
		// while scrolling.
		grid.setCacheColorHint(Color.TRANSPARENT);
		// Columns are AUTO_FIT from this width, so a wider strip, as in mode 3, fits more columns.
		grid.setColumnWidth(getContext().getResources().getDimensionPixelSize(R.dimen.emojicon_item_width));
		grid.setHorizontalSpacing(0);
		grid.setVerticalSpacing(0);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setVerticalScrollBarEnabled(true);

		LayoutParams gridParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		gridParams.addRule(RelativeLayout.ABOVE, modesBar.getId());
		gridParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		grid.setLayoutParams(gridParams);
		
		// Only below API level 19 does the grid get a GridTouchListener.
		if (Build.VERSION.SDK_INT < 19) { 
			grid.setOnTouchListener (new GridTouchListener(grid));
		}
		
		grid.setOnItemClickListener(new GridItemClickListener(this));
		
		// showItems casts this field back to GridView, so it must stay a GridView.
		suggestionsGrid = grid;

		return suggestionsGrid;
	}
	
	/**
	 * Covers the same area as the grid and panel and starts INVISIBLE; refreshTrialBanner or
	 * refreshTrialVisibility show it while the trial is locked.
	 */
	private View createTrialBanner(StripeStyle style, Drawable barBackground) {		
		int padding = getResources().getDimensionPixelSize(R.dimen.trial_padding);
		float fontSize = getResources().getDimension(R.dimen.trial_font_height);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		params.addRule(RelativeLayout.ABOVE, modesBar.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		trialBanner = new RelativeLayout(getContext());
		trialBanner.setLayoutParams(params);
		trialBanner.setBackgroundDrawable(barBackground);
		// Left padding is triple the others, so 8 px of padding gives 24 px on the left.
		trialBanner.setPadding(padding * 3, padding, padding, padding);

		LayoutParams trialMessageParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		trialMessageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		trialMessageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		TextView trialMessage = new TextView(getContext());
		trialMessage.setText(R.string.trial_over);
		trialMessage.setTextColor(getResources().getColor(R.color.trial_text));
		trialMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		trialMessage.setLayoutParams(trialMessageParams);
		// Tapping the message opens the preferences screen with the start_purchase extra set to
		// true.
		trialMessage.setOnClickListener(new TrialClickListener(this));		
		
		trialBanner.addView(trialMessage);
		
		trialBanner.setVisibility(View.INVISIBLE);
		
		return trialBanner;
	}
	
	@Override
	protected void initialize(StripeStyle style) {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);		
		
		// Width is the display width minus the display height plus three flanges; a 1280x720
		// display with a 6 px flange gives 1280 - 720 + 18 = 578 px.
		keyboardWidth = windowManager.getDefaultDisplay().getWidth() - windowManager.getDefaultDisplay().getHeight() + 3 * style.flange;
				
		// Used to fill 100% going to emoji mode.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		// Draw primary background.
		PaintDrawable background = new PaintDrawable();
		background.setShape(new RectShape());
		Paint backgroundPaint = background.getPaint();
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		background.setShaderFactory(new LeftShadeFactory(this, style));
		// The view starts at keyboardWidth, and setKeyboardModeInner later switches it between
		// this width and screenWidth.
		setLayoutParams(new FrameLayout.LayoutParams(keyboardWidth, LayoutParams.MATCH_PARENT));
		setBackgroundDrawable(background);
		


		// Draw modes background.
		PaintDrawable modesBackground = new PaintDrawable();
		modesBackground.setShape(new RectShape());
		Paint modesBackgroundPaint = modesBackground.getPaint();
		modesBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		modesBackground.setShaderFactory(new RightShadeFactory(this, style));

		// The modes bar goes first so its id exists for the ABOVE rules below; the emoji bar added
		// next takes the same slot and, as a later child, draws over it when visible.
		addView(createModesBar(style, modesBackground));
		
		addView(createEmojiBar(style, modesBackground));
		
		
		// A hide button is appended after the six group buttons, at emoji bar index 6, and returns
		// the strip to mode -1.
		ImageButton hideButton = new ImageButton(getContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
			    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		hideButton.setLayoutParams(buttonParams);
		hideButton.setBackgroundColor(Color.TRANSPARENT);
		hideButton.setScaleType(ImageView.ScaleType.CENTER);
		hideButton.setImageResource(R.drawable.modes_hide);

		// Tint the icon with the modes color.
		hideButton.setColorFilter(
						getResources().getColor(R.color.topstripe_modes), 
						PorterDuff.Mode.MULTIPLY);

		hideButton.setOnClickListener(new HideClickListener(this));
		emojiBar.addView(hideButton);
				
		// Children added later draw over earlier ones, so the panel covers the grid while
		// suggestions show and the banner covers both.
		addView(createSuggestionGrid(style));
		// Fill grid with the recent history items.
		showItems(ClearHistory.load(getContext()));

		// Add panel for suggestions
		addView(createSuggestionPanel(style, background));
		
		// Create trial banner
		addView(createTrialBanner(style, background));
	}
	
	/**
	 * Replaces the adapter on every call rather than updating it, then scrolls back to the top.
	 */
	@Override
	protected void showItems(List history) {
		GridView grid = (GridView) suggestionsGrid;
		grid.setAdapter(new SuggestionAdapter(getContext(), history, false));
		grid.scrollTo(0, 0);
	}
	
	/**
	 * Any mode but 3 hides the emoji bar first; mode 3 does not show it here, since only
	 * ModeClickListener and setEmojiMode do that.
	 */
	@Override
	public void setKeyboardMode(int mode) {
		if (mode != 3) {
			hideEmojiBar();
		}
		super.setKeyboardMode(mode);		
	} 
	 
	@Override
	protected void setKeyboardModeInner(int mode) {		
		super.setKeyboardModeInner(mode);
		// Every real mode shows "x" on the locale button; -1, the letters, shows the locale again.
		if (mode != -1) {
			localeButton.setText("x");
		} else {
			localeButton.setText(localeCode);
		}
		// Only mode 3 uses screenWidth; every other mode, -1 included, goes back to keyboardWidth,
		// and setting new params makes the view lay out again.
		if (mode == 3) { 
			setLayoutParams(new FrameLayout.LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));
		} else {
			setLayoutParams(new FrameLayout.LayoutParams(keyboardWidth, LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * The code is kept so that leaving a mode through setKeyboardModeInner(-1) puts it back on the
	 * button.
	 */
	@Override
	public void setLocale(String localeCode) {
		this.localeCode = localeCode;
		super.setLocale(localeCode);
	}

	@Override
	public void setSuggestions(String[] suggestionsArray) {
		// Both rows are emptied first, so a null or empty array leaves no labels and hides the
		// panel.
		suggestionRowTop.removeAllViews();
		suggestionRowBottom.removeAllViews();
		if (suggestionsArray != null && suggestionsArray.length > 0) {
			float fontHeight = getResources().getDimension(R.dimen.topstripe_font_height);
			int sidePadding = getResources().getDimensionPixelSize(R.dimen.topstripe_suggest_padding);
			for (int i = 0; i < suggestionsArray.length; i++) {
				float widthCoeff;
				
				String word = suggestionsArray[i];
				// Longer words get a smaller coefficient, which scales both the layout weight and
				// the font: "hello" (5 chars) weighs 5 at full size, "extraordinary" (13) weighs
				// 7.8 at 60%; every element must be non-null, since its length is read.
				if (word.length() > 12) {
					widthCoeff = 0.6f;
				} else if (word.length() > 8) {
					widthCoeff = 0.8f;
				} else {
					widthCoeff = 1.0f;
				}
				// Width 0 with a weight splits the row in proportion to the weights, so an empty
				// string would get weight 0.
				LinearLayout.LayoutParams suggestionParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, word.length() * widthCoeff);
				TextView suggestionLabel = new TextView(getContext());						
				suggestionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight * widthCoeff);						
				suggestionLabel.setMaxLines(1);
				// The typeface is looked up by family name.
				suggestionLabel.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
				suggestionLabel.setTextColor(getResources().getColor(R.color.topstripe_font));
				suggestionLabel.setPadding(sidePadding, 0, sidePadding, getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
				
				// The shared listener reports the label's text as a picked suggestion.
				suggestionLabel.setOnClickListener(suggestionClickListener);
				suggestionLabel.setLayoutParams(suggestionParams);
				suggestionLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
						
				suggestionLabel.setText(word);
				// Indices 0 and 1 go to the top row and the rest to the bottom, so four words give
				// two per row.
				if (i < 2) { 
					suggestionRowTop.addView(suggestionLabel);
				} else {
					suggestionRowBottom.addView(suggestionLabel);
				}
			}
			// INVISIBLE rather than GONE keeps the panel's space in the layout.
			suggestionsPanel.setVisibility(View.VISIBLE);
		} else {
			suggestionsPanel.setVisibility(View.INVISIBLE);
		}
		suggestionsPanel.invalidate();		
	}
}
