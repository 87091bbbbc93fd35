/*
 * Keeps one full-screen ad ready through a process-wide singleton, with adLoaded as the shared
 * state: 0 none, 1 requested, 2 ready. checkAdStatus decides when to reload. loadAd picks the
 * provider, initFsAd prepares its SDK and requestFsAd asks for an ad. Results come back through
 * fsAdLoaded and fsAdFailed, which walks the backfill chain, and showAd shows and consumes the
 * ready ad.
 */
package com.obletix.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obletix.dataprotection.EuDetector;

import app.ads.AppodealHelper;

public class InterstitialAdHelper {


    private final static String LOG_TAG = "InterstitialAdHelper";
    /**
     * getAdHelper keeps the Activity from the first call and ignores later ones until destroy
     * clears the instance.
     */
    private static InterstitialAdHelper adHelper = null;

    private Activity activity = null;

    /**
     * fsAdData is 1 for AdMob or 99 for Appodeal. failCount counts failures since the last
     * checkAdStatus reset and limits chain restarts to maxFail.
     */
    private int fsAdData = 0;
    private int fsAdBackfillLevel = 0;
    private int adLoaded = 0;
    private int failCount = 0;
    private long adRequestAtTime = 0; //System.currentTimeMillis()
    private long adLoeadAtTime = 0; //System.currentTimeMillis()
    private static final int maxFail = 10;
    private InterstitialAd adMobInterstitialAd = null;

    private boolean isDestroyed = false;
    private boolean isLoading = false;



    private InterstitialAdHelper(Activity act) {
        activity = act;
        isDestroyed = false;
        adRequestAtTime = 0;
        failCount = 0;
    }

    public static InterstitialAdHelper getAdHelper(Activity act) {
        if (adHelper == null) {
            adHelper = new InterstitialAdHelper(act);
        }
        return adHelper;
    }

