/*
 * Wraps Crashlytics calls so they only act in the Google Play build. setUserId sets an empty user
 * id there, and reportNonFatalException records an exception only when canRunFirebase allows it,
 * swallowing any failure.
 */
package com.obletix.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obletix.memesoundboard.AppVersion;

public class CrashlyticsHelper {
    private static final boolean isTestBuild = false;

    public static void setUserId(Context context){

        if(AppVersion.isGplayVersion(context)){
            FirebaseCrashlytics.getInstance().setUserId("");
        }
    }


    public static void reportNonFatalException(Context context, Exception ex01){
        try{
            if(FireHelper.canRunFirebase(context)){
                FirebaseCrashlytics.getInstance().recordException(ex01);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
