// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). There is no analytics
// backend here: sessions and events are written to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /** Flurry's own diagnostic logging; the stand-in has none, so there is nothing to switch. */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init: " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "logEvent: " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "logEvent: " + eventName + " " + parameters);
    }
}
