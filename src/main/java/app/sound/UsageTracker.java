package app.sound;

import android.content.Context;

/**
 * Total time the app was in the foreground, in whole seconds, kept in AppPrefs.
 */
public abstract class UsageTracker {

    /**
     * Adds the whole seconds since resumeMillis to the stored total.
     */
    public static void trackSession(Context context, long resumeMillis) {
        long sessionSeconds = (System.currentTimeMillis() - resumeMillis) / 1000;
        if (sessionSeconds > 0) {
            AppPrefs.setUseTime(context, AppPrefs.getUseTime(context) + sessionSeconds);
        }
    }

    public static long getSecondsUsed(Context context) {
        return AppPrefs.getUseTime(context);
    }
}
