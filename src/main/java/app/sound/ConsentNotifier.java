package app.sound;

import android.app.Activity;
import android.content.Intent;

import com.obletix.memesoundboard.SplashActivity;

import u7.SoundManager;

/**
 * Tells screens whether the app data is ready and restarts them when consent or app state
 * changed.
 */
public abstract class ConsentNotifier {

    /**
     * True once the sound lists have been loaded.
     */
    public static boolean isReady() {
        return SoundManager.getInstance().isLoaded();
    }

    /**
     * Recreates the screen, so it is built again under the current ads, consent and list state.
     */
    public static void showConsent(Activity activity) {
        activity.recreate();
    }

    /**
     * Starts the app again from the splash in a fresh task, so its start checks run again.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
