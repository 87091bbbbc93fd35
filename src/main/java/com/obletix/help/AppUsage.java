/*
 * Adds up the app's running time in seconds in the settings via SettingsHelper, and reads the
 * total back.
 */
package com.obletix.help;

import android.content.Context;
import android.util.Log;

public class AppUsage {
    private static final String LOG_TAG = "AppUsageL";

    /**
     * Integer division drops partial seconds. A session that started 90,500 ms ago adds 90 seconds
     * to the stored total, and the result overwrites the old total.
     */
    public static void storeUseTime(Context context, long launchMillis) {
        long useSeconds = (System.currentTimeMillis() - launchMillis) / 1000;
        long totalSeconds  = SettingsHelper.getUseTime(context);
        totalSeconds += useSeconds;
        SettingsHelper.setUseTime(context,totalSeconds);
        Log.i(LOG_TAG, "setUseTime -> "+ totalSeconds);
    }

    public static long getUseTime(Context context) {
        long totalSeconds  = SettingsHelper.getUseTime(context);
        Log.i(LOG_TAG, "getUseTime -> "+ totalSeconds);
        return totalSeconds ;
    }



}
