/*
 * Decides when an interstitial ad may be shown, and shows it, through static methods that share
 * static state. checkInterstitialAdStatus passes only when ads are enabled and more than 15
 * minutes have passed since the last recorded show. When it passes, it asks the helper to check
 * its ad and raises timeToShowFsAd. Both showing paths, showFsAdWithDelay and launching
 * InterstitialLaunchActivity, first require a loaded ad. Only showFsAdWithDelay clears the flag
 * and records the show time.
 */
package com.obletix.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.billing.AdsState;

public class InterstitialAdLauncher {

    private final static String LOG_TAG = "InterstitialAdLauncher";

    public static boolean timeToShowFsAd;
    /**
     * Zero until the first show, so the first check measures from the epoch and passes the
     * 15-minute gate.
     */
    private static long fsAdShownAtTime;


    public static boolean checkInterstitialAdStatus(Activity activity) {
        boolean showAd = AdsState.shouldShowAds(activity);
        if (showAd) {
            long timeSinceLastFsAd = System.currentTimeMillis() - fsAdShownAtTime;
            // 1000 * 60 * 15 = 900,000 ms; an ad shown 10 minutes ago gives 600,000, and the
            // method returns false.
            if (timeSinceLastFsAd > 1000 * 60 * 15) { // 15min
                InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getAdHelper(activity);
                interstitialAdHelper.checkAdStatus();
                timeToShowFsAd = true;
                Log.i(LOG_TAG, "checkInterstitialAdStatus: true");
                return true;
            }
        }

        Log.i(LOG_TAG, "checkInterstitialAdStatus: false");
        return false;
    }

    public static boolean goToInterstitialAdActivity(Activity activity) {
        boolean showAd = AdsState.shouldShowAds(activity);
        if (showAd) {
            InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getAdHelper(activity);
            if (interstitialAdHelper.isAdLoaded()) {
                // The static pending flag is set before startActivity, so it is already in place
                // when the new activity is created.
                InterstitialLaunchActivity.launchPending = true;
                Intent intent = new Intent(activity, InterstitialLaunchActivity.class);
                activity.startActivity(intent);
                return true;
            }
        }

        return false;
    }

    public static boolean showFsAdWithDelay(final Activity activity) {
        boolean showAd = AdsState.shouldShowAds(activity);
        if (showAd) {
            final InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getAdHelper(activity);
            if (interstitialAdHelper.isAdLoaded()) {
                // The thread does no waiting of its own: it only posts the show to the UI thread,
                // so the show runs after this method has returned true.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAdHelper.showAd();
                                    // The flag is cleared and the time stamped only once showAd
                                    // has run on the UI thread.
                                    timeToShowFsAd = false;
                                    fsAdShownAtTime = System.currentTimeMillis();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();

                Log.i(LOG_TAG, "showFsAdWithDelay true");
                return true;
            }
        }

        Log.i(LOG_TAG, "showFsAdWithDelay false");
        return false;
    }

    /**
     * Unlike the other methods, this does not consult AdsState, so it can report true while ads
     * are disabled.
     */
    public static boolean isInterstitialAdLoaded(Activity activity) {
        InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getAdHelper(activity);
        return interstitialAdHelper.isAdLoaded();
    }

}
