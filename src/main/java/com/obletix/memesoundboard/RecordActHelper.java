/*
 * Starts an activity either at once or after a full-screen interstitial ad, holding the pending
 * Intent in a single static slot. launchIntentOrStoreForAd parks the Intent only when ads are
 * enabled, the interstitial timing flag is set and the ad screen actually launches.
 * launchStoredIntentForAd starts and clears that Intent on a later call.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.content.Intent;

import app.billing.AdsState;
import com.obletix.ads.InterstitialAdLauncher;

public class RecordActHelper {

    /**
     * Holds at most one pending Intent; storing another before it is launched replaces the first.
     */
    private static Intent storedIntentForAd;

    public static void launchIntentOrStoreForAd(Activity activity, Intent intent) {
        boolean startDirectly = true;
        if (AdsState.shouldShowAds(activity)) {
            if (InterstitialAdLauncher.timeToShowFsAd) {
                boolean willShowFsAd = InterstitialAdLauncher.goToInterstitialAdActivity(activity);
                if (willShowFsAd) {
                    //Set intent to launch after interstitialAd is finished or not loaded
                    storedIntentForAd = intent;
                    startDirectly = false;
                }
            }
        }

        if (startDirectly) {
            activity.startActivity(intent);
        }

    }

    public static boolean launchStoredIntentForAd(Activity activity) {
        boolean result = false;
        if (storedIntentForAd != null) {
            Intent intent = storedIntentForAd;
            // Cleared before starting so a repeated call cannot launch the same Intent twice; it
            // returns false when nothing was pending.
            storedIntentForAd = null;
            activity.startActivity(intent);
            result = true;
        }
        return result;
    }
}
