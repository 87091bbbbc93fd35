/*
 * Detects Samsung Galaxy S4/S5 devices from the manufacturer and model strings and, on a match,
 * shifts action bar views sideways by the given offset. adjustGalaxyS4S5 always shows a centered
 * toast with the detection result before any shift, then returns whether the device matched.
 */
package com.obletix.help;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class FixHelper {

	private static final String SAMSUNG = "SAMSUNG";
	/**
	 * Matched as substrings of the upper-cased model, so "SM-G900" also matches longer names such
	 * as "SM-G900F".
	 */
	private static final String[] S4_S5_MODELS = new String[] { "GT-I9506", "GT-I9505G", "SGH-I337", "SGH-M919", "SCH-I545", "SPH-L720", "SCH-R970", "GT-I9508", "SCH-I959", "GT-I9502", "SGH-N045",
																"SGH-I337M", "SGH-M919V", "SCH-R970X", "SCH-R970C", "SM-G900" };

	/**
	 * The int offset is widened to float when passed to shiftHomeView.
	 */
	public static boolean adjustGalaxyS4S5(Activity activity, int offset) {
		boolean isGalaxyModel = isGalaxyS4S5(activity);
		
		Toast toast = Toast.makeText(activity, "is galaxy S4/S5: " + isGalaxyModel , Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		
		if (isGalaxyModel) {
			shiftHomeView(activity, offset);
		}
		return isGalaxyModel;
	}
	
	
	
	
    private static boolean isGalaxyS4S5(Activity activity) {
		
		String manufacturer = Build.MANUFACTURER.toUpperCase();
		String model = Build.MODEL.toUpperCase();
		
		// The upper-cased manufacturer must equal "SAMSUNG" exactly, and an empty model never
		// matches.
		if (SAMSUNG.equals(manufacturer) && !TextUtils.isEmpty(model)) {
			for (String knownModel : S4_S5_MODELS) {
				if (model.contains(knownModel)) {
					return true;
				} 
			}
		}
		return false;
	}
	
	
	
	/** Moves the action bar's home container left by offset while moving its first inner view back right, and shifts a custom view left too */
	@SuppressLint("NewApi")
	private static void shiftHomeView(Activity activity, float offset) {
		// Any unexpected layout, such as a null parent, a view that is not a ViewGroup, or a
		// missing action bar, throws here and leaves the views unshifted.
		try {
			View actionBar = (View)activity.findViewById(android.R.id.home).getParent();
			View grandParentView = (View)actionBar.getParent();

			// Takes the first child of the grandparent and then that child's own first child.
			View upView = (View)((ViewGroup)grandParentView).getChildAt(0);
			upView = (View)((ViewGroup)upView).getChildAt(0);

			grandParentView.setX(grandParentView.getX() - offset);
			// Equal and opposite moves: with offset 10 the container goes from x 0 to -10 and the
			// inner view from 0 to 10, so the inner view keeps its place on screen.
			upView.setX(upView.getX() + offset);

			// The custom view is moved only when the action bar is set to show one.
			if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
				activity.getActionBar().getCustomView().setX(activity.getActionBar().getCustomView().getX() - offset);
			}
		} catch (Exception ex) {
			// ignore failures
		}
	}

}
