/*
 * Decides when to fetch Firebase Remote Config, and exposes typed config values with local
 * fallbacks. checkRemoteConfig starts a fetch-and-activate only when three conditions hold: the
 * gate passes, more than 12 hours have passed since the last successful fetch stored in
 * preferences, and more than 30 seconds have passed since the last attempt in this process.
 * Otherwise it only loads the bundled XML defaults. Each getter returns its hard-coded fallback
 * when the gate fails, and otherwise returns whatever Remote Config holds for its key.
 */
package app.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obletix.memesoundboard.R;
import app.sound.AppPrefs;

public abstract class RemoteConfigHelper {

    /**
     * Time of the last refresh attempt in this process. It is static and lives only in memory, so
     * it starts at 0 after a restart, and the first check passes the 30-second throttle.
     */
    private static long lastFetchTime;

    public static void checkRemoteConfig(Activity context) {

        if (GateChecks.isFeatureEnabled(context))
            fetchIfStale(context);
    }

    private static void fetchIfStale(Activity context) {
        Log.i("FireRemoteConfigL", "checkReadTime");

        // Exactly one branch runs: either a full refresh, which also sets the defaults, or setting
        // the defaults alone.
        boolean callingSetDefaults = true;

        long now = System.currentTimeMillis();
        long prev = AppPrefs.getFireConfigTime(context);
        // Example: a last success 13 hours ago and a last attempt 1 minute ago give diff
        // 46,800,000 > 43,200,000 and diff2 60,000 > 30,000, so a refresh runs.
        long diff = now - prev;

        // The stored time changes only on success, so without this in-memory throttle every check
        // would start a new fetch while a failed or pending fetch leaves the stored time old.
        long diff2 = now - lastFetchTime;

        // 43200000 ms == 12 hours
        // 30 sec.
        if (diff > 43200000 && diff2 > 30000) {
            refreshConfig(context);
            callingSetDefaults = false;
        }

        if (callingSetDefaults)
            setDefaultValues2(context);
    }


    private static void refreshConfig(Activity context) {
        Log.i("FireRemoteConfigL", "refreshConfig");

        // Set before the fetch starts, so any check in the next 30 seconds is throttled whether
        // this fetch succeeds, fails or is still pending.
        lastFetchTime = System.currentTimeMillis();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // The library's own minimum fetch interval of one hour applies in addition to the 12-hour
        // check above.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Defaults are set on this path too, so keys the fetch does not supply still read the
        // bundled values.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The callback holds the application context, not the activity, because it may run after
        // the activity has finished.
        Context appContext = context.getApplicationContext();

        // OnCompleteListener runs on success and failure alike; the stored time advances only on
        // success, so the next refresh then waits another 12 hours.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                Log.i("FireRemoteConfigL", "fetch onComplete");

                if (task.isSuccessful())
                    AppPrefs.setFireConfigTime(appContext, System.currentTimeMillis());
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("FireRemoteConfigL", "fetch onFailure");
            }
        });
    }


    private static void setDefaultValues2(Activity context) {
        Log.i("FireRemoteConfigL", "setDefaultValues()");

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // This listener is scoped to the activity, so it is removed when the activity stops.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                .addOnCompleteListener(context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("FireRemoteConfigL", "setDefaultValues onComplete");
                    }
                });
    }


    public static boolean isShowYearlySavingsSubs(Context context) {

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // The remote flag is read only when the gate passes; otherwise the answer is false.
            return remoteConfig.getBoolean("showYearlySavingsSubs");
        }

        return false;
    }

    public static boolean isShowConsentOrPro(Context context) {

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            return remoteConfig.getBoolean("showConsentOrPro");
        }

        return false;
    }

    public static String getNotifyTitle(Context context) {

        // default notification title string resource
        String result = context.getString(R.string.newSoundsAdded);

        // When the gate passes, the Remote Config value replaces the resource string without any
        // check on its content.
        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getString("notifyTitle");
        }

        return result;
    }

    public static String getNotifyText(Context context) {

        // default notification text string resource
        String result = context.getString(R.string.updateMgNow);

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getString("notifyText");
        }

        return result;
    }

    public static long getNotifyUpdateCode(Context context) {

        // 0 is returned only when the gate fails.
        long result = 0;

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getLong("notifyUpdateCode");
        }

        return result;
    }


    public static String getCensoredSounds(Context context) {

        String result = "";

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getString("censoredSounds");
        }

        return result;
    }


    public static long getCensoredSoundsVersion(Context context) {

        long result = 0;

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getLong("censoredSoundsVersion");
        }

        return result;
    }


    /**
     * 17 is used only when the gate fails. When the gate passes, the remote long is cast to int,
     * so values outside the int range wrap.
     */
    public static int getInHouseAdGridFrequency(Context context) {

        int result = 17;

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // getLong returns long
            result = (int)remoteConfig.getLong("inHouseAdGridFrequency");
        }

        return result;
    }

    public static long getWidgetLockInterval(Context context) {

        // The fallbacks 5 here and 10 in the two interval getters below apply only when the gate
        // fails; the remote long is returned unchanged.
        long result = 5;

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getLong("widgetLockInterval");
        }

        return result;
    }


    public static long getInterstitialAdInterval(Context context) {

        long result = 10;

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getLong("interstitialAdInterval");
        }

        return result;
    }


    public static long getRewardedAdInterval(Context context) {

        long result = 10;

        if (GateChecks.isFeatureEnabled(context)) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            result = remoteConfig.getLong("rewardedAdInterval");
        }

        return result;
    }
}
