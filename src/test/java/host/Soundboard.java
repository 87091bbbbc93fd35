package host;

import android.Manifest;

import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import app.sound.AppPrefs;

/** Brings the soundboard from its launcher to the main screen, as a returning user sees it. */
public final class Soundboard {

    public static final String[] GRANTED = {Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Soundboard() {
    }

    /** The task after the start, its top the main screen with the sounds loaded. */
    public static Host.Task start() {
        Host.prepare(GRANTED);
        // the data consent screen was answered on an earlier run
        AppPrefs.setDataConsent(RuntimeEnvironment.getApplication(), 1);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        if (task.until(MainActivity2.class, 20000) == null) {
            throw new AssertionError("the start did not reach the main screen but " + task.top());
        }
        Host.idleFor(1000);
        return task;
    }
}
