package com.obletix.help;

import android.app.Activity;
import android.content.Intent;

import com.obletix.memegen6source.SplashActivity;

public class ActivityHelper {

	/**
	 * Starts the app again from the splash screen in a fresh task, so the memes, settings and
	 * language are loaded anew.
	 */
	public static void restartApp(Activity activity) {
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Starts the same screen with the same intent; the new instance starts before the old one is
	 * destroyed. A result the old one owed (picker mode) is owed by the new one.
	 */
	public static void restartActivity(Activity activity) {
		Intent intent = new Intent(activity.getIntent());
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
