/*
 * Returns a Firebase Analytics instance only when the feature gate and the consent region check
 * both pass, and logs events through that instance. getAnalytics returns null otherwise, and each
 * log method accepts that null and skips logging without error. Each log method catches any
 * Exception thrown while logging and prints its stack trace, so a logging failure does not reach
 * the caller.
 */
package app.firebase;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.consent.RegionUtils;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class AnalyticsHelper {

    @Nullable
    public static FirebaseAnalytics getAnalytics(Context context) {

        FirebaseAnalytics analytics = null;

        // Both checks run every time; neither result is cached.
        boolean enabled = GateChecks.isFeatureEnabled(context);
        boolean consent = RegionUtils.isConsentSupported(context);

        if (enabled && consent)
            analytics = FirebaseAnalytics.getInstance(context);

        return analytics;
    }

    public static void logEvent(FirebaseAnalytics analytics, String name) {

        if (analytics != null) try {
            analytics.logEvent(name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event parameter is logged as a string, not a number.
     */
    public static void logIntEvent(FirebaseAnalytics analytics, String eventName,
                                   String eventParam, @Nullable Integer value) {
        if (analytics == null)
            return;

        try {
            if (value != null) {

                // Locale.ENGLISH with grouping turned off gives plain ASCII digits, so 12345
                // becomes "12345" instead of "12,345" or digits from the device locale.
                NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
                format.setGroupingUsed(false);
                String valueStr = format.format(value);

                Bundle bundle = new Bundle();
                bundle.putString(eventParam, valueStr);
                analytics.logEvent(eventName, bundle);

            } else {

                // A null value still logs the event, only without a parameter bundle.
                analytics.logEvent(eventName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logStringEvent(FirebaseAnalytics analytics,
                                      String name, String param, @Nullable String value) {
        if (analytics == null)
            return;

        try {
            // Same rule as logIntEvent: the parameter is attached only when a value is given.
            if (value != null) {
                Bundle bundle = new Bundle();
                bundle.putString(param, value);
                analytics.logEvent(name, bundle);
            } else
                analytics.logEvent(name, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
