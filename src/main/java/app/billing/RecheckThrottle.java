/*
 * Logs analytics events for failed in-app and subscription rechecks, at most one of each kind per
 * five minutes per process. The two kinds keep separate static timestamps.
 */
package app.billing;

import android.content.Context;

import app.firebase.AnalyticsHelper;

public abstract class RecheckThrottle {
    private static long lastSubRecheck;
    private static long lastIapRecheck;

    public static void recheckIap(Context context) {
        long now = System.currentTimeMillis();
        // 300 * 1000 is 300,000 ms. Because the field starts at 0, the first call in a process
        // always logs.
        if (now - lastIapRecheck > 300 * 1000) {
            AnalyticsHelper.logEvent(AnalyticsHelper.getAnalytics(context), "IapRecheckFail");
            lastIapRecheck = now;
        }
    }

    public static void recheckSub(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastSubRecheck > 300 * 1000) {
            AnalyticsHelper.logEvent(AnalyticsHelper.getAnalytics(context), "SubRecheckFail");
            lastSubRecheck = now;
        }
    }
}
