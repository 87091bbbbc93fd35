/*
 * Wraps the Appodeal SDK's one-time setup behind static methods. initAppodeal calls the SDK
 * initialize once while the class stays loaded, after turning off auto-caching for interstitials
 * and rewarded video so those load only when cache is called. The banner, interstitial and
 * rewarded init methods each call it first, then register their callbacks on the first call only,
 * each guarded by its own static flag. Only the rewarded callbacks do more than log: a finished
 * rewarded video is passed to the RewardListener stored by setRewardListener.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;

import java.util.List;

public abstract class AppodealHelper {
    /**
     * Set as soon as setup starts, not when onInitializationFinished fires, so later calls skip
     * setup at once.
     */
    private static boolean initialized;
    /**
     * Each of these flags keeps a repeated init call from registering a fresh callback object over
     * the existing one.
     */
    private static boolean bannerInitialized;
    private static boolean fsInitialized;
    private static boolean rewardedInitialized;

    /**
     * Receives finished rewarded videos; while null, those events are only logged.
     */
    private static RewardListener rewardListener;

    /**
     * Initializes the SDK if needed, then sets banner callbacks on the first call only; every
     * callback just logs.
     */
    public static void initBanner(final Activity activity) {
        Log.i("AppodealHelper", "appodealBannerInit " + bannerInitialized);
        initAppodeal(activity);
        if (!bannerInitialized) {
            bannerInitialized = true;
            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override
                public void onBannerLoaded(int i, boolean b) {
                    Log.d("Appodeal", "onBannerLoaded");
                }

                @Override
                public void onBannerFailedToLoad() {
                    Log.d("Appodeal", "onBannerFailedToLoad");
                }

                @Override
                public void onBannerShown() {
                    Log.d("Appodeal", "onBannerShown");
                }

                @Override
                public void onBannerShowFailed() {
                    Log.d("Appodeal", "onBannerShowFailed");
                }

                @Override
                public void onBannerClicked() {
                    Log.d("Appodeal", "onBannerClicked");
                }

                @Override
                public void onBannerExpired() {
                    Log.d("Appodeal", "onBannerExpired");
                }
            });
        }
    }

    /**
     * Same pattern as initBanner for interstitial callbacks; it requests no ad itself, which is
     * what cacheInterstitial adds.
     */
    public static void initInterstitial(final Activity activity) {
        Log.i("AppodealHelper", "appodealFsInit " + fsInitialized);
        initAppodeal(activity);
        if (!fsInitialized) {
            fsInitialized = true;
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean b) {
                    Log.d("Appodeal", "onInterstitialLoaded");
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    Log.d("Appodeal", "onInterstitialFailedToLoad");
                }

                @Override
                public void onInterstitialShown() {
                    Log.d("Appodeal", "onInterstitialShown");
                }

                @Override
                public void onInterstitialShowFailed() {
                    Log.d("Appodeal", "onInterstitialShowFailed");
                }

                @Override
                public void onInterstitialClicked() {
                    Log.d("Appodeal", "onInterstitialClicked");
                }

                @Override
                public void onInterstitialClosed() {
                    Log.d("Appodeal", "onInterstitialClosed");
                }

                @Override
                public void onInterstitialExpired() {
                    Log.d("Appodeal", "onInterstitialExpired");
                }
            });
        }
    }

    /**
     * With interstitial auto-caching turned off in initAppodeal, this explicit cache call is what
     * starts a load; setup runs first so the callbacks are in place.
     */
    public static void cacheInterstitial(Activity activity) {
        initInterstitial(activity);
        Appodeal.cache(activity, Appodeal.INTERSTITIAL);
    }

    /**
     * Runs setup only on the first call; the key comes from AdConfig and the three ad types are
     * combined into one bit mask.
     */
    public static void initAppodeal(Activity activity) {
        Log.i("AppodealHelper", "appodealInit " + initialized);
        if (!initialized) {
            initialized = true;
            String appKey = AdConfig.getAppKey(activity);
            // Set before initialize; banners keep the SDK's default caching.
            Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);

            Appodeal.initialize(activity, appKey, Appodeal.BANNER | Appodeal.INTERSTITIAL
                    | Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
                @Override
                public void onInitializationFinished(List list) {
                    Log.i("AppodealHelper", "onInitializationFinished ");
                }
            });
        }
    }

    /**
     * RewardedVideoAdHelper implements this and registers itself when it is constructed.
     */
    public interface RewardListener {
        void onRewardFinished();
    }

    /**
     * Unlike the other init methods, this also requests a rewarded video on every call, because
     * auto-caching is off for that type.
     */
    public static void initRewarded(Activity activity) {
        Log.i("AppodealHelper", "appodealRewardedInit " + rewardedInitialized);
        initAppodeal(activity);
        if (!rewardedInitialized) {
            rewardedInitialized = true;
            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoLoaded(boolean b) {
                    Log.d("Appodeal", "onRewardedVideoLoaded");
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                    Log.d("Appodeal", "onRewardedVideoFailedToLoad");
                }

                @Override
                public void onRewardedVideoShown() {
                    Log.d("Appodeal", "onRewardedVideoShown");
                }

                @Override
                public void onRewardedVideoShowFailed() {
                    Log.d("Appodeal", "onRewardedVideoShowFailed");
                }

                @Override
                public void onRewardedVideoFinished(double v, String s) {
                    Log.d("Appodeal", "onRewardedVideoFinished");
                    // The static field is read when the event fires, so a listener set after
                    // registration still receives it.
                    if (rewardListener != null) {
                        rewardListener.onRewardFinished();
                    }
                }

                @Override
                public void onRewardedVideoClosed(boolean b) {
                    Log.d("Appodeal", "onRewardedVideoClosed");
                }

                @Override
                public void onRewardedVideoExpired() {
                    Log.d("Appodeal", "onRewardedVideoExpired");
                }

                @Override
                public void onRewardedVideoClicked() {
                    Log.d("Appodeal", "onRewardedVideoClicked");
                }
            });
        }
        // Outside the guard, so every call requests another rewarded video.
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public static void setRewardListener(RewardListener listener) {
        AppodealHelper.rewardListener = listener;
    }
}
