/*
 * Keeps one static reference to the last activity handed in, so other code can finish it later
 * unless it is already destroyed.
 */
package app.ui;

import android.app.Activity;

public abstract class ActivityHolder {
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void finishCurrentActivity() {
        Activity activity = currentActivity;
        if (activity != null && !activity.isDestroyed()) {
            currentActivity.finish();
        }
    }
}
