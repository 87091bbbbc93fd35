/*
 * Reads and writes the app's persisted settings in the default SharedPreferences of the given
 * context, one key constant per setting. Each getter supplies its own default for a missing key,
 * which callers see on a fresh install. Each setter writes through commit, which stores
 * synchronously. The boolean setters pass on commit's success flag, while the void ones drop it.
 * Use time is kept in seconds and added up by AppUsage. getNextNotificationId both reads and
 * advances its counter.
 */
package com.obletix.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsHelper {

	/**
	 * The key strings are what is stored on disk, so changing a string's value orphans saved data,
	 * while renaming the constant does not.
	 */
	private static final String perfMultiPlay = "perfMultiPlay";
	private static final String perfCustomTop = "perfCustomTop";
	private static final String firstPlay = "firstPlay";
	private static final String lastVersionV2 = "lastVersionV2";
	private static final String dataconsent = "dataconsent";
	private static final String useTime02 = "useTime02";
	private static final String appInstanceId = "appInstanceId";
	private static final String showAds = "3c8qBLsT61Qg";
	private static final String uniqueIapId = "7T6UlWNjFuBw";
	private static final String iapRemoveAds = "iapRemoveAds";
	private static String iapTestResponse = "iapTestResponse";
	private static final String runCount = "runCount";
	/**
	 * Public, unlike the other keys, so code outside this class can use the same key.
	 */
	public static final String fullScreenMode = "fullScreenMode";
	private static final String ccpaCount = "ccpaCount";
	private static final String fireConfigTime = "fireConfigTime";
	private static final String firstAddSound = "firstAddSound";
	private static final String notificationId = "notificationId";
	private static final String inAppUpdNotif = "inAppUpdNotif";
	private static final String updNotifVersion = "updNotifVersion";
	
	/**
	 * Every accessor goes through this, so all settings share one preferences file.
	 */
	public static SharedPreferences getSettings(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings;
	}

	/**
	 * Defaults to true when never set.
	 */
	public static boolean getMutliPlay(Context context) {
		SharedPreferences settings = getSettings(context);
		boolean isMultiPlay = settings.getBoolean(perfMultiPlay, true);
		return isMultiPlay;
	}

	/**
	 * Defaults to false when never set.
	 */
	public static boolean getSettingsCustomOnTop(Context context) {
		SharedPreferences settings = getSettings(context);
		boolean isCustomOnTop  = settings.getBoolean(perfCustomTop, false);
		return isCustomOnTop;
	}

	/**
	 * Reads true until setFirstPlay stores otherwise.
	 */
	public static boolean getFirstPlay(Context context) {
		SharedPreferences settings = getSettings(context);
		boolean isFirstPlay  = settings.getBoolean(firstPlay, true);
		return isFirstPlay;
	}
	
	/**
	 * Returns whether commit managed to write the value.
	 */
	public static boolean setFirstPlay(Context context, boolean value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putBoolean(firstPlay, value);
		return prefsPrivateEditor.commit();
	}


	/**
	 * 0 when nothing has been stored.
	 */
	public static int getLastVersion(Context context) {
		SharedPreferences settings = getSettings(context);
		int lastVersion  = settings.getInt(lastVersionV2, 0);
		return lastVersion;
	}
	
	public static boolean setLastVersion(Context context, int value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putInt(lastVersionV2, value);
		return prefsPrivateEditor.commit();
	}


	/**
	 * 0 when no consent value has been stored; the meaning of other values is left to callers.
	 */
	public static int getDataConsent(Context context) {
		SharedPreferences settings = getSettings(context);
		int dataconsentvalue = settings.getInt(dataconsent, 0);
		return dataconsentvalue;
	}

	public static boolean setDataConsent(Context context, int value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putInt(dataconsent, value);
		return prefsPrivateEditor.commit();
	}


	/**
	 * Overwrites the total rather than adding to it; AppUsage.storeUseTime does the summing before
	 * calling this.
	 */
	public static boolean setUseTime(Context context, long value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putLong(useTime02, value);
		return prefsPrivateEditor.commit();
	}


	/**
	 * 0 seconds before anything is stored.
	 */
	public static long getUseTime(Context context) {
		SharedPreferences settings = getSettings(context);
		long app_use_time  = settings.getLong(useTime02, 0);
		return app_use_time;
	}


	/**
	 * Ignores commit's result, unlike the boolean setters.
	 */
	public static void setAppInstanceId(Context context, String value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putString(appInstanceId, value);
		prefsPrivateEditor.commit();
	}

	/**
	 * null until setAppInstanceId has stored a value.
	 */
	public static String getAppInstanceId(Context context) {
		SharedPreferences settings = getSettings(context);
		String appinstanceid  = settings.getString(appInstanceId, null);
		return appinstanceid;
	}

	/**
	 * Stores the string under its own key; getShowAds returns null until this is called.
	 */
	public static void setShowAds(Context context, String value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putString(showAds, value);
		prefsPrivateEditor.commit();
	}

	public static String getShowAds(Context context) {
		SharedPreferences settings = getSettings(context);
		String showads  = settings.getString(showAds, null);
		return showads;
	}

	/**
	 * Ignores commit's result; getUniqueIapId returns null until this is called.
	 */
	public static void setUniqueIapId(Context context, String value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putString(uniqueIapId, value);
		prefsPrivateEditor.commit();
	}

	public static String getUniqueIapId(Context context) {
		SharedPreferences settings = getSettings(context);
		String tranid = settings.getString(uniqueIapId, null);
		return tranid;
	}

	/**
	 * Falls back to a fixed default string when the key holds nothing; this class has no setter
	 * for it.
	 */
	public static String getIapTestResponse(Context context) {
		SharedPreferences settings = getSettings(context);
		String iapresponse = settings.getString(iapTestResponse, "zsm_remove_ads");
		return iapresponse;
	}

	/**
	 * Stores a long under its own key, which getIapRemoveAdsTime reads back as 0 when never set.
	 */
	public static boolean setIapRemoveAdsTime(Context context, long value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putLong(iapRemoveAds, value);
		return prefsPrivateEditor.commit();
	}

	public static long getIapRemoveAdsTime(Context context) {
		SharedPreferences settings = getSettings(context);
		long iaprrmtime  = settings.getLong(iapRemoveAds, 0);
		return iaprrmtime;
	}

	/**
	 * Stores the given count as is; callers read, increment and write it back.
	 */
	public static boolean setRunCount(Context context, int value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putInt(runCount, value);
		return prefsPrivateEditor.commit();
	}
	public static int getRunCount(Context context) {
		SharedPreferences settings = getSettings(context);
		int runCountValue  = settings.getInt(runCount, 0);
		return runCountValue;
	}

	/**
	 * Defaults to true when never set.
	 */
	public static boolean getFullScreenMode(Context context) {
		SharedPreferences settings = getSettings(context);
		boolean isFullScreen  = settings.getBoolean(fullScreenMode, true);
		return isFullScreen;
	}

	/**
	 * 0 until setCcpaCount stores a value.
	 */
	public static int getCcpaCount(Context context) {
		SharedPreferences settings = getSettings(context);
		int ccpaCountValue  = settings.getInt(ccpaCount, 0);
		return ccpaCountValue;
	}

	public static boolean setCcpaCount(Context context, int value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putInt(ccpaCount, value);
		return prefsPrivateEditor.commit();
	}

	/**
	 * 0 when never stored.
	 */
	public static long getFireRemoteConfigTime(Context context) {
		SharedPreferences settings = getSettings(context);
		long firetime  = settings.getLong(fireConfigTime, 0);
		return firetime;
	}

	public static boolean setFireRemoteConfigTime(Context context, long value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putLong(fireConfigTime, value);
		return prefsPrivateEditor.commit();
	}

	/**
	 * Reads true until setFirstAddSound stores false.
	 */
	public static boolean getFirstAddSound(Context context) {
		SharedPreferences settings = getSettings(context);
		boolean isFirstAddSound  = settings.getBoolean(firstAddSound, true);
		return isFirstAddSound;
	}

	public static boolean setFirstAddSound(Context context, boolean value) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putBoolean(firstAddSound, value);
		return prefsPrivateEditor.commit();
	}

	/**
	 * Reads, increments and stores in one call, ignoring commit's result. With nothing stored, the
	 * first call returns 1 and the next returns 2. Every call uses up an id, so it can't be used
	 * just to peek.
	 */
	public static int getNextNotificationId(Context context) {
		SharedPreferences settings = getSettings(context);
		int prev  = settings.getInt(notificationId, 0)+1;
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putInt(notificationId, prev);
		prefsPrivateEditor.commit();
		return prev;
	}

	/**
	 * Defaults to true; this class has no setter for the key.
	 */
	public static boolean getInAppUpdateNotification(Context context) {
		SharedPreferences settings = getSettings(context);
		boolean inAppUpdNotif = settings.getBoolean(SettingsHelper.inAppUpdNotif, true);
		return inAppUpdNotif;
	}

	/**
	 * 0 before any version is stored; the default is a long literal to match getLong.
	 */
	public static long getUpdateNotificationShownVersion(Context context) {
		SharedPreferences settings = getSettings(context);
		long updNotifVersion  = settings.getLong(SettingsHelper.updNotifVersion, 0l);
		return updNotifVersion;
	}

	/**
	 * Stores a long, matching the getLong read in getUpdateNotificationShownVersion.
	 */
	public static boolean setUpdateNotificationShownVersion(Context context, long version) {
		SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putLong(updNotifVersion, version);
		return prefsPrivateEditor.commit();
	}

}
