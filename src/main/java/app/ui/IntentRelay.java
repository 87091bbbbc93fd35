/*
 * Starts an activity at once, or holds its intent when ads should show, the interstitial flag is
 * set and launchInterstitial reports success; resumePendingIntent starts it later. Only one intent
 * is held, and a newer deferral replaces it.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.ads.InterstitialAdLauncher;
import app.billing.AdsState;

public abstract class IntentRelay {
    private static Intent pendingIntent;

    public static void startActivityOrDefer(Activity activity, Intent intent) {
        boolean launch = true;
        if (AdsState.shouldShowAds(activity) && InterstitialAdLauncher.interstitialShowing && InterstitialAdLauncher.launchInterstitial(activity)) {
            pendingIntent = intent;
            launch = false;
        }
        if (launch) {
            activity.startActivity(intent);
        }
    }

    public static boolean resumePendingIntent(Activity activity) {
        if (pendingIntent != null) {
            Intent intent = pendingIntent;
            // Cleared before starting, so the same intent cannot be launched twice.
            pendingIntent = null;
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
