/*
 * One positioned caption with a width, outline, colours, font size and type, and its text. The
 * size and type are passed one-based and stored zero-based.
 */
package com.obletix.memegen6source;

public class MemeCaptionText {
	
	public int x = 0;
	public int y = 0;
	public int w = 100;
	
	
	public int outLine = 2;
	public int colorIn = 0;
	public int colorOut = 0;
	public int fontSize = 2;
	public boolean thirdRow = false;
	
	public boolean uperCase = true;

	public String text = null;
	
	public int fontType = 0;
	
	public boolean lockPosition = false;
	
	
	
	public MemeCaptionText (int x, int y, int w, int outLine, int colorIn, int colorOut, int fontSizeP, int fontTypeP, boolean thirdRow, boolean uperCase, String text) {
		this.x = x;
		this.y = y;
		this.w = w;
		
		// An outline value outside 0 to 4 keeps the default of 2.
		if (outLine >= 0 && outLine <= 4) {
			this.outLine = outLine;
		}
		
		this.colorIn = colorIn;
		this.colorOut = colorOut;
		
		// Sizes 1 to 5 map to 0 to 4; any other value leaves the default of 2, so passing 7 keeps
		// 2.
		int fontSizeLocal = fontSizeP - 1;
		if (fontSizeLocal >= 0 && fontSizeLocal  <= 4) {
			this.fontSize = fontSizeLocal;
		}
		
		// Types 1 to 22 map to 0 to 21; any other value keeps 0.
		int fontTypeLocal = fontTypeP - 1;
		if (fontTypeLocal >= 0 && fontTypeLocal  <= 21) {
			this.fontType = fontTypeLocal;
		}
		
		this.thirdRow = thirdRow;
		
		this.uperCase = uperCase;
		
		// text must be non-null when uperCase is true.
		if (uperCase) {
			this.text = text.toUpperCase();
		}
		else {
			this.text = text;
		}
	}
	
}
