/*
 * Typed read and write access to individual app settings kept in the app's default
 * SharedPreferences. Each setting pairs a key constant with a static getter that returns a fixed
 * default when the key was never written, and most also have a setter that writes through an
 * editor and commits synchronously. Every accessor reaches the store through getPrefs, so all of
 * them share one preferences file and see each other's writes. nextNotificationId combines a read
 * and a write into a persistent counter, and isXiaomiIntegration checks the device before it reads
 * the stored flag.
 */
package app.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ui.DeviceUtils;

/**
 * Stores everything in preferences
 */
public abstract class AppPrefs {

	/**
	 * These string values are the names under which data is actually persisted, so changing a
	 * value (not the constant name) makes existing installs lose the old setting and fall back to
	 * the getter's default.
	 */
	private static final String PREF_getFireConfigTime = "fireConfigTime";	
	private static final String PREF_isFirstPlay = "firstPlay";	
	private static final String PREF_getIapRemoveAds = "iapRemoveAds";
	private static final String PREF_getStoredValueOne = "3c8qBLsT61Qg";
	private static final String PREF_getStoredValueTwo = "7T6UlWNjFuBw";
	private static final String PREF_getSkuRemoveAds = "skuRemoveAds";
	private static final String PREF_getTypeRemoveAds = "typeRemoveAds";
	private static final String PREF_notificationId = "notificationId";

	private static final String PREF_dataconsent = "dataconsent";
	private static final String PREF_fullScreenReset = "fullScreenReset";
	private static final String PREF_fullScreenMode = "fullScreenMode";
	private static final String PREF_inAppUpdNotif = "inAppUpdNotif";
	/**
	 * The stored key is the full string including its trailing digits; the getter and setter both
	 * use this constant, so they stay in step only as long as neither hard-codes the string.
	 */
	private static final String PREF_appodealCMngShown = "appodealCMngShown001";
	private static final String PREF_appInstanceId = "appInstanceId";
	private static final String PREF_analyticsConsent = "analyticsConsentBool";
	private static final String PREF_runCount = "runCount";
	private static final String PREF_useTime = "useTime02";
	private static final String PREF_splashInitComplete = "splashInitComplete";
	private static final String PREF_updNotifVersion = "updNotifVersion";
	private static final String PREF_updateNotificationBarShown = "updateNotificationBarShown";
	private static final String PREF_perfCustomTop = "perfCustomTop";
	private static final String PREF_perfMultiPlay = "perfMultiPlay";
	private static final String PREF_xiaomiIntegration = "xiaomiIntegration";

	private static final String PREF_testDisableInternet = "testDisableInternet";
	
	private static final String PREF_widgetAddedTime = "widgetAddedTime";
	private static final String PREF_widgetCheckTime = "widgetCheckTime";
	private static final String PREF_widgetLocked = "widgetLocked";
	
