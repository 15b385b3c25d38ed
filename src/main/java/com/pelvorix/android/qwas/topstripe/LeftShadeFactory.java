/*
 * Builds the horizontal gradient for the strip's main background, darkened toward both the left
 * and right edges.
 */
package com.pelvorix.android.qwas.topstripe;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * Shader for the main background.
 */
/*default*/ class LeftShadeFactory extends ShapeDrawable.ShaderFactory {
	final SuggestionStrip owner;
	private final StripeStyle style;
	LeftShadeFactory (SuggestionStrip suggestionStrip, StripeStyle style) {
		this.owner = suggestionStrip;
		this.style = style;
	}
	@Override
	 public Shader resize(int width, int height) {				
	// Color stops sit shadowWidth/width in from each edge: with width 400 and shadowWidth 20 the
	// shade fades into the plain color by 0.05 and back out from 0.95, and ShapeDrawable calls
	// resize again with the new size whenever its bounds change.
	return new LinearGradient(0,0,width,0,				 
			 new int[] { this.style.backgroundShade, this.style.backgroundColor , this.style.backgroundColor , this.style.backgroundShade },				 
			 new float[] { 0, (float)this.style.shadowWidth / width, 1 - (float)this.style.shadowWidth / width, 1},				 
			 Shader.TileMode.CLAMP);
	} 
}
