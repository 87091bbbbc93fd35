/*
 * Runs the banner in the activity's reklamaLayout. It waits until consent is settled, takes a
 * provider code from AdDataV3 and loads an AdMob or Appodeal banner. On an AdMob load failure it
 * moves to the next backfill provider, with AdMobAdListener02 reporting results back through the
 * listener methods. The activity must forward onResume and onPause, which show or hide the
 * Appodeal banner and restart the chain once every provider has failed.
 */
package com.obletix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obletix.dataprotection.EuDetector;
import com.obletix.help.DpiHelper;
import com.obletix.help.SettingsHelper;
import app.billing.AdsState;
import com.obletix.memesoundboard.R;
import com.obletix.memesoundboard.AppVersion;

import app.ads.AppodealHelper;

public class BannerAdHelper  implements AdDataV3.ZomboBannerAdListener {

    private static final String LOG_TAG = "BannerAdHelper";

    private Activity activity;
    private LinearLayout reklamaLayout;

    private AdView admobAdView;
    private BannerView appodealAddView;
    private AdMobAdListener02 adMobAdListener;

    /**
     * Field initializers, including onLayoutChangeListener and the zeroed backfill state below,
     * run before this body, so the listener exists when setMinHeightListener registers it. If
     * consent is not settled yet, onResume retries the start.
     */
    public BannerAdHelper(Activity activity) {
        this.activity = activity;
        initialized = false;
        isFreeVersion = AppVersion.isFreeVersion(activity);

        reklamaLayout = (LinearLayout) activity.findViewById(R.id.reklamaLayout);

        if (isFreeVersion) {
            setMinHeightListener();
        }

        checkIfAdsReadyToStart(activity);
        if (adsReadyToStart) {
            initBannerAd(true);
        }
    }

    /**
     * adData is 99 for Appodeal, 0 for AdMob and -2 once ads are off. adBackfillLevel grows by one
     * per failed provider until initBannerAd(true) resets it.
     */
    private int adBackfillLevel = 0;
    private int adData = 0;
    /**
     * After initBannerAd, isFreeVersion holds free version AND AdsState.shouldShowAds, and
     * onResume and onPause read that combined value.
     */
    private boolean initialized, isFreeVersion;
    /**
     * Set when a failure finds no next provider; with adLoaded still false, the next onResume
     * clears it and restarts from the default provider.
     */
    private boolean nextBackFillIsNull = false;
    private boolean adLoaded = false;

    /**
     * true restarts at level 0 and asks AdDataV3 again; false keeps the adData that bannerAdFailed
     * just chose. Example: free version with ads allowed gives getAdData 99, so Appodeal starts;
     * otherwise adData is -2 and the layout collapses.
     */
    private void initBannerAd(boolean useDefaultProvider) {
        initialized = true;
        isFreeVersion = AppVersion.isFreeVersion(activity);
        // Ads need both the free version and AdsState.shouldShowAds; otherwise adData becomes -2.
        if (isFreeVersion) {
            isFreeVersion = AdsState.shouldShowAds(activity);
        }

        adLoaded = false;

        if (useDefaultProvider) {
            nextBackFillIsNull = false;
            adBackfillLevel = 0;

            if (isFreeVersion) {
                adData = AdDataV3.getAdData(activity, adBackfillLevel);
            }
            else {
                // ads removed
                adData = -2;
            }
        }

        Log.i(LOG_TAG, "initBannerAd:" + adData);

        switch (adData) {
            case AdDataV3.AdData_appodeal:
                initAppoDealAds();
                break;
            case 0:
                initAdmobAds();
                break;
            case -2:
                // A zero minimum height removes the banner space. checkRemoveAd resets
                // lastMinHeight, and cleanUpBannerAd detaches the layout listener first, so the
                // listener cannot raise it again.
                reklamaLayout.setMinimumHeight(0);
                View adDividerView  = (View) activity.findViewById(R.id.reklamaDivider);
                if (adDividerView != null) {
                    adDividerView.setVisibility(View.GONE);
                }
                break;
            default:
        }

    }

    private void checkForRestart() {
        Log.i(LOG_TAG, "checkForRestart nextBackFillIsNull " + nextBackFillIsNull);
        Log.i(LOG_TAG, "checkForRestart adLoaded " + adLoaded);
        if (nextBackFillIsNull && !adLoaded) {
            nextBackFillIsNull = false;
            cleanUpBannerAd();
            initBannerAd(true);
        }
    }

    private void initAppoDealAds() {
        Log.i(LOG_TAG, "initAppoDealAds()");

        AppodealHelper.initBanner(activity);
    }

    /**
     * Runs on every onResume while Appodeal is the provider, replacing the layout's children with
     * the SDK banner view before showing it.
     */
    private void showAppodealBanner() {
        appodealAddView = Appodeal.getBannerView(activity);

        reklamaLayout.removeAllViews();
        reklamaLayout.addView(appodealAddView);

        Appodeal.show(activity, Appodeal.BANNER_VIEW);
    }

