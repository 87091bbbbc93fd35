/*
 * Decides whether Firebase features may run: true only when the app reports itself as the Google
 * Play build and Google Play services are available.
 */
package com.obletix.firebase;

import android.content.Context;

import com.obletix.memesoundboard.AppVersion;

public class FireHelper {
    private static final String TAG = "FireHelper";

    public static boolean canRunFirebase(Context context) {

        boolean isGplayVersion = AppVersion.isGplayVersion(context);
        boolean isGplayServicesOn = AppVersion.isGooglePlayServicesAvailable(context);

        return isGplayVersion && isGplayServicesOn;
    }

}
