/*
 * Builds the top strip: a horizontally scrolling row of recent words and emoji, a suggestions
 * panel and a trial banner stacked over it, a modes bar and an emoji bar, and a toggle button at
 * the right edge. initialize creates the views in draw order along with the two slide animations.
 * The toggle button, AnimationHandler and SlideAnimationListener expand and collapse the strip
 * through the shared expanded flag. showItems refills the recent row, and setSuggestions fills the
 * panel that covers it.
 */
package com.pelvorix.android.qwas.topstripe;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.pelvorix.android.qwas.R;
import com.pelvorix.android.qwas.ClearHistory;

import java.util.List;

public class TopStripView extends TopStripe {
	TranslateAnimation showAnimation;
	TranslateAnimation hideAnimation;

	private ImageButton toggleButton;

	/**
	 * Only expand and collapse set this; ToggleClickListener reads it to choose show or hide, and
	 * setLocale reads it to decide whether to schedule a hide.
	 */
	boolean expanded;

	/**
	 * Created during field initialization, so the no-argument Handler constructor binds it to the
	 * looper of the thread that builds this view.
	 */
	Handler animationHandler = new AnimationHandler(this);
	
	public TopStripView(Context context) {
		super(context);
	}

	private View buildRecentContainer(StripeStyle style) {
		suggestionsGrid = new LinearLayout(getContext());
		suggestionsGrid.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		return suggestionsGrid;
	}
	
	private View buildSuggestionContainer(StripeStyle style, Drawable background) {
		suggestionsPanel = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The right margin of modesButtonWidth keeps this panel, the scroll row and the trial
		// banner clear of the toggle button; the panel starts hidden.
		params.setMargins(0, 0, style.modesButtonWidth, 0);
		suggestionsPanel.setLayoutParams(params);
		suggestionsPanel.setBackgroundDrawable(background);
		suggestionsPanel.setVisibility(INVISIBLE);
		return suggestionsPanel;
	}
	
	private View buildTrialOverlay(StripeStyle style, Drawable background) {
		int padding = getResources().getDimensionPixelSize(R.dimen.trial_padding);
		float fontHeight = getResources().getDimension(R.dimen.trial_font_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, style.modesButtonWidth, 0);
		trialBanner = new RelativeLayout(getContext());
		trialBanner.setLayoutParams(params);
		trialBanner.setBackgroundDrawable(background);
		trialBanner.setPadding(padding, padding, padding, padding);
		
		RelativeLayout.LayoutParams trialLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		trialLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		trialLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView trialLabel = new TextView(getContext());
		trialLabel.setText(R.string.trial_over);
		trialLabel.setTextColor(getResources().getColor(R.color.trial_text));
		trialLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
		trialLabel.setLayoutParams(trialLabelParams);
		// Only the label is clickable, not the padded banner around it.
		trialLabel.setOnClickListener(new ShowClickListener(this));		
		trialBanner.addView(trialLabel);

		trialBanner.setVisibility(INVISIBLE);
		return trialBanner;
	}
	

	
	/**
	 * Shows the modes bar at once, with no slide, and marks the strip expanded.
	 */
	final void expand() {
		modesBar.setVisibility(VISIBLE);
		expanded = true;
		toggleButton.setImageResource(R.drawable.modes_hide);
	}
	
