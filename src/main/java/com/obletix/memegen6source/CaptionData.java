/*
 * Holds one caption's layout, text and style as public mutable fields. calculateLeftAndRight
 * derives the horizontal bounds from startX and a width percentage, and getTop and getBottom
 * derive the vertical bounds from startY, height and bottomToTop. makeCopy and copyDataFrom
 * transfer the fields one by one, either into a new object or into an existing one.
 */
package com.obletix.memegen6source;

import android.graphics.Color;

public class CaptionData
{
	public float left = 0;
	public float startX = 0;
	public float startY = 0;
	public float handleX = 0;
	public float handleY = 0;
	public float right = 0;
	public int fontType = 0;
	public String text = "";
	public int fontSize = 2;
	public int outlineSize = 2;
	public int colorIn = Color.WHITE;
	public int colorOut = Color.BLACK;
	public boolean thirdRow = false;
	public boolean userUperCase = true;
	/**
	 * Percentage of the image width, not pixels; calculateLeftAndRight divides it by 100.
	 */
	public float width = 100;
	public float height = 0;
	public boolean bottomToTop = false;
	public boolean lockPosition = false;
	public boolean isYCentered = false;
	public int originalIndex = -1;
	public boolean lockX = false;
	public boolean lockY = false;
	
	/**
	 * Centres the caption on startX. For example, totalWidth 800, width 50 and startX 500 give a
	 * span of 400 px and an offset of 100 from the centre, so left is 300 and right is 700.
	 */
	public void calculateLeftAndRight(int totalWidth) {
		
		float procentSirina = width / 100;
		
		float sirina = totalWidth * procentSirina;
		
		float polSirineSlike = totalWidth / 2f;

		// odmik sredisca captiona od sredine slike
		float odmikX = startX - polSirineSlike;

		float polSirine = sirina / 2f;
		
		float tempX = totalWidth / 2f;
		
		left = tempX - polSirine + odmikX;
		right = tempX + polSirine + odmikX;

	}
	
	public String toString() {
		return "left: " + left + " startY: " + startY + " right: " + right + " bottomToTop: " + bottomToTop; 
	}
	
	/**
	 * Returns a new object. text is shared, which is harmless because String is immutable.
	 */
	public static CaptionData makeCopy(CaptionData original) {
		CaptionData copy = new CaptionData();
		
		copy.left = original.left;
		copy.startX = original.startX;
		copy.startY = original.startY;
		copy.handleX = original.handleX;
		copy.handleY = original.handleY;
		copy.right = original.right;
		copy.fontType = original.fontType;
		copy.text = original.text;
		copy.fontSize = original.fontSize;
		copy.outlineSize = original.outlineSize;
		copy.colorIn = original.colorIn;
		copy.colorOut = original.colorOut;
		copy.thirdRow = original.thirdRow;
		copy.userUperCase = original.userUperCase;
		copy.width = original.width;
		copy.height = original.height;
		copy.bottomToTop = original.bottomToTop;
		copy.lockPosition = original.lockPosition;
		copy.isYCentered = original.isYCentered;
		copy.lockX = original.lockX;
		copy.lockY = original.lockY;
		
		return copy;
	}

	/**
	 * Overwrites this object in place, so existing references to it see the new values.
	 */
	public void copyDataFrom(CaptionData original) {
		left = original.left;
		startX = original.startX;
		startY = original.startY;
		handleX = original.handleX;
		handleY = original.handleY;
		right = original.right;
		fontType = original.fontType;
		text = original.text;
		fontSize = original.fontSize;
		outlineSize = original.outlineSize;
		colorIn = original.colorIn;
		colorOut = original.colorOut;
		thirdRow = original.thirdRow;
		userUperCase = original.userUperCase;
		width = original.width;
		height = original.height;
		bottomToTop = original.bottomToTop;
		lockPosition = original.lockPosition;
		isYCentered = original.isYCentered;
		lockX = original.lockX;
		lockY = original.lockY;
	}


	/**
	 * When bottomToTop is set, startY is the bottom edge. For example, with startY 500 and height
	 * 80, top is 420 and bottom is 500; otherwise they are 500 and 580.
	 */
	public float getTop() {
		if (bottomToTop) {
			return startY - height;
		} else {
			return startY;
		}

	}
	
	public float getBottom() {
		if (bottomToTop) {
			return startY;
		} else {
			return startY + height;
		}
	}
}
