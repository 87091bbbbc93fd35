/*
 * Gates interstitials by AdsState and a remote-config interval in minutes, measured from
 * lastShownTime. checkInterstitialStatus lets InterstitialAdHelper refresh its request once that
 * interval has passed. launchInterstitial opens InterstitialLaunchActivity when an ad is ready.
 * showFsAdWithDelay shows the ad from a new thread that posts back to the UI thread, then records
 * the show time that restarts the interval.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.billing.AdsState;
import app.firebase.RemoteConfigHelper;

import com.obletix.ads.InterstitialLaunchActivity;

public abstract class InterstitialAdLauncher {

    /**
     * Set true by a passing status check and false after a delayed show.
     */
    public static boolean interstitialShowing = false;
    /**
     * Starts at 0, so the first check passes for any realistic interval.
     */
    static long lastShownTime = 0;

    public static boolean checkInterstitialStatus(Activity activity) {
        boolean checkMade = false;
        if (AdsState.shouldShowAds(activity)) {
            // An interval of 3 gives 180000 ms; the 60L factors keep the product in long
            // arithmetic.
            long timeIntervalMillis = RemoteConfigHelper.getInterstitialAdInterval(activity) * 60L * 1000L;
            long timePassed = System.currentTimeMillis() - lastShownTime;
            if (timePassed > timeIntervalMillis) {
                InterstitialAdHelper.getInstance(activity).checkAdStatus2(activity);
                interstitialShowing = true;
                checkMade = true;
            }
        }

        Log.i("InterstitialAdLauncher", "checkInterstitialAdStatus: " + checkMade);
        return checkMade;
    }

    /**
     * Only checks readiness; unlike showFsAdWithDelay it does not update lastShownTime.
     */
    public static boolean launchInterstitial(Activity activity) {
        boolean launched = false;
        if (AdsState.shouldShowAds(activity)) {
            if (InterstitialAdHelper.getInstance(activity).isAdLoaded()) {
                InterstitialLaunchActivity.launchPending = true;
                Intent intent = new Intent(activity, InterstitialLaunchActivity.class);
                activity.startActivity(intent);
                launched = true;
            }
        }
        return launched;
    }

    public static boolean isInterstitialLoaded(Activity activity) {
        return InterstitialAdHelper.getInstance(activity).isAdLoaded();
    }

    /**
     * Its run only posts ShowOnUiThreadTask to the activity's UI thread; it adds no wait of its
     * own.
     */
    private static class DelayedShowTask implements Runnable {
        final Activity activity;
        final InterstitialAdHelper helper;

        DelayedShowTask(Activity activity, InterstitialAdHelper helper) {
            this.activity = activity;
            this.helper = helper;
        }

        @Override
        public void run() {
            try {
                activity.runOnUiThread(new ShowOnUiThreadTask(this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static class ShowOnUiThreadTask implements Runnable {
        final DelayedShowTask owner;

        ShowOnUiThreadTask(DelayedShowTask owner) {
            this.owner = owner;
        }

        /**
         * Clears the flag and stamps the time after showFsAd2 returns, which also happens when
         * showing failed, since showFsAd2 catches its own exceptions.
         */
        @Override
        public void run() {
            owner.helper.showFsAd2(owner.activity);
            interstitialShowing = false;
            lastShownTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true as soon as the thread is started, before the ad is actually shown.
     */
    public static boolean showFsAdWithDelay(Activity activity) {
        boolean show = false;

        if (AdsState.shouldShowAds(activity)) {
            final InterstitialAdHelper helper = InterstitialAdHelper.getInstance(activity);
            if (helper.isAdLoaded()) {
                new Thread(new DelayedShowTask(activity, helper)).start();
                show = true;
            }
        }

        Log.i("InterstitialAdLauncher", "showFsAdWithDelay " + show);
        return show;
    }
}
