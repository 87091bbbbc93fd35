/*
 * Test helpers for the consent, settings, paywall, ads and menu jobs, run under Robolectric.
 * resetStatics puts static fields of many app classes back to their start values: some by plain
 * assignment, the private ones through the reflective set helper. countCreated hooks the
 * application's activity lifecycle callbacks. preference and tapPreference both find the settings
 * screen's PreferenceFragment through fragment, and tapPreference then locates the preference's
 * row in that fragment's list. dialogMessage reads the latest Robolectric dialog.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.StoreSide;
import com.appodeal.consent.ShadowConsentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** The host's part for the consent, settings, paywall, ads and menu jobs. */
public final class AdsHost {

    private AdsHost() {
    }

    /** The process-wide state of these jobs starts as in a new process; the store is new. */
    public static void resetStatics() {
        StoreSide.clear();
        ShadowConsentServer.reset();
        app.sound.SocialLinks.lastShownTime = 0;
        app.ads.PromoAdHelper.enabled = false;
        app.ads.InterstitialAdLauncher.interstitialShowing = false;
        com.obletix.ads.InterstitialLaunchActivity.launchPending = false;
        set(app.ads.InterstitialAdLauncher.class, "lastShownTime", 0L);
        set(app.ui.IntentRelay.class, "pendingIntent", null);
        set(app.consent.RegionUtils.class, "euCache", null);
        set(app.consent.RegionUtils.class, "usaCache", null);
        set(app.consent.RegionUtils.class, "brazilCache", null);
        set(app.ui.DeviceUtils.class, "cachedEnabled", null);
        set(app.ui.DeviceUtils.class, "cachedIsXiaomi", null);
        set(app.billing.BillingHelper.class, "cachedResult", null);
    }

    /**
     * Reaches private static fields, so the target object is null. A missing or renamed field
     * throws IllegalStateException naming class.field, so the reset fails loudly instead of
     * leaving stale state behind.
     */
    private static void set(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls.getName() + "." + name, e);
        }
    }

    /** Counts the activities of the class that are created from now on. */
    public static AtomicInteger countCreated(Class<? extends Activity> cls) {
        // An AtomicInteger is final and mutable, so the anonymous callback can increment it and
        // the caller can read the running count afterwards.
        AtomicInteger count = new AtomicInteger();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                // isInstance also counts subclasses of cls. Only creation is counted; the other
                // callbacks are empty because the interface requires them.
                if (cls.isInstance(activity)) {
                    count.incrementAndGet();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return count;
    }

    /** The preference of the settings screen with the key, or null when the screen lacks it. */
    public static Preference preference(Activity settings, String key) {
        return fragment(settings).findPreference(key);
    }

    private static PreferenceFragment fragment(Activity settings) {
        // The settings activity hosts a framework PreferenceFragment as its content view. The cast
        // throws if another fragment sits there, and a null result makes callers throw
        // NullPointerException.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of the preference in the settings list, as a user does. */
    public static void tapPreference(Activity settings, String key) {
        Preference preference = preference(settings, key);
        ListView list = fragment(settings).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The list adapter's items are the Preference objects themselves, so identity
            // comparison finds the row. If the key is absent, preference is null, no row matches,
            // and the AssertionError below is thrown.
            if (adapter.getItem(i) == preference) {
                // A null view is enough to fire the list's item-click listener, as a tap would.
                // The 200 ms idle then lets the posted work run.
                list.performItemClick(null, i, adapter.getItemId(i));
                Host.idleFor(200);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The message of the dialog on top, when one is showing with a message; else null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(android.R.id.message);
        // Unlike AddSounds.dialogMessage, an empty message yields "" here rather than null, and
        // there is no waiting for a dialog to appear.
        return text == null ? null : String.valueOf(text.getText());
    }
}
