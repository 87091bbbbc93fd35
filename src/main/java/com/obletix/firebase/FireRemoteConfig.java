/*
 * Keeps Firebase Remote Config values current and reads two of them. checkReadTime compares the
 * last saved activation time from SettingsHelper with a 12-hour expiry and a 30-second guard
 * between refresh attempts. When both have passed it fetches and activates new values; otherwise
 * it only installs the XML defaults. The getters return Remote Config values when Firebase may run
 * and fixed fallbacks otherwise.
 */
package com.obletix.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obletix.help.SettingsHelper;
import com.obletix.memesoundboard.R;

public class FireRemoteConfig  {

    protected static final String gAnalitcsCategory = "FireRemoteConfig";
    protected final static String TAG = "FireRemoteConfigL";

    private static final boolean isTestMode = false;


    /**
     * Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172800000.
     */
    public static final long adDataReset = 2 * 24 * 60 * 60 * 1000;

    public static final long cacheExpirationInSec = 12 * 60 * 60;//secs - 12h
    public static final long cacheExpirationInMilSec = 12 * 60 * 60 * 1000;//milsec - 12h

    public static final long cacheExpirationInSecTEST = 60;//secs - 1min
    public static final long cacheExpirationInMilSecTEST = 60 * 1000;//milsec - 1min

    public static final long delayBeetwenRefreshCall = 30000;

    /**
     * Static, so it lasts only for the process; starting at 0 lets the first check in a process
     * pass the 30-second guard.
     */
    private static long lastRefreshCalled = 0;

    // START CONFIG PARAMS
    private static final String par_inHouseAdGridFrequency = "inHouseAdGridFrequency";
    private static final String par_notifyUpdateCode = "notifyUpdateCode";
    // END CONFIG PARAMS


    public static void checkReadTimeAndAvalibility(Activity mActivity){
        // IF FIREBASE IS OFF, NO READING OF CONFIG HERE
        if (FireHelper.canRunFirebase(mActivity)) {
            checkReadTime(mActivity);
        }

    }

    public static void checkReadTime(Activity mActivity){
        Log.i(TAG, "checkReadTime");

        long currentTime = System.currentTimeMillis();
        long lastReadTime = SettingsHelper.getFireRemoteConfigTime(mActivity);
        long elapsed = currentTime - lastReadTime;
        // Measured from the start of the last attempt, not its success, so a failed fetch still
        // blocks another try for 30 seconds.
        long durationFromLastReadCall = currentTime - lastRefreshCalled;
        boolean finalErrorDetected = false;

        if ((elapsed > cacheExpirationInMilSec) && (durationFromLastReadCall > delayBeetwenRefreshCall)) {
            // EXPIRED
            refreshConfig(mActivity);

        } else {
            // Reached when values are still fresh or a refresh started under 30 seconds ago; in
            // both cases only the defaults are installed.
            finalErrorDetected = true;
            // FOLLOW DEFAULT CALL LOGIC
        }

        if (finalErrorDetected) {
            setDefaultValues(mActivity);
        }

    }


    private static void setDefaultValues(Activity mActivity){
        Log.i(TAG, "setDefaultValues()");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {

            @Override
            public void onComplete(Task<Void> task) {
                Log.i(TAG, "setDefaultValues onComplete");
            }
        });



    }



    private static void refreshConfig(Activity mActivity){
        Log.i(TAG, "refreshConfig");
        lastRefreshCalled = System.currentTimeMillis();
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch below passes its own 12-hour interval, and that interval decides whether
        // cached values are reused for that call.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is tied to the activity, so if the activity stops first nothing is
        // activated here and no read time is saved, and the next check tries again.
        mFirebaseRemoteConfig.fetch(cacheExpirationInSec).addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {

            @Override
            public void onComplete(Task<Void> task) {
                if(task.isSuccessful()) {
                    Log.i(TAG, "fetch isSuccessful");

                    mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // Saved when activate completes, whatever its result, so the 12-hour
                            // wait starts after any finished activation, even one that brought no
                            // new values.
                            SettingsHelper.setFireRemoteConfigTime(mActivity, System.currentTimeMillis());
                            Log.i(TAG, "mFirebaseRemoteConfig activateFetched");
                        }
                    });
                }
                else{
                    Log.i(TAG, "fetch fail");
                }
            }
        });
    }


    public static int getInHouseAdGridFrequency(Context context){
        // Fallback of 17 when Firebase may not run; otherwise the remote long is narrowed to int.
        int value = 17;
        if (FireHelper.canRunFirebase(context)) {
            value = (int) FirebaseRemoteConfig.getInstance().getLong(par_inHouseAdGridFrequency);
        }
        Log.i(TAG, "getInHouseAdGridFrequency " + value);
        return value;
    }

    public static long getNotifyUpdateCode(Context context){
        // 0 is returned when Firebase may not run.
        long value = 0;
        if (FireHelper.canRunFirebase(context)) {
            value = FirebaseRemoteConfig.getInstance().getLong(par_notifyUpdateCode);
        }
        Log.i(TAG, "getNotifyUpdateCode " + value);
        return value;
    }



}
