/*
 * Starts the app from its splash screen with remote values that announce a newer or equal version,
 * then checks the update notice it raises. When notifications are allowed, one notification on the
 * update channel carries the announced title and text and opens the store page, and the announced
 * version is stored so a later start with the same value posts nothing more. When notifications
 * are blocked, a banner on the main screen takes its place; its update button hides the banner and
 * opens the same store page.
 */
package app.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.RemoteValues;
import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;
import com.obletix.memesoundboard.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sound.AppPrefs;
import host.Host;
import host.ShadowPlayServices;
import host.Soundboard;

/** The update notice from the remote values: a notification, or the banner when they are blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class UpdateTest {

    /**
     * Both the notification's content intent and the banner's started activity must carry exactly
     * this link.
     */
    private static final String STORE_PAGE = "market://details?id=com.obletix.memesoundboard";

    /**
     * Robolectric's shadow of this manager lists what the app posted and can block posting, which
     * is how the banner path is reached.
     */
    private final NotificationManager notifications =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /** A start after the config server announced the given version (this build is version 1). */
    private static MainActivity2 startWithLatestVersion(String versionCode) {
        Host.prepare(Soundboard.GRANTED);
        AppPrefs.setDataConsent(RuntimeEnvironment.getApplication(), 1);
        // The remote values are set before the launch, so the update check on this start reads
        // them.
        RemoteValues.set("notifyUpdateCode", versionCode);
        RemoteValues.set("notifyTitle", "New sounds!");
        RemoteValues.set("notifyText", "Update the app");
        // Waits up to 20000 ms for MainActivity2 to come up, then idles 1500 ms more so work
        // posted after the start has run before the caller asserts.
        MainActivity2 main = new Host.Task(Host.launcherIntent(SplashActivity.class)).until(MainActivity2.class, 20000);
        Host.idleFor(1500);
        return main;
    }

    @Test
    public void newerVersionIsNotifiedOnceOnTheUpdateChannel() {
        startWithLatestVersion("2");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("update_channel_001", notification.getChannelId());
        assertEquals("New sounds!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Update the app", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(STORE_PAGE, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        // The stored value is the announced 2, not this build's 1; the second start below compares
        // against it.
        assertEquals(2, AppPrefs.getUpdNotifVersion(RuntimeEnvironment.getApplication()));

        // Same announced version again: the count stays at 1 because the stored version already
        // equals it.
        startWithLatestVersion("2");
        assertEquals("once a version", 1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void blockedNotificationsGiveTheBannerWhoseUpdateOpensTheStorePage() {
        // Blocking before the start makes the check fall back to the in-app banner.
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity2 main = startWithLatestVersion("2");
        View banner = main.findViewById(R.id.banner_update);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("New sounds!", ((TextView) banner.findViewById(R.id.text_update_title)).getText().toString());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The click both hides the banner and starts a VIEW intent for the store page.
        banner.findViewById(R.id.text_update_now).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void noNoticeForTheSameVersionOrWhenTurnedOff() {
        // Announcing 1, this build's own version, gives no notification.
        MainActivity2 main = startWithLatestVersion("1");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With version 3 announced and the inAppUpdNotif flag off, neither check posts anything,
        // checkForUpdateInApp returns false and the banner stays gone.
        RemoteValues.set("notifyUpdateCode", "3");
        AppPrefs.getPrefs(main).edit().putBoolean("inAppUpdNotif", false).commit();
        UpdateNotifier.checkForUpdate(main);
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(UpdateNotifier.checkForUpdateInApp(main));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(View.GONE, main.findViewById(R.id.banner_update).getVisibility());
    }
}
