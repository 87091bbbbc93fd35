package com.obletix.ads;

import android.app.Activity;
import android.os.Bundle;

import app.ads.InterstitialAdHelper;
import app.ads.InterstitialAdLauncher;

/**
 * A screen without content that shows the loaded interstitial over the app and closes. It acts
 * only when started through InterstitialAdLauncher, which sets launchPending first.
 */
public class InterstitialLaunchActivity extends Activity {

    public static boolean launchPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (launchPending) {
            launchPending = false;
            InterstitialAdHelper.getInstance(this).showFsAd2(this);
            InterstitialAdLauncher.interstitialShowing = false;
        }
        finish();
    }
}
