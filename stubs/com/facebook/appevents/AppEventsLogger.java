// Stand-in for the Facebook SDK's app-events logger (com.facebook.appevents.AppEventsLogger).
// There is no Facebook backend here: app activation and deactivation are written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp: " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp: " + context.getPackageName());
    }
}
