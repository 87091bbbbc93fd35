// Stand-in for the Appodeal consent SDK's manager (com.appodeal.consent.ConsentManager). There is
// no consent server here: the status stays Unknown, an update request reports failure and a form
// never loads. Every answer comes on the main thread.
package com.appodeal.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentManager {

    private ConsentManager() {
    }

    /**
     * Stays Unknown: no update ever succeeds.
     */
    public static ConsentStatus getStatus() {
        return ConsentStatus.Unknown;
    }

    public static void requestConsentInfoUpdate(ConsentUpdateRequestParameters parameters,
                                                final ConsentInfoUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new ConsentManagerError("no consent server reachable for "
                        + parameters.getAppKey()));
            }
        });
    }

    public static void load(Context context, OnConsentFormLoadSuccessListener successListener,
                            final OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failureListener.onConsentFormLoadFailure(
                        new ConsentManagerError("no consent form available"));
            }
        });
    }
}
