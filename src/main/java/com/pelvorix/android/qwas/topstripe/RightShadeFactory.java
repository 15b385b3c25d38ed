/*
 * Builds the same edge-darkened gradient as LeftShadeFactory, but from the modes colors;
 * SuggestionStrip uses it for the modes and emoji bars.
 */
package com.pelvorix.android.qwas.topstripe;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

class RightShadeFactory extends ShapeDrawable.ShaderFactory {
	final SuggestionStrip owner;
	private final StripeStyle style;
	
	RightShadeFactory (SuggestionStrip suggestionStrip, StripeStyle style) {
		this.owner = suggestionStrip;
		this.style = style;
    }
	
	@Override
	 public Shader resize(int width, int height) {		
		
	// Stops are fractions of the current width: with width 600 and shadowWidth 30 the shade
	// reaches the modes color at 0.05 and starts again at 0.95.
	return new LinearGradient(0,0,width,0,				 
			 new int[] { this.style.modesBackgroundShade, this.style.modesBackgroundColor , this.style.modesBackgroundColor , this.style.modesBackgroundShade },				 
			 new float[] { 0, (float)this.style.shadowWidth / width, 1 - (float)this.style.shadowWidth / width, 1},				 
			 Shader.TileMode.CLAMP);
	} 
}