    private void initAdmobAds() {
        Log.i(LOG_TAG, "initAdmobAds()");
        AdDataV3.admobInit(activity);

        admobAdView = new AdView(activity);
        admobAdView.setAdSize(AdSize.BANNER);
        admobAdView.setAdUnitId(AdDataV3.getAdmobBannerID(activity));
        reklamaLayout.addView(admobAdView);

        // Without EuDetector consent the request carries npa=1, which AdMob treats as a request
        // for non-personalized ads.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest;
        if (EuDetector.hasConsent(activity)) {
            adRequest = builder.build();
            Log.i(LOG_TAG, "admob normal build");
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = builder
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            Log.i(LOG_TAG, "admob npa build");
        }

        adMobAdListener = new AdMobAdListener02(this);

        admobAdView.setAdListener(adMobAdListener);
        admobAdView.loadAd(adRequest);
    }

    @Override
    public void bannerAdFailed() {
        Log.i(LOG_TAG, "bannerAdFailed()");
        // The switch touches views, so it runs on the UI thread. Example: AdMob (0) fails, the
        // level becomes 1 and getAdData returns 99, which differs, so AdMob is torn down and
        // Appodeal starts without resetting the level. A repeated code changes nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adBackfillLevel +=1;

                int nextBackFill = AdDataV3.getAdData(activity, adBackfillLevel);
                Log.i(LOG_TAG, "nextBackFill:" + nextBackFill);
                if (nextBackFill < 0) {
                    //out of providers
                    nextBackFillIsNull = true;
                }
                else {
                    if (nextBackFill != adData) {
                        adData = nextBackFill;
                        cleanUpBannerAd();
                        initBannerAd(false);
                    }
                }
            }
        });
    }

    @Override
    public void bannerAdShown() {
        Log.i(LOG_TAG, "bannerAdShown()");
        adLoaded = true;
    }

    /**
     * The listener is detached before destroy so no callback reaches this helper afterwards. Each
     * step has its own try, so a failure still lets views be removed and the layout listener
     * detached, which also ends min-height tracking.
     */
    public void cleanUpBannerAd() {
        Log.i(LOG_TAG, "cleanUpBannerAd()");

        try {
            if (admobAdView != null) {
                if (adMobAdListener != null) {
                    adMobAdListener.removeListener();
                    adMobAdListener = null;
                }

                admobAdView.setAdListener(null);

                admobAdView.destroy();
                admobAdView = null;
            }

            if (appodealAddView != null) {
                appodealAddView = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            reklamaLayout.removeAllViews();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (reklamaLayout != null) {
                reklamaLayout.removeOnLayoutChangeListener(onLayoutChangeListener);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void onResume() {
        Log.i(LOG_TAG, "onResume()");

        // Consent is checked again on each resume because the constructor may have run before the
        // user answered; the first resume that finds it ready initializes the banner.
        checkIfAdsReadyToStart(activity);
        if (adsReadyToStart) {
            if (!initialized) {
                initBannerAd(true);
            }

            if (isFreeVersion) {
                if (adData == AdDataV3.AdData_appodeal) {
                    showAppodealBanner();
                }
            }

            checkForRestart();
        }
    }

    public void onPause() {
        Log.i(LOG_TAG, "onPause()");

        if (adsReadyToStart) {
            if (isFreeVersion) {
                if (adData == AdDataV3.AdData_appodeal) {
                    Appodeal.hide(activity, Appodeal.BANNER);
                }
            }
        }

    }

    /**
     * Order matters: hide, tear down, forget the tallest height, then initBannerAd(true), which
     * now computes -2 and collapses the layout.
     */
    public void checkRemoveAd() {
        if (!AdsState.shouldShowAds(activity)) {
            if (adData == AdDataV3.AdData_appodeal) {
                Appodeal.hide(activity, Appodeal.BANNER);
            }
            cleanUpBannerAd();
            lastMinHeight = 0;
            initBannerAd(true);
        }
    }

    /**
     * Static, so the tallest height seen carries into later helper instances, whose first
     * checkMinHeightSetting applies it; only checkRemoveAd lowers it.
     */
    private static int lastMinHeight = 0;
    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int measuredHeight = v.getHeight();

            if (measuredHeight > lastMinHeight) {
                lastMinHeight = measuredHeight;
            }

            checkMinHeightSetting();
        }
    };

    private void setMinHeightListener() {
        checkMinHeightSetting();
        reklamaLayout.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * Only raises the minimum height, up to DpiHelper.dpToPx(activity, 100). Example: if that
     * returns 300 and the layout once measured 400, the minimum becomes 300; if it measured 150,
     * it becomes 150.
     */
    private void checkMinHeightSetting() {
        int minHeightSetting = reklamaLayout.getMinimumHeight();
        if (minHeightSetting < lastMinHeight) {
            int maxHeight = DpiHelper.dpToPx(activity, 100);
            int newMinHeight = lastMinHeight;
            if (newMinHeight > maxHeight) {
                newMinHeight = maxHeight;
            }
            reklamaLayout.setMinimumHeight(newMinHeight);
        }
    }

    private boolean adsReadyToStart = false;
    /**
     * Once true, the flag stays true. Consent from EuDetector or any non-zero
     * SettingsHelper.getDataConsent value sets it; zero keeps ads waiting.
     */
    private void checkIfAdsReadyToStart(Context context) {
        if (!adsReadyToStart) {
            if (EuDetector.hasConsent(context)) {
                adsReadyToStart = true;
            }
            else {
                if (SettingsHelper.getDataConsent(context) == 0) {
                    adsReadyToStart = false;
                }
                else {
                    adsReadyToStart = true;
                }
            }
        }
    }
}