	/**
	 * Every getter and setter below goes through this one call, so they all read and write the
	 * same default preferences file of the application.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	//--------------------------------------
	// preference dataconsent
	public static int getDataConsent(Context context) {
		// Returns 0 when consent was never stored, so callers cannot tell "never asked" from an
		// explicit stored 0.
		return getPrefs(context).getInt(PREF_dataconsent, 0);
	}
	
    /**
     * commit writes to disk synchronously and returns false if the write failed; that result is
     * passed back so the caller can react.
     */
    public static boolean setDataConsent(Context context, int i) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(PREF_dataconsent, i);
        return editor.commit();
    }   
	
	//--------------------------------------
	// preference getRunCount
	public static int getRunCount(Context context) {
		// Only stores whatever value it is given; counting a run means the caller reads this
		// value, adds one and calls setRunCount.
		return getPrefs(context).getInt(PREF_runCount, 0);
	}
	
    public static boolean setRunCount(Context context, int val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(PREF_runCount, val);
        return editor.commit();
    }   

	//--------------------------------------
	// preference getUseTime
	public static long getUseTime(Context context) {
		// Stored as a long; 0 is returned until setUseTime has been called once.
		return getPrefs(context).getLong(PREF_useTime, 0);
	}
	
    public static boolean setUseTime(Context context, long val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(PREF_useTime, val);
        return editor.commit();
    }   

	//--------------------------------------
	// preference splashInitComplete
	public static boolean isSplashInitComplete(Context context) {
		// False until setSplashInitComplete(true) has been committed, so a fresh install always
		// starts with the flag off.
		return getPrefs(context).getBoolean(PREF_splashInitComplete, false);
	}
	
    public static boolean setSplashInitComplete(Context context, boolean val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREF_splashInitComplete, val);
        return editor.commit();
    }   
    
	//--------------------------------------
	// preference isInAppUpdNotif
	public static boolean isInAppUpdNotif(Context context) {
		// Only a getter exists in this class; an absent key reads as true, so the feature counts
		// as on unless something else wrote false under this key.
		return getPrefs(context).getBoolean(PREF_inAppUpdNotif, true);
	}

	//--------------------------------------
	// preference getAppodealCMngShown
	public static boolean getAppodealCMngShown(Context context) {
		return getPrefs(context).getBoolean(PREF_appodealCMngShown, false);
	}
	
    /**
     * The boolean parameter is written straight to the appodealCMngShown key regardless of its
     * name.
     */
    public static boolean setAppodealCMngShown(Context context, boolean firstInit) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREF_appodealCMngShown, firstInit);
        return editor.commit();
    }   
    
	//--------------------------------------
	// preference getUpdNotifVersion
	public static long getUpdNotifVersion(Context context) {
		return getPrefs(context).getLong(PREF_updNotifVersion, 0);
	}

    public static boolean setUpdNotifVersion(Context context, long t) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(PREF_updNotifVersion, t);
        return editor.commit();
    }   

    //--------------------------------------
    // preference updateNotificationBarShown
    public static boolean isUpdateNotificationBarShown(Context context) {
        return getPrefs(context).getBoolean(PREF_updateNotificationBarShown, false);
    }

    public static boolean setUpdateNotificationBarShown(Context context, boolean updNotifSuccess) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREF_updateNotificationBarShown, updNotifSuccess);
        return editor.commit();
    }

	//--------------------------------------
	// preference getAppInstanceId
	public static String getAppInstanceId(Context context) {
		// Returns null until setAppInstanceId has stored a value, so callers must handle null.
		return getPrefs(context).getString(PREF_appInstanceId, null);
	}
	
    /**
     * Unlike most setters here this one discards the commit result, so a failed write goes
     * unreported to the caller.
     */
    public static void setAppInstanceId(Context context, String val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(PREF_appInstanceId, val);
        editor.commit();
    }   
    
	//--------------------------------------
	// preference getAnalyticsConsent
	public static boolean getAnalyticsConsent(Context context) {
		// An absent key reads as true, so analytics consent counts as given until false is stored.
		return getPrefs(context).getBoolean(PREF_analyticsConsent, true);
	}
	
    public static boolean setAnalyticsConsent(Context context, boolean val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREF_analyticsConsent, val);
        return editor.commit();
    }   

	//--------------------------------------
	// preference isPerfCustomTop
	public static boolean isPerfCustomTop(Context context) {
		// Read-only here; false when the key is absent.
		return getPrefs(context).getBoolean(PREF_perfCustomTop, false);
	}

	//--------------------------------------
	// preference isPerfMultiPlay
	public static boolean isPerfMultiPlay(Context context) {
		// Read-only here; unlike isPerfCustomTop this one defaults to true when the key is absent.
		return getPrefs(context).getBoolean(PREF_perfMultiPlay, true);
	}

	//--------------------------------------
	// preference getTypeRemoveAds
	public static int getTypeRemoveAds(Context context) {
		// 0 when no type was stored.
		return getPrefs(context).getInt(PREF_getTypeRemoveAds, 0);
	}
	
    /**
     * The commit result is discarded, so the method cannot report a failed write.
     */
    public static void setTypeRemoveAds(Context context, int val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(PREF_getTypeRemoveAds, val);
        editor.commit();
    }   
	//--------------------------------------
	// preference getSkuRemoveAds
	public static void setSkuRemoveAds(Context context, String val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(PREF_getSkuRemoveAds, val);
        editor.commit();
    }  
	public static String getSkuRemoveAds(Context context) {
	    // Returns null when no value was stored.
	    return getPrefs(context).getString(PREF_getSkuRemoveAds, null);
	}

	//--------------------------------------
	// preference getStoredValueTwo
	public static void setStoredValueTwo(Context context, String val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(PREF_getStoredValueTwo, val);
        editor.commit();
    }  
	public static String getStoredValueTwo(Context context) {
	    // Returns null when no value was stored under this key.
	    return getPrefs(context).getString(PREF_getStoredValueTwo, null);
	}
	
	//--------------------------------------
	// preference isFirstPlay
	public static boolean setFirstPlay(Context context, boolean val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREF_isFirstPlay, val);
        return editor.commit();
    }  
	
	public static boolean isFirstPlay(Context context) {
	    // Defaults to true, so the very first check after install reports a first play until
	    // setFirstPlay(false) is committed.
	    return getPrefs(context).getBoolean(PREF_isFirstPlay, true);
	}

	//--------------------------------------
	// preference getStoredValueOne
	public static void setStoredValueOne(Context context, String val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(PREF_getStoredValueOne, val);
        editor.commit();
    }  
	public static String getStoredValueOne(Context context) {
	    return getPrefs(context).getString(PREF_getStoredValueOne, null);
	}

	//--------------------------------------
	// preference getIapRemoveAds
	public static long getIapRemoveAds(Context context) {
		// Holds a millisecond value as the setter's parameter name suggests; 0 means nothing was
		// stored.
		return getPrefs(context).getLong(PREF_getIapRemoveAds, 0);
	}
	
    public static boolean setIapRemoveAds(Context context, long millis) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(PREF_getIapRemoveAds, millis);
        return editor.commit();
    }   
	
    //--------------------------------------
 	// preference getWidgetAddedTime
 	public static long getWidgetAddedTime(Context context) {
 		SharedPreferences sharedPref = getPrefs(context);
 		// 0 means no widget was ever recorded; WidgetHelper.refreshWidgetLock subtracts this from
 		// the current time, so an unset value yields the whole epoch offset as elapsed time and
 		// exceeds any interval of days.
 		return sharedPref.getLong(PREF_widgetAddedTime, 0);
 	}
 	
     public static boolean setWidgetAddedTime(Context context, long val) {
     	SharedPreferences sharedPref = getPrefs(context);
     	SharedPreferences.Editor editor = sharedPref.edit();
         editor.putLong(PREF_widgetAddedTime, val);
         return editor.commit();
     }   

     //--------------------------------------
  	// preference getWidgetCheckTime
  	public static long getWidgetCheckTime(Context context) {
  		SharedPreferences sharedPref = getPrefs(context);
  		// Returns 0 when no check time was stored.
  		return sharedPref.getLong(PREF_widgetCheckTime, 0);
  	}
  	
      public static boolean setWidgetCheckTime(Context context, long val) {
      	SharedPreferences sharedPref = getPrefs(context);
      	SharedPreferences.Editor editor = sharedPref.edit();
          editor.putLong(PREF_widgetCheckTime, val);
          return editor.commit();
      }   
      
    //--------------------------------------
    // preference getWidgetLocked
    public static boolean isWidgetLocked(Context context) {
        SharedPreferences sharedPref = getPrefs(context);
        // False when the key is absent, so a widget counts as unlocked until setWidgetLocked(true)
        // is committed.
        return sharedPref.getBoolean(PREF_widgetLocked, false);
    }

    public static boolean setWidgetLocked(Context context, boolean val) {
        SharedPreferences sharedPref = getPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_widgetLocked, val);
        return editor.commit();
    }
	
	//--------------------------------------
	// preference fullscreenreset
	public static boolean setFullScreenReset(Context context, int val) {
    	// Stores an int counter-like value; the returned boolean is the commit result.
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(PREF_fullScreenReset, val);
        return editor.commit();
    } 
    
	public static int getFullScreenReset(Context context) {
		return getPrefs(context).getInt(PREF_fullScreenReset, 0);
	}

	//--------------------------------------
	// preference getFullScreenMode
	public static boolean setFullScreenMode(Context context, boolean val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREF_fullScreenMode, val);
        return editor.commit();
    }   
    
	public static boolean isFullScreenMode(Context context) {
	    // Defaults to true, so full-screen mode is on until false is stored.
	    return getPrefs(context).getBoolean(PREF_fullScreenMode, true);
	}

	
	//--------------------------------------
	// preference getFireConfigTime
	public static boolean setFireConfigTime(Context context, long val) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(PREF_getFireConfigTime, val);
        return editor.commit();
    }  
	public static long getFireConfigTime(Context context) {
	    // 0 when no time was stored.
	    return getPrefs(context).getLong(PREF_getFireConfigTime, 0);
	}
	
	//--------------------------------------
	// preference nextNotificationId
	public static int nextNotificationId(Context context) {
    	// Reads the last handed-out id, adds one, stores it and returns it: the first call on a
    	// fresh install returns 1, the next 2, and so on, and the value survives restarts. After
    	// Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
    	SharedPreferences sharedPref = getPrefs(context);
    	int currentId = sharedPref.getInt(PREF_notificationId, 0);
    	
    	currentId++;
    	SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_notificationId, currentId);
        editor.commit();
        return currentId;
    }  
	
	//--------------------------------------
	// preference isXiaomiIntegration
	public static boolean isXiaomiIntegration(Context context) {
		// On devices that fail the check this returns false without reading preferences, so a
		// stored true has no effect there.
		if ( ! DeviceUtils.isXiaomiDevice() ) {
			return false;
		}
	    return getPrefs(context).getBoolean(PREF_xiaomiIntegration, false);
	}

	//--------------------------------------
	// preference isTestDisableInternet
	public static boolean isTestDisableInternet(Context context) {
		// False when the key is absent.
		return getPrefs(context).getBoolean(PREF_testDisableInternet, false);
	}
}
