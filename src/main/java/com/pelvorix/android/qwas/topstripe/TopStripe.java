/*
 * Abstract RelativeLayout base for the strip above the keyboard. It builds the modes bar, whose
 * child index equals the mode number, and the emoji group bar, and turns taps into StripeListener
 * calls through small listener classes. The constructor creates a StripeStyle and calls the
 * initialize hook, so subclasses build their views before their own field initializers run.
 * setKeyboardModeInner only repaints highlights, while the click listeners also notify; the public
 * setters never notify. setListener must be called before any tap, because the handlers
 * dereference the listener.
 */
package com.pelvorix.android.qwas.topstripe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvorix.android.qwas.BuyActivity;
import com.pelvorix.android.qwas.ClearHistory;
import com.pelvorix.android.qwas.ImePreferences;
import com.pelvorix.android.qwas.PremiumManager;
import com.pelvorix.android.qwas.R;
import com.pelvorix.android.qwas.SuggestionHost;
import com.pelvorix.android.qwas.TrialManager;

import java.util.List;

/**
 * Abstract class for top strip view.
 * TopStripe holds suggestions and switch between different modes.
 * TopStripe listener is supposed to do certain actions upon mode change
 * or suggestion choice. 
 */
public abstract class TopStripe extends RelativeLayout implements SuggestionHost{

	protected StripeListener listener;
	/**
	 * Reports a tapped TextView's text as a picked word.
	 */
	protected View.OnClickListener wordClickListener  = new WordClickListener(this);	
	protected View.OnClickListener suggestionClickListener  = new SuggestionClickListener(this);
		
	/**
	 * A subclass must create this before refreshTrialBanner or refreshTrialVisibility is called.
	 */
	protected RelativeLayout trialBanner;
	protected LinearLayout emojiBar;
	/**
	 * Mirrors the emoji bar's visibility; only showEmojiBar and hideEmojiBar change it, and
	 * setEmojiMode reads it.
	 */
	protected boolean emojiBarVisible;
	protected Button localeButton;
	protected LinearLayout modesBar;
	protected ViewGroup suggestionsGrid;
	protected ViewGroup suggestionsPanel;
	
	/**
	 * Returns darker version of the color.
	 */
	protected static int darkenColor(int c, float correction) {
		// Scales the HSV value (brightness) by correction and keeps hue and saturation, so 0.8
		// turns a value of 0.5 into 0.4; HSVToColor sets alpha to 0xFF, so the result is opaque.
		float[] hsv = new float[3];
		Color.colorToHSV(c, hsv);
		hsv[2] *= correction;
		return Color.HSVToColor(hsv);
	}
		
	public TopStripe(Context context) {
		super(context);
		// initialize is a virtual call from the constructor, so a subclass override runs before
		// that subclass's field initializers.
		StripeStyle style = new StripeStyle(this);
		initialize(style);
	}
	