    /**
     * Marking the instance destroyed makes the exception handlers in showAd and requestFsAdDelayed
     * skip cleanup; the next getAdHelper builds a fresh instance.
     */
    public static void destroy() {
        if (adHelper != null) {
            adHelper.isDestroyed = true;
            try {
                adHelper.cleanUpFsAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adHelper = null;
        }
    }

    /**
     * Always restarts at backfill level 0, with provider choice and SDK calls on the UI thread; if
     * initFsAd rejects the code, loading stops.
     */
    private void loadAd() {
        Log.i(LOG_TAG, "loadAd");
        isLoading = true;
        adLoaded = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fsAdBackfillLevel = 0;
                fsAdData = AdDataV3.getFSAdData(activity, fsAdBackfillLevel);

                if (initFsAd()) {
                    requestFsAd();
                } else {
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Compares whole seconds. Example: adRequestAtTime still 0 gives a huge diff, so the first
     * call loads. An ad loaded at T and checked at T + 3,400,000 ms gives 3400 > 3300 and is
     * replaced, and a request unanswered for over 60 s is redone. Resets also clear failCount.
     */
    public void checkAdStatus() {
        Log.i(LOG_TAG, "checkAdStatus()");
        long maxAdTime = AdDataV3.fsAdsExpire;
        boolean doReset = true;

        if (adLoaded == 2) {
            maxAdTime = AdDataV3.fsAdsExpire;
            long secondsNow = System.currentTimeMillis();
            long diff = (secondsNow - adLoeadAtTime)/1000;

            if (diff <= maxAdTime) {
                doReset = false;
            }
        }
        else {
            maxAdTime = AdDataV3.fsAdsTimeOut; //60 seconds
            long secondsNow = System.currentTimeMillis();
            long diff = (secondsNow - adRequestAtTime) / 1000;
            if (diff <= maxAdTime) {
                doReset = false;
            }
        }

        Log.i(LOG_TAG, "checkAdStatus doReset: " + doReset);

        if (doReset) {
            failCount = 0;
            cleanUpFsAd();
            loadAd();
        }
    }

    public void showAd() {
        Log.i(LOG_TAG, "showFsAd()");

        try {
            showFsAd02();
        } catch (Exception e) {
            Log.e(LOG_TAG, "showFsAd Exception");
            e.printStackTrace();
            adLoaded = 0;
            if (!isDestroyed) {
                cleanUpFsAd();
            }
        }
    }

    /**
     * adLoaded drops to 0 before showing, so the same ad is not shown twice. Appodeal is shown
     * only if its SDK still reports a loaded interstitial.
     */
    private void showFsAd02() {
        Log.i(LOG_TAG, "showFsAd02()");
        if (adLoaded == 2) {
            adLoaded = 0;
            if (fsAdData == 1) {
                if (adMobInterstitialAd != null) {
                    adMobInterstitialAd.show(activity);
                }
            } else if (fsAdData == AdDataV3.AdData_appodeal) {
                if ((Appodeal.isLoaded(Appodeal.INTERSTITIAL))) {
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    /**
     * Any code other than 1 or 99 returns false, which callers treat as the end of loading.
     */
    private boolean initFsAd() {
        Log.i(LOG_TAG, "initFsAd()");
        boolean initOk = false;
        adLoaded = 0;
        if (fsAdData == 1) {
            initOk = initAdmobFSAds();
        } else if (fsAdData == AdDataV3.AdData_appodeal) {
            initOk = initAppoDealFSAds();
        }
        return initOk;
    }

    private boolean initAppoDealFSAds() {
        AppodealHelper.initInterstitial(activity);
        return true;
    }

    private boolean initAdmobFSAds() {
        Log.i(LOG_TAG, "initAdmobFSAds()");
        AdDataV3.admobInit(activity);
        return true;
    }

    /**
     * Waits on a plain thread, then requests on the UI thread. If the request throws, state is
     * cleaned up and the provider re-initialized, unless destroy ran first.
     */
    private void requestFsAdDelayed(final int delay) {
        Log.i("MainActivity", "requestFsAdDelayed()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestFsAd();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "requestFsAd Exception");
                                e.printStackTrace();
                                adLoaded = 0;
                                if (!isDestroyed) {
                                    cleanUpFsAd();
                                    initFsAd();
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    private void requestFsAd() {
        Log.i(LOG_TAG, "requestFsAd(" + fsAdData + ")");
        // checkAdStatus measures its 60-second request timeout from this stamp.
        adRequestAtTime = System.currentTimeMillis();
        adLoeadAtTime = 0;
        adLoaded = 1;

        if (fsAdData == 1) {
            final AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request;
            if (EuDetector.hasConsent(activity)) {
                request = builder.build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                request = builder
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }

            InterstitialAd.load(activity,
                    AdDataV3.getAdmobIntestitialID(activity),
                    request,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // adMobInterstitialAd stays null until an ad is loaded
                            adMobInterstitialAd = interstitialAd;
                            Log.i(LOG_TAG, "onAdLoaded");
                            fsAdLoaded(1);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(LOG_TAG, loadAdError.getMessage());
                            adMobInterstitialAd = null;
                            fsAdFailed(1);
                        }
                    });

        }
         else if (fsAdData == AdDataV3.AdData_appodeal) {

            // Nothing here reports Appodeal's result; isAdLoaded sets adLoaded to 2 when the SDK
            // says an interstitial is loaded.
            AppodealHelper.cacheInterstitial(activity);
        }
    }

    /**
     * Failures from a provider other than the current one are ignored. Otherwise the next level is
     * asked for: a different code switches provider after 500 ms, the same code stops loading, and
     * a negative code restarts the chain while failCount is at most 10.
     */
    public void fsAdFailed(int adFailProvider) {
        Log.i(LOG_TAG, "fsAdFailed(" + adFailProvider + ")");
        adLoaded = 0;
        failCount++;
        if (adFailProvider == fsAdData) {
            fsAdBackfillLevel += 1;
            int nextFsBackFill = AdDataV3.getFSAdData(activity, fsAdBackfillLevel);
            Log.i(LOG_TAG, "nextFsBackFill:" + nextFsBackFill);
            if (nextFsBackFill >= 0) {
                if (nextFsBackFill != fsAdData) {
                    cleanUpFsAd();
                    fsAdData = nextFsBackFill;
                    if (initFsAd()) {
                        requestFsAdDelayed(500);
                    } else {
                        isLoading = false;
                    }
                } else {
                    isLoading = false;
                }
            } else {
                //out of providers. start over
                if (failCount <= maxFail) {
                    cleanUpFsAd();
                    loadAd();
                } else {
                    isLoading = false;
                }
            }
        }
        else {
            Log.i(LOG_TAG, "fsAdFailed->wrong provider/listener");
            isLoading = false;
        }
    }

    private void cleanUpFsAd() {
        Log.i(LOG_TAG, "cleanUpFsAd(" + fsAdData + ")");
        adLoaded = 0;

        try {
            // Only the AdMob reference is dropped; nothing here clears Appodeal state.
            if (fsAdData == 1) {
                if (adMobInterstitialAd != null) {
                    adMobInterstitialAd = null;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        isLoading = false;
    }

    private void fsAdLoaded(int adLoadedProvider) {
        Log.i(LOG_TAG, "fsAdLoaded() fsAdData: " + fsAdData);
        adLoaded = 2;
        isLoading = false;
        adLoeadAtTime = System.currentTimeMillis();
    }

    public boolean isAdLoaded() {
        Log.i(LOG_TAG, "isAdLoaded->" + adLoaded);

        // The load time is stamped only on the first move to 2, so expiry counts from when the
        // Appodeal ad was first seen ready.
        if (fsAdData == AdDataV3.AdData_appodeal) {
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                if (adLoaded != 2) {
                    adLoeadAtTime = System.currentTimeMillis();
                }
                adLoaded = 2;
                Log.i(LOG_TAG, "Appodeal isAdLoaded " + adLoaded);
             }
        }

        if (adLoaded == 2) {
            return true;
        }
        else {
            return false;
        }
    }


}
