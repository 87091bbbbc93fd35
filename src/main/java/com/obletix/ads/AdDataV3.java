/*
 * Holds the ad settings the banner and interstitial helpers share: fixed ad-unit and key strings,
 * provider codes, reload timings, and a one-time AdMob SDK start-up. The helpers ask getAdData or
 * getFSAdData which provider to use at a given backfill level, and call admobInit before any AdMob
 * request.
 */
package com.obletix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

public class AdDataV3 {
    public static interface ZomboBannerAdListener {
        public void bannerAdFailed();
        public void bannerAdShown();
    }

    public static interface ZomboInterstitailAdListener {
        public void interstitialAdFailed();
        public void interstitialAdLoaded();
    }

    public final static String AdMobFS_adUnit_ZMS = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

    private final static String AdMob_appId_ZSM = "YOUR_ADMOB_APP_ID";
    private final static String AdMob_bannerId_ZSM = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    private final static String Appodeal_app_key_ZSM = "YOUR_APPODEAL_APP_KEY";


    /**
     * The context argument is not read; every caller gets the same constant.
     */
    public static String getAdmobIntestitialID(Context context) {
    return AdMobFS_adUnit_ZMS;
}

    public static String getAdmobBannerID(Context context) {
    return AdMob_bannerId_ZSM;
}

    public static String getAppodealAppKey(Context context) {
        return Appodeal_app_key_ZSM;

    }

    /**
     * Both arguments are ignored, so every backfill level maps to 99. A caller that raises the
     * level after a failure gets 99 again.
     */
    public static int getAdData(Activity activity, int backFillLevel) {
        return AdData_appodeal;
    }


    /**
     * Provider code for Appodeal. The banner helper uses 0 for AdMob and the interstitial helper
     * uses 1; a negative code means no provider is left.
     */
    public final static int AdData_appodeal = 99;; //99


    public static int getFSAdData(Context context, int backFillLevel) {
        return AdData_appodeal;
    }


    public final static long fsAdsEditInterval = 15 * 60 * 1000;
    /**
     * fsAdsExpire (55 * 60 = 3300) and fsAdsTimeOut (60) are in seconds, because checkAdStatus
     * divides its millisecond differences by 1000 before comparing.
     */
    public final static long fsAdsExpire = 55 * 60;
    public final static long fsAdsTimeOut = 60;


    private static boolean isAdmobInitiated = false;
    private static boolean testAdmob = false;
    /**
     * The flag is set before MobileAds.initialize is called and is static, so start-up runs once
     * per process no matter which helper calls first.
     */
    public static void admobInit(Context context) {
        Log.i("admobInit", "isAdmobInitiated: " + isAdmobInitiated);
        if (!isAdmobInitiated) {
            isAdmobInitiated = true;

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.i("admobInit", "onInitializationComplete");
                }
            });

            // Test devices are registered only while testAdmob is true, and nothing here changes
            // it.
            if (testAdmob) {
                List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }
        }
    }


    public final static long rewardedWaitForAdToLoad = 15 * 1000;
    public final static long interstitialWaitForAdToLoad = 10 * 1000;

}