	protected View createModesBar(StripeStyle style, Drawable barBackground) {
			modesBar = new LinearLayout(getContext());
			// A fixed id lets siblings place themselves with RelativeLayout.ABOVE against this
			// bar.
			modesBar.setId(3001);

			LayoutParams params;
			// In landscape the bar is style.height tall at the bottom; in portrait it fills the
			// view minus a right margin of modesButtonWidth and starts INVISIBLE.
			if (style.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Show modes in landscape mode.
				params = new LayoutParams(
									LayoutParams.MATCH_PARENT, style.height);
				params.addRule(ALIGN_PARENT_BOTTOM);
			} else { 
				// Hide modes in portrait mode.
				params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, style.modesButtonWidth, 0);
				modesBar.setVisibility(View.INVISIBLE);
			}
			modesBar.setLayoutParams(params);
			modesBar.setBackgroundDrawable(barBackground);
			// Creation order sets the child index: 0 settings, 1 utils, 2 digits, 3 emoji, 4
			// locale; setKeyboardModeInner highlights by that index, so the order and the mode
			// numbers must match.
			createModeButton(R.drawable.modes_settings, 0);
			createModeButton(R.drawable.modes_utils, 1);
			createModeButton(R.drawable.modes_digits, 2);
			createModeButton(R.drawable.modes_emoji, 3);
			localeButton = createLocaleButton(4);
		return modesBar;
	}

	/**
	 * Taps report the given mode through LocaleClickListener; createModesBar passes 4.
	 */
	protected Button createLocaleButton(int mode) {
		Button localeButton = new Button(getContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		localeButton.setLayoutParams(buttonParams);
		localeButton.setBackgroundColor(Color.TRANSPARENT);
						
		localeButton.setText("en");
		localeButton.setPadding(
				localeButton.getPaddingLeft(), 
				0, 
				localeButton.getPaddingRight(), 
				getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
		
		localeButton.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimension(R.dimen.topstripe_locale_font_height));		
		localeButton.setTextColor(
									getResources().getColor(R.color.topstripe_modes));
		
		localeButton.setOnClickListener(new LocaleClickListener(this, mode));
		
		// Turning off all-caps and clearing the transformation method shows locale codes as given,
		// e.g. "en" rather than "EN".
		localeButton.setAllCaps(false);
		localeButton.setTransformationMethod(null);
		
		modesBar.addView(localeButton);		
		
		return localeButton;
	}
	
	/**
	 * The mode number must equal the button's index in modesBar, because taps highlight by mode.
	 */
	protected ImageButton createModeButton(int iconId, int mode) {
		ImageButton modeButton = new ImageButton(getContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
			    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		modeButton.setLayoutParams(buttonParams);
		modeButton.setBackgroundColor(Color.TRANSPARENT);
		modeButton.setScaleType(ImageView.ScaleType.CENTER);
		modeButton.setImageResource(iconId);

		// Tint the icon with the modes color.
		modeButton.setColorFilter(
						getResources().getColor(R.color.topstripe_modes), 
						PorterDuff.Mode.MULTIPLY);

		modeButton.setOnClickListener(new ModeClickListener(this, mode));
		modesBar.addView(modeButton);		
		
		return modeButton;
	}
	
	/**
	 * Called once from the constructor with the style; the base version does nothing.
	 */
	protected void initialize(StripeStyle style) {
	}	
	
	/**
	 * Placed exactly like the modes bar so it can sit over it, and starts INVISIBLE in both
	 * orientations.
	 */
	protected View createEmojiBar(
			StripeStyle style, Drawable barBackground) {
		emojiBar = new LinearLayout(getContext());		
		LayoutParams params;
		if (style.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params = new LayoutParams(
								LayoutParams.MATCH_PARENT, style.height);
			params.addRule(ALIGN_PARENT_BOTTOM);
		} else { 
			params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, style.modesButtonWidth, 0);
		}
		emojiBar.setLayoutParams(params);
		emojiBar.setBackgroundDrawable(barBackground);
		emojiBar.setVisibility(View.INVISIBLE);
		
		// The array index is the group number sent to onEmojiGroupPicked and the index that
		// setEmojiModeInner highlights.
		final int[] emojiDrawables
		= new int[] {
				R.drawable.emoji_unicodes,
				R.drawable.emoji_symbols,
				R.drawable.emoji_transport,
				R.drawable.emoji_objects,
				R.drawable.emoji_nature,
				R.drawable.emoji_people};
		
		
		
		// One params object is shared by all six buttons.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
			    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		int grayMask = getResources().getColor(R.color.topstripe_modes);
				
		for (int i = 0; i < emojiDrawables.length; ++i) {		
			ImageButton modeButton = new ImageButton(getContext());			
			modeButton.setLayoutParams(buttonParams);
			modeButton.setBackgroundColor(Color.TRANSPARENT);
			modeButton.setScaleType(ImageView.ScaleType.CENTER);
			modeButton.setImageResource(emojiDrawables[i]);

			modeButton.setColorFilter(grayMask, PorterDuff.Mode.MULTIPLY);
			
			modeButton.setOnClickListener(new EmojiGroupClickListener(this,i));
			emojiBar.addView(modeButton);		
		}
		
		return emojiBar;
	}

	protected void showEmojiBar() {
		emojiBar.setVisibility(View.VISIBLE);
		emojiBarVisible = true;
	}
	
	protected void hideEmojiBar() {
		emojiBar.setVisibility(View.INVISIBLE);
		emojiBarVisible = false;
	}
	
	protected abstract void showItems(List<ClearHistory> history);

	/**
	 * GONE removes the grid from layout, and the parent is asked to lay out again; while the grid
	 * is still null this does nothing.
	 */
	public void setSuggestionsVisible(boolean visible) {
		if (suggestionsGrid != null) {
			suggestionsGrid.setVisibility(visible? View.VISIBLE : View.GONE);
			suggestionsGrid.getParent().requestLayout();
		}
	}
	
	/* SuggestionHost implementation */
	@Override
	public Context getContextForRecent() {
		return getContext();
	}


	/**
	 * Started from the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
	 * required.
	 */
	protected void openBuyActivity() {
		Intent intent = new Intent(getContext().getApplicationContext(), BuyActivity.class);		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		getContext().getApplicationContext().startActivity(intent);
	}
	
	/**
	 * Opens the preferences screen from the application context, with the start_purchase extra set
	 * to true.
	 */
	protected void openPurchase() {
		Intent intent = new Intent(getContext().getApplicationContext(), ImePreferences.class);		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		intent.putExtra("com.pelvorix.android.qwas.start_purchase", true);
		getContext().getApplicationContext().startActivity(intent);
	}

	/**
	 * Locked means the premium state is 1 and the trial is not active, the same test
	 * ModeClickListener applies to modes 2 and 3.
	 */
	private boolean isTrialLocked() {
		return (PremiumManager.getPremiumState() == 1) &&
				!TrialManager.isTrialActive(getContext());
	}
	
	/**
	 * Hides the banner with GONE, while refreshTrialVisibility hides it with INVISIBLE; both show
	 * it only while locked.
	 */
	public void refreshTrialBanner() {
		if (isTrialLocked()) {
			trialBanner.setVisibility(View.VISIBLE);
		} else {
			trialBanner.setVisibility(View.GONE);
		}
	}
	
	public void refreshTrialVisibility() {
		trialBanner.setVisibility(isTrialLocked() ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Sets keyboard mode.
	 * Does not notify the listener.
	 */
	protected void setKeyboardModeInner(int mode) {		
		// Highlights the child whose index equals mode and clears the rest, so -1 or any value
		// past the last child highlights nothing.
		for (int i = 0; i < modesBar.getChildCount(); ++i) {
			View child = modesBar.getChildAt(i);
			if (i == mode) {
				child.setBackgroundColor(
						getResources().getColor(R.color.topstripe_active_mode));				
			} else {
				child.setBackgroundColor(Color.TRANSPARENT);
			}
		}						
	}

	private void setEmojiModeInner(int mode) {		
		// Same highlighting over the emoji bar; the cast needs every child to be an ImageButton,
		// which holds for the group buttons and SuggestionStrip's hide button.
		for (int i = 0; i < emojiBar.getChildCount(); ++i) {
			ImageButton child = (ImageButton)emojiBar.getChildAt(i);
			if (i == mode) {
				child.setBackgroundColor(
						getResources().getColor(R.color.topstripe_active_mode));				
			} else {
				child.setBackgroundColor(Color.TRANSPARENT);
			}
		}						
	}

	/**
	 * Only repaints the highlights; SuggestionStrip overrides this to hide the emoji bar as well.
	 */
	public void setKeyboardMode(int mode) {		
		setKeyboardModeInner(mode);
	}
	
	/**
	 * Shows the bar if it is hidden, then highlights the group at index mode.
	 */
	public void setEmojiMode(int mode) {		
		if (!emojiBarVisible) {
			showEmojiBar();
		}
		setEmojiModeInner(mode);
	}
			
	public void setListener(StripeListener listener) {
		this.listener = listener;
	}	
	
	/**
	 * SuggestionStrip's version hides the panel for a null or empty array.
	 */
	public abstract void setSuggestions(String[] suggestions);

	/**
	 * Sets locale button text and refreshes its state.
	 */
	public void setLocale(String localeCode) {
		// mode#4.
		localeButton.setText(localeCode);
	}

	/**
	 * Recent history given through SuggestionHost goes straight to showItems.
	 */
	@Override
	public void showRecent(List history) {
		showItems(history);
	}
}