	/**
	 * Also hides the emoji bar; SlideAnimationListener calls this when the hide slide ends.
	 */
	final void collapse() {
		hideEmojiBar();
		modesBar.setVisibility(INVISIBLE);
		expanded = false;
		toggleButton.setImageResource(R.drawable.modes_show);
	}
	@Override
	protected void initialize(StripeStyle style) {
		PaintDrawable bg = new PaintDrawable();
		bg.setShape(new RectShape());
		bg.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		// The gradient runs upward from the bottom edge: backgroundShade blends into
		// backgroundColor over shadowWidth pixels, then stays flat up to the top. With height 48
		// and shadowWidth 6, the middle stop is at 0.125.
		Shader shader = new LinearGradient(0, style.height, 0, 0, new int[] {style.backgroundShade, style.backgroundColor, style.backgroundColor}, new float[] {0, (float)style.shadowWidth / (float)style.height, 1}, Shader.TileMode.CLAMP);
		bg.getPaint().setShader(shader);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, style.height));
		setBackgroundDrawable(bg);
		

		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, style.modesButtonWidth, 0);
		scroll.setLayoutParams(params);
		addView(scroll);
		// The row must be inside the scroll view before showItems runs, because showItems scrolls
		// its parent back to the start.
		scroll.addView(buildRecentContainer(style));
		showItems(ClearHistory.load(getContext()));
		// Later children draw on top, so the suggestions panel and trial banner, which share the
		// strip background, cover the recent row when visible; the toggle button is added last.
		addView(buildSuggestionContainer(style, bg));
		
		addView(buildTrialOverlay(style, bg));
		
		
		PaintDrawable modeBg = new PaintDrawable();
		modeBg.setShape(new RectShape());
		modeBg.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		Shader modeShader = new LinearGradient(0, style.height, 0, 0, new int[] {style.modesBackgroundShade, style.modesBackgroundColor, style.modesBackgroundColor}, new float[] {0, (float)style.shadowWidth / (float)style.height, 1}, Shader.TileMode.CLAMP);
		modeBg.getPaint().setShader(modeShader);
		addView(createModesBar(style, modeBg));
		addView(createEmojiBar(style, modeBg));
		// Show starts shifted right by 0.9 of the parent width and ends in place, and hide is the
		// reverse; on a 1000 px parent the bar enters from 900 px. Each takes 200 ms.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.9f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		showAnimation.setDuration(200);
		showAnimation.setAnimationListener(new ShowAnimationListener(this));
		showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		hideAnimation.setDuration(200);
		hideAnimation.setAnimationListener(new SlideAnimationListener(this));
		hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		toggleButton = new ImageButton(getContext());
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(style.modesButtonWidth, LayoutParams.MATCH_PARENT);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
		toggleButton.setLayoutParams(buttonParams);
		toggleButton.setBackgroundDrawable(modeBg);
		toggleButton.setScaleType(ImageView.ScaleType.CENTER);
		toggleButton.setImageResource(R.drawable.modes_show);
		toggleButton.setColorFilter(getResources().getColor(R.color.topstripe_button), PorterDuff.Mode.MULTIPLY);
		toggleButton.setOnClickListener(new ToggleClickListener(this));
		toggleButton.setPadding(0, getResources().getDimensionPixelSize(R.dimen.topstripe_top_padding), 0, style.flange);
		addView(toggleButton);
	}
	
	@Override
	protected void showItems(List<ClearHistory> words) {
		// Type 0 entries become bold text views and any other type becomes an EmojiconTextView;
		// every item gets the same fixed width, one shared params object and the word click
		// listener.
		suggestionsGrid.removeAllViews();
		float fontHeight = getResources().getDimension(R.dimen.topstripe_font_height);
		int emojiconSize = getResources().getDimensionPixelSize(R.dimen.topstripe_recent_emojicon_size);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.topstripe_recent_width), LayoutParams.MATCH_PARENT);
		for(ClearHistory entry : words) {
			if(entry.type == 0) {
				TextView text = new TextView(getContext());
				text.setText(entry.text);
				text.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
				text.setTypeface(Typeface.create("Roboto", Typeface.BOLD));
				text.setTextColor(getResources().getColor(R.color.topstripe_font));
				text.setOnClickListener(wordClickListener);
				text.setLayoutParams(textParams);
				text.setGravity(Gravity.CENTER);
				suggestionsGrid.addView(text);		
			} else {
				EmojiconTextView text = new EmojiconTextView(getContext());
				text.setText(entry.text);
				text.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
				text.setEmojiconSize(emojiconSize);
				text.setOnClickListener(wordClickListener);
				text.setLayoutParams(textParams);
				text.setGravity(Gravity.CENTER);
				suggestionsGrid.addView(text);
			}
		}
		// Scrolling the parent back to 0 shows the first entry after a refill; the parent must be
		// a HorizontalScrollView or the cast fails.
		suggestionsGrid.invalidate();
		((HorizontalScrollView)suggestionsGrid.getParent()).scrollTo(0, 0);

	}
	
	/**
	 * Any mode except -1 opens the modes bar; -1 leaves it as it is.
	 */
	@Override
	public void setKeyboardMode(int mode) {
		// expand shows the bar at once, without the slide, before the superclass handles the mode.
		if(mode != -1) expand();
		super.setKeyboardMode(mode);
	}

	@Override
	public void setLocale(String locale) {
		super.setLocale(locale);
		// While expanded, a locale change schedules a hide one second later; removing the pending
		// hide first means each change restarts the delay.
		if(expanded) {
			animationHandler.removeMessages(AnimationHandler.MSG_HIDE);
			animationHandler.sendEmptyMessageDelayed(AnimationHandler.MSG_HIDE, 1000);
		}
	}
	
	@Override
	public void setSuggestions(String[] suggestions) {
		suggestionsPanel.removeAllViews();
		// Null or empty input hides the panel, which uncovers the recent row beneath it.
		if(suggestions != null && suggestions.length > 0) {
			float fontHeight = getResources().getDimension(R.dimen.topstripe_suggest_font_height);
			int padding = getResources().getDimensionPixelSize(R.dimen.topstripe_suggest_padding);
			for(String suggestion : suggestions) {
				float ratio;
				// Longer words get a smaller ratio: 0.6 above 12 characters, 0.8 for 9 to 12, and
				// 1 otherwise. The ratio scales both the weight and the font, so "hello" weighs 5
				// at full size while "international" (13 characters) weighs 7.8 at 0.6 of the
				// font.
				if(suggestion.length() > 12) ratio = 0.6f; else if(suggestion.length() > 8) ratio = 0.8f; else ratio = 1;
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, suggestion.length() * ratio);
				TextView text = new TextView(getContext());
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight * ratio);
				text.setMaxLines(1);
				text.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
				text.setTextColor(getResources().getColor(R.color.topstripe_font));
				text.setPadding(padding, 0, padding, getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
				text.setOnClickListener(suggestionClickListener);
				text.setLayoutParams(textParams);
				text.setGravity(Gravity.CENTER);
				text.setText(suggestion);
				suggestionsPanel.addView(text);
			}
			suggestionsPanel.setVisibility(VISIBLE);
		} else {
			suggestionsPanel.setVisibility(INVISIBLE);
		}
		suggestionsPanel.invalidate();
	}
}
