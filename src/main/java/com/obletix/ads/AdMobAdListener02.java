/*
 * Adapts AdMob banner callbacks to AdDataV3.ZomboBannerAdListener. A load failure becomes
 * bannerAdFailed and a completed load becomes bannerAdShown; the other callbacks only log.
 */
package com.obletix.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdMobAdListener02  extends AdListener {

    private final static String LOG_TAG = "AdMobAdListener";

    private AdDataV3.ZomboBannerAdListener bannerListener;

    public AdMobAdListener02(AdDataV3.ZomboBannerAdListener listener) {
        bannerListener = listener;
    }

    /**
     * Called before the banner view is destroyed, so late callbacks no longer reach the torn-down
     * helper; both forwarding callbacks check for null.
     */
    public void removeListener() {
        bannerListener = null;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.i(LOG_TAG, "onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        if (bannerListener != null) {
            bannerListener.bannerAdFailed();
        }
        Log.i(LOG_TAG, "onAdFailedToLoad errorCode" + loadAdError.toString());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Log.i(LOG_TAG, "onAdOpened");
    }

    @Override
    public void onAdLoaded() {
        // A completed load sets the helper's adLoaded flag, which stops checkForRestart from
        // restarting the chain.
        super.onAdLoaded();
        Log.i(LOG_TAG, "onAdLoaded");
        if (bannerListener != null) {
            bannerListener.bannerAdShown();
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.i(LOG_TAG, "onAdClicked");
    }
    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Log.i(LOG_TAG, "onAdImpression");
    }
}
