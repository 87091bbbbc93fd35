/*
 * Version and device helpers for the app, all static and sharing the stored last-version value
 * kept by SettingsHelper. isNewVersion and isM4mUpgrade both read that value and can write
 * newVersionV2 back, so whichever runs first decides what later calls see. getDevideId resolves an
 * identifier by falling back from the system ANDROID_ID to a random UUID that is saved for reuse.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;

import java.util.UUID;

public class AppVersion {

	private static final String LOG_TAG = "AppVersion";
	/**
	 * Stored versions below this value but above zero count as an upgrade in isM4mUpgrade; zero is
	 * treated as no stored version.
	 */
	public static final int firstZsmVersion = 5000;
	public static final int newVersionV2 = 5023;
	
	/**
	 * True only while the stored version is below newVersionV2, and it saves newVersionV2 when
	 * that happens; e.g. stored 4900 gives true and saves 5023, so the next call compares 5023 <
	 * 5023 and returns false.
	 */
	public static boolean isNewVersion(Context context) {
		boolean newVersion = SettingsHelper.getLastVersion(context) < AppVersion.newVersionV2;
		if(newVersion) {
			SettingsHelper.setLastVersion(context, newVersionV2);
		}
		return newVersion;
	}

	private static boolean isM4mUpgrade(Context context) {
		int lastVersion = SettingsHelper.getLastVersion(context);
		boolean upgrade = lastVersion < AppVersion.firstZsmVersion && lastVersion > 0;
		// Written whether or not the check passed, so a second call sees 5023 and returns false.
		SettingsHelper.setLastVersion(context, newVersionV2);
		return upgrade;
	}

	/**
	 * Return true if user has google services
	 */
	public static boolean isGooglePlayServicesAvailable(Context context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/**
	 * Returns true for every input; the context is not read.
	 */
	public static boolean isGplayVersion(Context context) {
		return true;
	}


	/**
	 * Prefers a non-empty ANDROID_ID; otherwise it reuses the instance ID saved earlier, and only
	 * when none is saved does it create a random UUID and persist it, so the fallback stays the
	 * same across calls.
	 */
	public static String getDevideId(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String deviceId = null;
		if (!TextHelper.isEmptyString(androidId)) {
			deviceId = androidId;
		}

		if(deviceId == null) {
			deviceId = SettingsHelper.getAppInstanceId(context);
			if(deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				SettingsHelper.setAppInstanceId(context, deviceId);
			}
		}

		Log.i(LOG_TAG, "getDevideId androidId: " + androidId);
		Log.i(LOG_TAG, "getDevideId deviceId: " + deviceId);
		return deviceId;
	}

	public static long getVersionCode(Context context) {
		try {
			String packageName = context.getPackageName();
			return PackageInfoCompat.getLongVersionCode(
					context.getPackageManager().getPackageInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			// 0 means the package info could not be read.
			return 0;
		}
	}

	/**
	 * Returns true for every activity passed in.
	 */
	public static boolean isFreeVersion(Activity activity) {
		return true;
	}
}
