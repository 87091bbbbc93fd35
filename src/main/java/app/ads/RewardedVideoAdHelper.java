/*
 * Holds one process-wide rewarded-video helper built on AppodealHelper. Its constructor registers
 * a RewardListener, so a finished video reaches onRewardFinished, which stamps the cooldown time
 * and, while the state is widget, grants the reward and marks the widget added. The state must be
 * widget before the video finishes for the grant to happen. initRewardedAd starts a load,
 * isCooldownOver compares the last reward time with a remote-config interval, and showFsAd3 shows
 * only an ad the SDK reports loaded.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appodeal.ads.Appodeal;

import app.firebase.RemoteConfigHelper;
import app.sound.WidgetHelper;

public class RewardedVideoAdHelper {

    public enum State {none, widget;}

    /**
     * Created on the first getInstance; only that first activity's application context is kept.
     */
    private static RewardedVideoAdHelper instance;

    private State state;
    private AppodealHelper.RewardListener rewardListener = null;
    private boolean rewardGranted = false;
    private boolean started = false;
    private long lastRewardTime = 0;


    private RewardedVideoAdHelper(final Activity activity) {
        state = State.none;
        rewardGranted = false;
        started = false;
        final Context appContext = activity.getApplicationContext();

        // rewardListener is still null in a new instance, so this always registers; the callback
        // holds the application context, not the activity.
        if (rewardListener == null) {
            rewardListener = new AppodealHelper.RewardListener() {
                @Override
                public void onRewardFinished() {
                    Log.i("RewardedVideoAdHelper", "onRewardedVideoFinished()");
                    RewardedVideoAdHelper.this.onRewardFinished(appContext);
                }
            };

            AppodealHelper.setRewardListener(rewardListener);
        }
    }

    public static RewardedVideoAdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new RewardedVideoAdHelper(activity);
        }
        return instance;
    }


    private void showLoadedAd(Activity activity) {
        Log.i("RewardedVideoAdHelper", "showFsAd02()");

        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        }
    }

    public boolean initRewardedAd(final Activity activity) {
        Log.i("RewardedVideoAdHelper", "initFsAd()");
        return startRewardedLoad(activity);
    }

    public boolean isAdLoaded() {
        boolean isLoaded = Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        Log.i("RewardedVideoAdHelper", "isAdLoaded->" + isLoaded);
        return isLoaded;
    }

    /**
     * With a 5-minute interval, this is true once more than 300000 ms have passed; lastRewardTime
     * starts at 0, so it is true before any reward.
     */
    public boolean isCooldownOver(Activity activity) {
        long timeIntervalMillis = RemoteConfigHelper.getRewardedAdInterval(activity) * 60L * 1000L;
        long timePassed = System.currentTimeMillis() - lastRewardTime;
        boolean cooledDown = timePassed > timeIntervalMillis;
        return cooledDown;
    }


    public void showFsAd3(Activity activity) {
        Log.i("RewardedVideoAdHelper", "showFsAd()");
        try {
            showLoadedAd(activity);
        } catch (Exception ex) {
            Log.e("RewardedVideoAdHelper", "showFsAd Exception");
            ex.printStackTrace();
        }
    }

    /**
     * The time is stamped in every state, but the grant and widget marking happen only in widget
     * state.
     */
    public void onRewardFinished(final Context context) {
        lastRewardTime = System.currentTimeMillis();

        if (state == State.widget) {
            rewardGranted = true;
            WidgetHelper.markWidgetAdded(context);
        }
    }

    /**
     * Always returns true; each call also asks the SDK for another rewarded video.
     */
    private boolean startRewardedLoad(final Activity activity) {
        AppodealHelper.initRewarded(activity);
        return true;
    }


    /**
     * Stays true until setRewardGranted changes it; onRewardFinished only ever sets it.
     */
    public boolean getRewardGranted() {
        return rewardGranted;
    }

    public void setRewardGranted(boolean rewardGranted) {
        this.rewardGranted = rewardGranted;
    }

    public void setState(State state) {
        this.state = state;
    }
}
