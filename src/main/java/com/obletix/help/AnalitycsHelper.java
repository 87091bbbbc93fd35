/*
 * Logs an analytics event through FlurryHelper, named as the category joined to the action by an
 * arrow (for example Import->custom), with the label attached. Exceptions are printed and
 * swallowed.
 */
package com.obletix.help;

import android.content.Context;

public class AnalitycsHelper {

	public static final String LOG_TAG = "AnalitycsHelper";
	private static final String String_arrrow = "->";
	
	public static void trackEvent(Context c, String category, String action, String label, Long value) {
		try {
			FlurryHelper.logEvent2(category + String_arrrow + action, label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
