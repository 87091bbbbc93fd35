// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics).
// Nothing is sent anywhere: reports are written to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private String userId = "";

    private FirebaseCrashlytics() {
    }

    /**
     * Always returns the instance here; Firebase's throws when no default FirebaseApp was
     * initialized.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal for user '" + userId + "'", throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier != null ? identifier : "";
    }
}
