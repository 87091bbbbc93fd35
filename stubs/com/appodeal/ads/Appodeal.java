// Stand-in for the Appodeal ads SDK entry point (com.appodeal.ads.Appodeal). There is no ad
// network here: initialization finishes without errors, no ad ever loads, each load request ends
// in the format's "failed to load" callback on the main thread, and show() shows nothing.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.appodeal.ads.initializing.ApdInitializationCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class Appodeal {

    // Ad types; callers combine them as bit flags.
    public static final int NONE = 0;
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 2;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 8;

    private static final String TAG = "Appodeal";

    private static int autoCacheOff = NONE;
    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static WeakReference<BannerView> bannerView = new WeakReference<BannerView>(null);

    private Appodeal() {
    }

    public static String getVersion() {
        return "0.0-standin";
    }

    /**
     * Completes at once with no errors. The auto-cached types among adTypes start a load, which
     * fails.
     */
    public static void initialize(Context context, String appKey, int adTypes,
                                  final ApdInitializationCallback callback) {
        Log.i(TAG, "initialize " + adTypes);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitializationFinished(new ArrayList<Object>());
                }
            });
        }
        failToLoad(adTypes & ~autoCacheOff);
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        if (autoCache) {
            autoCacheOff &= ~adTypes;
        } else {
            autoCacheOff |= adTypes;
        }
    }

    public static void cache(Activity activity, int adTypes) {
        Log.i(TAG, "cache " + adTypes);
        failToLoad(adTypes);
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public static boolean show(Activity activity, int adTypes) {
        Log.i(TAG, "show " + adTypes + ": no ad loaded");
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        BannerView view = bannerView.get();
        if ((adTypes & (BANNER | BANNER_VIEW)) != 0 && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * An empty view for the caller's layout. It stays gone since no banner loads into it.
     */
    public static BannerView getBannerView(Context context) {
        BannerView view = new BannerView(context);
        bannerView = new WeakReference<BannerView>(view);
        return view;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    /**
     * Posted, so callbacks set right after the request still hear of the failure.
     */
    private static void failToLoad(final int adTypes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ((adTypes & (BANNER | BANNER_VIEW)) != 0 && bannerCallbacks != null) {
                    bannerCallbacks.onBannerFailedToLoad();
                }
                if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialFailedToLoad();
                }
                if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
                }
            }
        });
    }
}
