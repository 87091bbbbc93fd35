/*
 * Holds one set of border settings, shared app-wide through a single static instance. getMemeData
 * hands out that instance. makeCopy takes a snapshot of it, and areValuesIndentical compares a
 * snapshot against the current values.
 */
package com.obletix.memegen6source;

import android.graphics.Color;

public class MemeData {

	

	public int borderTop = 0;
	public int borderBottom = 0;
	public int borderLeft = 0;
	public int borderRight = 0;
	public boolean borderSquare = false;
	public int borderColor = Color.BLACK;
	
	public int tempBorderColor = Color.BLACK;
	public boolean dontAdjustForBorder = false;
	
	/**
	 * Created lazily by getMemeData, and every caller that passes false gets this same object, so
	 * a field change made by one caller is seen by all of them.
	 */
	private static MemeData videoDataSingle;

	/**
	 * When tempReset is true, the shared instance is replaced by one with default values; any
	 * reference obtained earlier keeps pointing to the old object.
	 */
	public static MemeData getMemeData(boolean tempReset) {
		if (videoDataSingle == null || tempReset) {
			videoDataSingle = new MemeData();
		}
		return videoDataSingle;
	}

	private MemeData() {

		borderTop = 0;
		borderBottom = 0;
		borderLeft = 0;
		borderRight = 0;
		borderSquare = false;
		borderColor = Color.BLACK;
		
		tempBorderColor = Color.BLACK;
		dontAdjustForBorder = false;
		
	}

	/**
	 * Copies field by field; all fields are primitives, so later edits to either object leave the
	 * other untouched.
	 */
	public MemeData makeCopy() {
		MemeData copy = new MemeData();
		copy.borderTop = borderTop;
		copy.borderBottom = borderBottom;
		copy.borderLeft = borderLeft;
		copy.borderRight = borderRight;
		copy.borderSquare = borderSquare;
		copy.borderColor = borderColor;

		copy.tempBorderColor = tempBorderColor;
		copy.dontAdjustForBorder = dontAdjustForBorder;

		return copy;
	}

	/**
	 * Compares seven fields and leaves out tempBorderColor, so two objects that differ only in
	 * that field still return true.
	 */
	public boolean areValuesIndentical(MemeData tempVideoDataSingleCopy) {
		boolean returnBoolean = true;

		if (tempVideoDataSingleCopy.borderTop != borderTop) returnBoolean = false;
		if (tempVideoDataSingleCopy.borderBottom != borderBottom) returnBoolean = false;
		if (tempVideoDataSingleCopy.borderLeft != borderLeft) returnBoolean = false;
		if (tempVideoDataSingleCopy.borderRight != borderRight) returnBoolean = false;
		if (tempVideoDataSingleCopy.borderSquare != borderSquare) returnBoolean = false;
		if (tempVideoDataSingleCopy.borderColor != borderColor) returnBoolean = false;
		if (tempVideoDataSingleCopy.dontAdjustForBorder != dontAdjustForBorder) returnBoolean = false;
		
				
		return returnBoolean;
	}

	

}
