/*
 * Wraps Appodeal's rewarded video type behind one shared instance that keeps the latest Activity
 * for showing and setting up ads. initAd hands setup to AppodealHelper. isAdLoaded asks Appodeal
 * directly, and showAd shows a video only when one is loaded.
 */
package com.obletix.ads;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;

import app.ads.AppodealHelper;

public class RewardedVideoAdHelper {

    private static final String LOG_TAG = "RewardedVideoAdHelper";
    private static RewardedVideoAdHelper adHelper;
    private Activity activity = null;


    private RewardedVideoAdHelper(Activity act) {
        activity = act;
    }

    /**
     * The most recent Activity passed is kept and used by later calls.
     */
    public static RewardedVideoAdHelper getAdHelper(Activity act) {
        if (adHelper == null){
            adHelper = new RewardedVideoAdHelper(act);
        }
        adHelper.activity = act;
        return adHelper;
    }



    public void showAd() {
        Log.i(LOG_TAG, "showFsAd()");

        // Any exception from the show path is logged and swallowed, so callers get no signal of
        // failure.
        try {
            showAd02();
        } catch (Exception e) {
            Log.e(LOG_TAG, "showFsAd Exception");
            e.printStackTrace();
        }
    }


    private void showAd02() {
        Log.i(LOG_TAG, "showFsAd02()");
        // Without a loaded rewarded video this does nothing and reports nothing.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        }
    }

    public boolean initAd() {
        Log.i(LOG_TAG, "initFsAd()");

        return initAppoDealRewardedAds();
    }

    private boolean initAppoDealRewardedAds() {

        // Returns true whatever initRewarded does, so the result only says that the call was made.
        AppodealHelper.initRewarded(activity);
        return true;
    }

    public boolean isAdLoaded() {
        boolean isLoaded = Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        Log.i(LOG_TAG, "isAdLoaded->" + isLoaded);
        return isLoaded;
    }

}
