/*
 * Holds a meme's top and bottom texts with their font types, plus an optional list of extra
 * MemeCaptionText items.
 */
package com.obletix.memegen6source;

import java.util.ArrayList;

public class MemeCaption {
	
	public String textUp = null;
	public String textDown = null;
	private int fontTypeTop = 0;
	private int fontTypeBottom = 0;
	
	public ArrayList<MemeCaptionText> captionTextList = null;  

	
	public MemeCaption() {
		
	}

	
	
	/**
	 * Both texts must be non-null; they are stored upper-cased.
	 */
	public MemeCaption(String textUp, String textDown ) {
		this.textDown = textDown.toUpperCase();
		this.textUp = textUp.toUpperCase();
		fontTypeTop = 0;
		fontTypeBottom = 0;
	}


	public void addCaption(MemeCaptionText newText) {
		// The list is created on the first add, so it stays null for a caption with no extra
		// texts.
		if (captionTextList == null) {
			captionTextList = new ArrayList<MemeCaptionText>();
		}
		
		captionTextList.add(newText);
	}



	public int getFontTypeTop() {
		return fontTypeTop;
	}


	/**
	 * Takes a one-based font type and stores it zero-based: passing 3 stores 2. The bottom setter
	 * does the same.
	 */
	public void setFontTypeTop(int fontTypeTopE) {
		this.fontTypeTop = fontTypeTopE - 1;
	}


	public int getFontTypeBottom() {
		return fontTypeBottom;
	}


	public void setFontTypeBottom(int fontTypeBottomE) {
		this.fontTypeBottom = fontTypeBottomE - 1;
	}



	
	
}
