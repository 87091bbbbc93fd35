/*
 * Manages the banner slot inside one activity's bannerAdContainer. The constructor checks whether
 * banners are enabled, attaches a layout listener that raises the container's minimum height
 * toward the tallest banner seen (capped at 100 dp), and runs initBannerAd, which picks the ad
 * type: 99 hands off to AppodealHelper, and -2 collapses the slot. onPause2 hides the Appodeal
 * banner and onResume2 puts a fresh banner view in the container and shows it. reset tears the
 * banner down and collapses the slot once AdsState says ads should no longer show.
 */
package app.ads;

import com.obletix.memesoundboard.R;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;

import app.billing.AdsState;
import app.sound.DisplayUtils;
import app.ui.DeviceUtils;

public class BannerAdHelper {

    /**
     * Static, so the tallest height carries over to helpers made for later activities; reset sets
     * it back to zero.
     */
    private static int maxBannerHeight;

    private Activity activity;
    private boolean started;
    private boolean initialized;
    private int loadState = 0;
    private boolean bannerEnabled;
    private LinearLayout container;
    /**
     * 0 until initBannerAd runs, then the AdConfig value (99 selects Appodeal) or -2 when banners
     * are off; type 1 leads to no action.
     */
    private int adType = 0;
    private boolean nextBackFillIsNull = false;
    private boolean adLoaded = false;
    private BannerView bannerView;

    public BannerAdHelper(Activity activity) {
        this.activity = activity;
        this.started = false;
        initialized = false;
        // Checked here only to decide on the layout listener; initBannerAd checks again and also
        // consults AdsState.
        bannerEnabled = DeviceUtils.checkEnabled(activity);

        container = (LinearLayout)activity.findViewById(R.id.bannerAdContainer);

        if (bannerEnabled) {
            attachLayoutListener();
        }

        // markStarted always sets started, so the banner is initialized during construction.
        markStarted(activity);

        if (started) {
            initBannerAd(true);
        }
    }


    /**
     * Rebuilds the banner only when nextBackFillIsNull is set and no ad has loaded; the flag is
     * cleared first so one setting causes one rebuild.
     */
    private void checkForRestart() {
        Log.i("BannerAdHelper", "checkForRestart nextBackFillIsNull " + nextBackFillIsNull);
        Log.i("BannerAdHelper", "checkForRestart adLoaded " + adLoaded);
        if (nextBackFillIsNull && !adLoaded) {
            nextBackFillIsNull = false;
            cleanUpBannerAd2();
            initBannerAd(true);
        }
    }


    /**
     * Records the tallest container height seen by any helper, then adjusts the minimum height to
     * match.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int height = v.getHeight();
            if (height > BannerAdHelper.maxBannerHeight) {
                BannerAdHelper.maxBannerHeight = height;
            }
            adjustMinHeight();
        }
    };

    /**
     * Acts only when the tallest height exceeds the current minimum, and caps it at 100 dp: if 100
     * dp is 300 px, a tallest height of 150 px sets 150, while 400 px sets 300.
     */
    private void adjustMinHeight() {
        int minHeight = container.getMinimumHeight();
        int newMax = BannerAdHelper.maxBannerHeight;
        if (minHeight < newMax) {
            int stdMax = DisplayUtils.dpToPx(activity, 100);
            if (newMax <= stdMax) {
                minHeight = BannerAdHelper.maxBannerHeight;
            } else {
                minHeight = stdMax;
            }

            container.setMinimumHeight(minHeight);
        }
    }

    private void initAppoDealAds2() {
        Log.i("BannerAdHelper", "initAppoDealAds()");
        AppodealHelper.initBanner(activity);
    }


    /**
     * fullReset re-reads the ad type and clears the restart state; without it the previous adType
     * is reused. Banners count as enabled only if both the device check and AdsState allow them.
     */
    private void initBannerAd(boolean fullReset) {
        initialized = true;
        bannerEnabled = DeviceUtils.checkEnabled(activity);
        if (bannerEnabled) {
            bannerEnabled = AdsState.shouldShowAds(activity);
        }

        adLoaded = false;
        if (fullReset) {
            nextBackFillIsNull = false;
            loadState = 0;

            if (bannerEnabled) {
                adType = AdConfig.getRequiredSetting(activity, 0);
            } else {
                // -2 marks the slot as disabled, which the branch below collapses.
                adType = -2;
            }
        }
        Log.i("BannerAdHelper", "initBannerAd:" + adType);

        if (adType == 1) {
            noOp();
        } else if (adType == 99) {
            initAppoDealAds2();
        } else if (adType == -2) {
            // Drops the reserved height and hides the optional spacer view so no empty gap
            // remains.
            container.setMinimumHeight(0);
            View spacer = (View)activity.findViewById(R.id.bannerAdSpacing);
            if (spacer != null) {
                spacer.setVisibility(View.GONE);
            }
        }
    }

    private void noOp() {

    }

    private void attachLayoutListener() {
        adjustMinHeight();
        container.addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Fetches the SDK's banner view and makes it the container's only child before showing it.
     */
    private void showBannerView() {
        bannerView = Appodeal.getBannerView(activity);
        container.removeAllViews();
        container.addView(bannerView);
        Appodeal.show(activity, Appodeal.BANNER_VIEW);
    }

    /**
     * Acts only once ads should not show: hides an Appodeal banner, removes views and the layout
     * listener, clears the shared tallest height, then reinitializes, which with ads off sets
     * adType to -2 and collapses the slot.
     */
    public void reset() {
        if (!AdsState.shouldShowAds(activity)) {
            if (adType != 1) {
                if (adType == 99) {
                    Appodeal.hide(activity, Appodeal.BANNER);
                }
            }

            cleanUpBannerAd2();
            maxBannerHeight = 0;
            initBannerAd(true);
        }
    }

    public void cleanUpBannerAd2() {
        Log.i("BannerAdHelper", "cleanUpBannerAd()");

        // Each step has its own try, so a failure removing views does not stop the listener from
        // being removed.
        try {
            container.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (container != null ) {
                container.removeOnLayoutChangeListener(layoutListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only an enabled Appodeal banner needs hiding; other types are left as they are.
     */
    public void onPause2() {
        Log.i("BannerAdHelper", "onPause()");
        if (started) {
            if (bannerEnabled) {
                if (adType != 1) {
                    if (adType == 99) {
                        Appodeal.hide(activity, Appodeal.BANNER);
                    }
                }
            }

        }
    }

    /**
     * Initializes late if construction did not, puts the Appodeal banner view back in the
     * container on every resume, then checks for a pending rebuild.
     */
    public void onResume2() {
        Log.i("BannerAdHelper", "onResume()");
        markStarted(activity);
        if (started) {
            if (!initialized) {
                initBannerAd(true);
            }

            if (bannerEnabled) {
                if (adType != 1) {
                    if (adType == 99) {
                        showBannerView();
                    }
                }
            }

            checkForRestart();
        }
    }

    /**
     * Sets started unconditionally; the context argument is not used.
     */
    private void markStarted(Context context) {
        started = true;
    }
}
