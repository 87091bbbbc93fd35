package com.obletix.help;

import android.content.res.ColorStateList;

public class ColorHelper {

	/**
	 * The same colour in every state, e.g. for a background tint.
	 */
	public static ColorStateList getColorList(int color) {
		return ColorStateList.valueOf(color);
	}
}
