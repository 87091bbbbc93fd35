/*
 * Loads two bundled typefaces from assets the first time each is asked for, and caches them in
 * statics so later calls return the same Typeface object.
 */
package com.obletix.help;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {
	private static Typeface fontCodeBold = null;
	private static Typeface fontCodeLight = null;
	
	public static Typeface getCodeBoldFontTypeFace(Context context){
		if(fontCodeBold == null) {
			// The asset path must match the bundled file name exactly, including the space.
			fontCodeBold = Typeface.createFromAsset(context.getAssets(),  "fonts/CODE Bold.otf");
		}
	    return fontCodeBold;
	}
	
	
	public static Typeface getCodeLightFontTypeFace(Context context){
		if(fontCodeLight == null) {
			fontCodeLight = Typeface.createFromAsset(context.getAssets(),  "fonts/CODE Light.otf");
		}
	    return fontCodeLight;
	}
}
