// Stand-in for the Play licence library's checker (com.google.android.vending.licensing.LicenseChecker).
// There is no licence server to ask: every check is refused. checkAccess answers dontAllow with
// Policy.NOT_LICENSED on the main thread, and never calls allow. No key is read or made.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {

    private static final String TAG = "LicenseChecker";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        Log.i(TAG, "checkAccess: no licence server, not licensed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops any answer still waiting to be delivered. */
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
