/*
 * Tracks one process-wide interstitial ad through fsState: 0 idle, 1 requested, 2 loaded.
 * checkAdStatus2 starts over when a request has waited more than 60 seconds or a loaded ad is
 * older than 3300 seconds. loadAd then, on the UI thread, reads the ad type from AdConfig and, for
 * type 99, has AppodealHelper cache an interstitial. isAdLoaded polls the SDK and moves the state
 * to 2, noting when, and showFsAd2 shows an ad only from that state.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;

public class InterstitialAdHelper {

    /**
     * Created on the first getInstance; the constructor keeps nothing from the activity, so
     * activities passed later make no difference.
     */
    private static InterstitialAdHelper instance;

    private int adType = 0;
    /**
     * Always 0 here, so the first ad type from AdConfig is the one used.
     */
    private int requestIndex = 0;
    // 0 = none, 1 = request in progress, 2 = loaded
    private int fsState = 0;
    /**
     * Starts at 0, so the first status check sees the request as long expired and loads.
     */
    private long requestTime;
    /**
     * Stamped by isAdLoaded when it first sees a loaded ad; a new request sets it back to 0.
     */
    private long loadedAt = 0;
    private boolean loading = false;
    /**
     * Stays false here, so a show failure also clears the loading flag.
     */
    private boolean keepCache = false;
    private int resetCount = 0;


    private InterstitialAdHelper(Activity activity) {
        adType = 0;
        requestIndex = 0;
        fsState = 0;
        requestTime = 0;
        loadedAt = 0;
        loading = false;
        keepCache = false;
        requestTime = 0;
        resetCount = 0;
    }

    /**
     * Returns to idle and clears the loading flag without touching the SDK's cached ad.
     */
    private synchronized void cleanUpFsAd2() {
        Log.i("InterstitialAdHelper", "cleanUpFsAd(" + adType + ")");
        fsState = 0;
        loading = false;
    }

    public static InterstitialAdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new InterstitialAdHelper(activity);
        }
        return instance;
    }

    /**
     * Returns whether a request should follow: true only for type 99, after the interstitial
     * callbacks are set; any other type gives false.
     */
    private boolean initFsAd2(Activity activity) {
        Log.i("InterstitialAdHelper", "initFsAd()");

        fsState = 0;

        boolean reqOK = false;
        if (adType == 1) {
            noOp();
        } else if (adType == 99) {
            reqOK = startAppodealInterstitial(activity);
        }

        return reqOK;
    }


    /**
     * The loading flag is set at once, but the type lookup and request run later on the UI thread;
     * if no request starts, loading is cleared again.
     */
    private void loadAd(final Activity activity) {
        Log.i("InterstitialAdHelper", "loadAd");
        loading = true;
        fsState = 0;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestIndex = 0;
                adType = AdConfig.getAdType(activity, requestIndex);

                if (initFsAd2(activity)) {
                    requestFsAd2(activity);
                } else {
                    loading = false;
                }
            }
        });
    }


    private void requestFsAd2(Activity activity) {
        Log.i("InterstitialAdHelper", "requestFsAd(" + adType + ")");

        // checkAdStatus2 uses this to time out a request that has not yet been seen as loaded.
        requestTime = System.currentTimeMillis();
        loadedAt = 0;
        fsState = 1;

        if (adType == 1) {
            noOp();
        } else if (adType == 99) {
            AppodealHelper.cacheInterstitial(activity);
        }
    }


    private void noOp() {}

    private boolean startAppodealInterstitial(final Activity activity) {
        AppodealHelper.initInterstitial(activity);
        return true;
    }

    /**
     * Consumes the loaded state before showing, so a second call does nothing until isAdLoaded
     * sees an ad again; the SDK is asked again because its ad may be gone.
     */
    private void showLoadedAd(Activity activity) {
        Log.i("InterstitialAdHelper", "showFsAd02()");

        if (fsState == 2) {
            fsState = 0;

            if (adType == 1) {
            } else if (adType == 99) {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    /**
     * With fsState 2, an ad first seen loaded 3301 seconds ago triggers a reload; in any other
     * state a request made 61 seconds ago does. Integer division means 60.9 seconds counts as 60
     * and does not reset.
     */
    public void checkAdStatus2(Activity activity) {
        Log.i("InterstitialAdHelper", "checkAdStatus()");

        boolean doReset = false;
        if (fsState == 2) {
            if ((System.currentTimeMillis() - loadedAt)/1000 > 3300) {
                doReset = true;
            }
        } else {
            if ((System.currentTimeMillis() - requestTime)/1000 > 60) {
                doReset = true;
            }
        }

        Log.i("InterstitialAdHelper", "checkAdStatus doReset: " + doReset);
        if (doReset) {
            resetCount = 0;
            cleanUpFsAd2();
            loadAd(activity);
        }
    }

    /**
     * Asks the SDK only for type 99. loadedAt is stamped on the move to 2, not on each poll, so
     * the age check counts from first detection.
     */
    public boolean isAdLoaded() {
        Log.i("InterstitialAdHelper", "isAdLoaded->" + fsState);

        if (adType == 99 && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            if (fsState != 2) {
                loadedAt = System.currentTimeMillis();
            }
            fsState = 2;
            Log.i("InterstitialAdHelper", "Appodeal isAdLoaded " + fsState);
        }

        return fsState == 2;
    }



    /**
     * Any exception while showing sends the state back to idle and clears the loading flag.
     */
    public void showFsAd2(Activity activity)
    {
        Log.i("InterstitialAdHelper", "showFsAd()");
        try {
            showLoadedAd(activity);
        } catch (Exception ex) {
            Log.e("InterstitialAdHelper", "showFsAd Exception");
            ex.printStackTrace();
            fsState = 0;
            if (!keepCache) {
                cleanUpFsAd2();
            }
        }
    }
}
