package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the start commands and the tests: what a user grants, what the
 * fake media player knows of the app's own files, the media-store provider the device would
 * have, and a main looper that is idled while the app's own threads work.
 */
public final class Host {

    private Host() {
    }

    /** Grants the given permissions and installs the device's media store and media player. */
    public static void prepare(String... grantedPermissions) {
        resetSingletons();
        com.google.firebase.remoteconfig.RemoteValues.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(grantedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // every file the app plays is one of its own: the fake player prepares it like a real one
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
    }

    /**
     * Each test is a new install: the app's own singletons, which outlive a test in the same JVM,
     * start empty as they would in a new process.
     */
    public static void resetSingletons() {
        String[] classes = {"u7.SoundManager", "app.sound.PopularSoundsParser",
                "app.sound.BitmapCache", "app.ads.InterstitialAdHelper", "app.ads.RewardedVideoAdHelper",
                "com.google.firebase.remoteconfig.FirebaseRemoteConfig"};
        for (String name : classes) {
            try {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** Idles the main looper until the condition holds; false when the time runs out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = SystemClock.uptimeMillis() + timeoutMillis;
        long wallEnd = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > wallEnd && SystemClock.uptimeMillis() > end) {
                return false;
            }
            sleep(20);
            // the app's own timers on the main looper run on fake time: let it pass with the real one
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Idles the main looper for the given real time while the app's threads work. */
    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /** The next activity started from anywhere in the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts, resumes and shows the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher intent of an app's start activity. */
    public static Intent launcherIntent(Class<? extends Activity> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The app's task as Android keeps it: each activity the app starts is created on top of the
     * one that started it, a finished one is destroyed and the one beneath it resumes, with the
     * result it asked for.
     */
    public static final class Task {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private final Deque<Integer> requestCodes = new ArrayDeque<>();

        public Task(Intent launcher) {
            stack.push(launch(launcher));
            requestCodes.push(-1);
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        /** Follows the app until the top activity is of the given class; null when the time runs out. */
        @SuppressWarnings("unchecked")
        public <T extends Activity> T until(Class<T> cls, long timeoutMillis) {
            idleUntil(() -> {
                step();
                return cls.isInstance(top());
            }, timeoutMillis);
            return cls.isInstance(top()) ? (T) top() : null;
        }

        /** Starts what the app asked to start and winds down what it finished. */
        public void step() {
            Intent next = nextStarted();
            if (next != null) {
                int requestCode = -1;
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                        top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
                if (forResult != null) {
                    requestCode = forResult.requestCode;
                }
                if (next.getComponent() != null && next.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    if (!stack.isEmpty() && !top().isFinishing()) {
                        stack.peek().pause().stop();
                    }
                    stack.push(launch(next));
                    requestCodes.push(requestCode);
                }
            }
            Iterator<ActivityController<? extends Activity>> it = stack.iterator();
            Iterator<Integer> codes = requestCodes.iterator();
            boolean topGone = false;
            boolean first = true;
            while (it.hasNext()) {
                ActivityController<? extends Activity> c = it.next();
                int code = codes.next();
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    Activity done = c.get();
                    if (!done.isDestroyed()) {
                        if (first) {
                            c.pause();
                        }
                        c.stop().destroy();
                    }
                    it.remove();
                    codes.remove();
                    if (first) {
                        topGone = true;
                        if (code >= 0 && it.hasNext()) {
                            // delivered below, once the caller is known
                            pendingResult = new Object[] {code, shadowOf(done).getResultCode(),
                                    shadowOf(done).getResultIntent()};
                        }
                    }
                }
                first = false;
            }
            if (topGone && !stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.peek();
                if (pendingResult != null) {
                    shadowOf(c.get()).callOnActivityResult((Integer) pendingResult[0],
                            (Integer) pendingResult[1], (Intent) pendingResult[2]);
                    pendingResult = null;
                }
                c.restart().resume();
            }
        }

        private Object[] pendingResult;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
