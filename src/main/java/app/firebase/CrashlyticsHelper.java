/*
 * Records caught exceptions in Crashlytics when the feature gate passes, and sets an empty
 * Crashlytics user ID on supported devices. Any exception from the gate check or the recording is
 * printed, not thrown.
 */
package app.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.DeviceUtils;

public abstract class CrashlyticsHelper {

    public static void logException(Context context, Exception ex) {

        try {
            // The gate check is inside the try, so a failure there is also caught.
            if (!GateChecks.isFeatureEnabled(context))
                return;

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(ex);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCrashlyticsEvent(Context context) {

        // Only device support is checked here; Google Play availability, which the gate also
        // requires, is not checked.
        if (DeviceUtils.isSupported(context))
            FirebaseCrashlytics.getInstance().setUserId("");
    }
}
