/*
 * Reads the stripe's sizes and colors once from the owning view's resources, and derives the two
 * edge shades that the gradient factories use.
 */
package com.pelvorix.android.qwas.topstripe;

import com.pelvorix.android.qwas.R;

public class StripeStyle {
	public final int height;
	public final int modesButtonWidth;
	public final int flange;
	public final int shadowWidth;
	public final int backgroundColor;
	public final int modesBackgroundColor;
	public final int backgroundShade;
	public final int modesBackgroundShade;
	public final int orientation;
	final TopStripe owner;
	
	protected StripeStyle(TopStripe owner) {
		this.owner = owner;
				
		height = owner.getResources().getDimensionPixelSize(R.dimen.topstripe_height);
		modesButtonWidth = owner.getResources().getDimensionPixelSize(R.dimen.topstripe_modes_button_width);
		flange = owner.getResources().getDimensionPixelSize(R.dimen.topstripe_flange);		
		shadowWidth = owner.getResources().getDimensionPixelSize(R.dimen.controlpanel_shadow_width);
		backgroundColor = owner.getResources().getColor(R.color.topstripe_background);
		modesBackgroundColor = owner.getResources().getColor(R.color.topstripe_modes_background);
		// Each shade keeps the hue and saturation and scales brightness to 80%, so an HSV value of
		// 1.0 becomes 0.8.
		backgroundShade = TopStripe.darkenColor(backgroundColor, 0.8f);
		modesBackgroundShade = TopStripe.darkenColor(modesBackgroundColor, 0.8f);
		// The orientation is captured at construction, and createModesBar and createEmojiBar
		// choose their layout from this snapshot.
		orientation = owner.getResources().getConfiguration().orientation;
	}
	
	
	
}
