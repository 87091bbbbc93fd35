/*
 * Converts between pixels and density-independent pixels using the display density from the given
 * context's resources. It also classifies the screen by layout size, pixel dimensions and
 * orientation. No state is kept; each method reads the metrics or configuration of the context
 * passed in.
 */
package com.obletix.help;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DpiHelper {

	/**
	 * Adding 0.5 before the int cast rounds to nearest for non-negative values. At density 2.0, 75
	 * px gives 37.5 + 0.5 = 38 dp.
	 */
	public static int pxToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5);
	}
	
	/**
	 * Same rounding as pxToDp. At density 1.5, 7 dp gives 10.5 + 0.5 = 11 px.
	 */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5);
	}
	
	/**
	 * No rounding, so fractions survive: at density 2.0, 75 px gives 37.5.
	 */
	public static float pxToDpFloat(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (px / density);
	}
	
	/**
	 * applyDimension with the DIP unit multiplies dp by the metrics' density, and the result is
	 * left unrounded.
	 */
	public static float dpToPxFloat(Context context, float dp) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return px;
	}
	

    /**
     * Same conversion as dpToPxFloat, then Math.round, so 10.5 px becomes 11.
     */
    public static int dpToPxRound(Context context, float dp) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return Math.round(px);
    }

	/**
	 * Masks screenLayout down to its size bits. Any size above LARGE, such as the extra-large
	 * class, is reported as LARGE, so callers only ever see SMALL, NORMAL, LARGE or UNDEFINED.
	 */
	public static int getScreenSize(Context context) {
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return Configuration.SCREENLAYOUT_SIZE_LARGE;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			return Configuration.SCREENLAYOUT_SIZE_NORMAL;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			return Configuration.SCREENLAYOUT_SIZE_SMALL;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return Configuration.SCREENLAYOUT_SIZE_LARGE;
		} else {
			return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
		}
	}
	
	/**
	 * Width goes in index 0 and height in index 1, in pixels of the current display metrics.
	 */
	public static int[] getScreenDimension(Context context) {
		int[] wh = new int[]{0,0};
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    wh[0] = metrics.widthPixels;
	    wh[1] = metrics.heightPixels;
	    return wh;
	}

	/**
	 * True when either side exceeds 1600 px, so the answer does not depend on orientation;
	 * 1920x1080 qualifies through its width. An exception yields false.
	 */
	public static boolean isScreenFullHd(Context context) {
		try {
			int[] wh = DpiHelper.getScreenDimension(context);
			// check width
			if (wh[0] > 1600) {
				return true;
			}
			// check height
			if (wh[1] > 1600) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same test with 1024 px: 1280x720 is true through its width, 1024x768 is false because
	 * neither side is above 1024.
	 */
	public static boolean isScreenHd(Context context) {
		try {
			int[] wh = DpiHelper.getScreenDimension(context);
			// check width
			if (wh[0] > 1024) {
				return true;
			}
			// check height
			if (wh[1] > 1024) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The inverse test: true only when neither side exceeds 600 px, so 480x800 is not small
	 * because of its height. It also returns true when reading the dimensions throws.
	 */
	public static boolean isScreenSmall(Context context) {
		try {
			int[] wh = DpiHelper.getScreenDimension(context);

			// check width
			if (wh[0] > 600) {
				return false;
			}
			// check height
			if (wh[1] > 600) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Compares only against ORIENTATION_LANDSCAPE, so portrait and undefined orientations both
	 * give false.
	 */
	public static boolean isOrientationLandscape(Context context) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}

}
