// Stand-in for Amazon Mobile Ads' registration (com.amazon.device.ads.AdRegistration). There is no
// ad network to register with: a key is only checked for being present, and no ad loads whatever
// key is set.
package com.amazon.device.ads;

import android.util.Log;

public final class AdRegistration {

    private static final String TAG = "AdRegistration";

    private AdRegistration() {
    }

    /** Refuses a missing key with IllegalArgumentException, as callers expect of a bad key. */
    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("No application key given");
        }
        Log.i(TAG, "setAppKey: " + appKey);
    }
}
