package com.obletix.help;

import android.graphics.Bitmap;

/**
 * Hands one bitmap between screens through a static field. Setting it again replaces a bitmap that
 * hasn't been taken yet.
 */
public class DataTransferHelper {
	private static Bitmap bitmapTransfer;

	/**
	 * Returns the stored bitmap and clears it, so it can be taken only once.
	 */
	public static Bitmap getBitmapTransfer() {
		Bitmap returnBitmap = bitmapTransfer;
		bitmapTransfer = null;
		return returnBitmap;
	}

	public static void setBitmapTransfer(Bitmap bitmap) {
		bitmapTransfer = bitmap;
	}
	
	
}
