/*
 * Tests the settings screen end to end under Robolectric. Each checkbox preference is read both
 * from its on-screen state and through AppPrefs, flipped by a tap, and then checked for its effect
 * once the main screen is back. Other tests cover the device-maker entry, the privacy link, and
 * the purchase entries, both without and with the billing shadow. Under that shadow, StoreSide
 * holds what the user owns. The consent form is covered through a shadowed consent server.
 * AdsHost's static state is reset both before and after each test.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreSide;
import com.appodeal.consent.ShadowConsentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.billing.AdsState;
import app.sound.AppPrefs;
import app.sounds.Sound;
import host.AdsHost;
import host.Host;
import host.ShadowPlayServices;
import host.Soundboard;
import u7.AppDirectories;
import u7.SoundManager;

/** The settings screen: its preferences and their effects, consent, privacy and purchases. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AdsHost.resetStatics();
    }

    @After
    public void tearDown() {
        // The reset after the test keeps leftover state out of later test classes in the same run.
        AdsHost.resetStatics();
    }

    private static SettingsActivity openSettings(Host.Task task) {
        // Opens settings through the main screen's menu and waits up to 5000 ms for it to reach
        // the top.
        shadowOf(task.top()).clickMenuItem(R.id.action_settings);
        return task.until(SettingsActivity.class, 5000);
    }

    private static boolean checked(SettingsActivity settings, String key) {
        // The cast assumes the key belongs to a CheckBoxPreference and fails otherwise.
        return ((CheckBoxPreference) AdsHost.preference(settings, key)).isChecked();
    }

    @Test
    public void preferencesUseTheKeysTheAppReadsAndTakeEffect() throws Exception {
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        File dir = AppDirectories.getCustomSoundsDir(main);
        // An empty file is enough here. The sound is registered as CUSTOM through SoundManager, so
        // custom-first sorting can move it ahead of the bundled sounds.
        new File(dir, "Zebra.m4a").createNewFile();
        Sound custom = new Sound(dir.getAbsolutePath(), "Zebra.m4a", "Zebra", ".m4a", null);
        custom.kind = Sound.SoundKind.CUSTOM;
        SoundManager.getInstance().addSound(main, custom);
        Host.idleFor(500);
        SettingsActivity settings = openSettings(task);

        // what the screen shows is what the app reads (full screen was turned off once on API 28+)
        assertTrue(checked(settings, "perfMultiPlay") && AppPrefs.isPerfMultiPlay(settings));
        assertFalse(checked(settings, "perfCustomTop") || AppPrefs.isPerfCustomTop(settings));
        assertFalse(checked(settings, "fullScreenMode") || AppPrefs.isFullScreenMode(settings));
        assertTrue(checked(settings, "inAppUpdNotif") && AppPrefs.isInAppUpdNotif(settings));
        // The device-maker entry is absent when the build reports no such manufacturer.
        assertNull("not a Xiaomi device", AdsHost.preference(settings, "xiaomiIntegration"));

        // Tapping each checkbox once flips it. The AppPrefs getters then return the opposite of
        // the values checked above.
        for (String key : new String[] {"perfMultiPlay", "perfCustomTop", "fullScreenMode", "inAppUpdNotif"}) {
            AdsHost.tapPreference(settings, key);
        }
        assertFalse(AppPrefs.isPerfMultiPlay(settings));
        assertTrue(AppPrefs.isPerfCustomTop(settings));
        assertTrue(AppPrefs.isFullScreenMode(settings));
        assertFalse(AppPrefs.isInAppUpdNotif(settings));

        settings.onBackPressed();
        main = task.until(MainActivity2.class, 5000);
        Host.idleFor(1500);
        // Back returns to the main screen. After the idle, task.step runs and the top is read
        // again, so the checks below apply to whichever main screen instance is on top at that
        // point.
        task.step();
        main = (MainActivity2) task.top();
        // The full screen preference shows as FLAG_FULLSCREEN set on the main window.
        assertTrue("full screen", (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // useMediaPlayerList is private, so it is read by reflection. Its false value matches
        // multi-play being off.
        java.lang.reflect.Field multi = MainActivity2.class.getDeclaredField("useMediaPlayerList");
        multi.setAccessible(true);
        assertFalse("one player a sound", multi.getBoolean(main));
        // With custom-first on, the display list starts with the custom Zebra sound.
        assertEquals("custom sounds first", "Zebra",
                ((Sound) SoundManager.getInstance().getDisplaySounds(main).get(0)).getTitle());
    }

    @Test
    public void xiaomiEntryOnlyOnXiaomiAndPrivacyLinkOpensThePolicy() {
        Host.prepare();
        ShadowBuild.setManufacturer("Xiaomi");
        // Built directly, without the main screen. The manufacturer set on ShadowBuild makes the
        // entry appear, off by default, and a tap turns it on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(AdsHost.preference(settings, "xiaomiIntegration"));
        assertFalse(AppPrefs.isXiaomiIntegration(settings));
        AdsHost.tapPreference(settings, "xiaomiIntegration");
        assertTrue(AppPrefs.isXiaomiIntegration(settings));

        // The privacy entry opens the policy page with a VIEW intent.
        AdsHost.tapPreference(settings, "privacyKey");
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.iubenda.com/privacy-policy/00000000", view.getDataString());
    }

    @Test
    public void withoutPlayRestoreAndClearSayBillingIsMissing() {
        // Without the billing shadow, both the restore and the clear entries answer with the
        // playBillingNotAvalible dialog, and the screen stays open.
        SettingsActivity settings = openSettings(Soundboard.start());
        assertEquals(settings.getString(R.string.restore_purchases_summary),
                AdsHost.preference(settings, "manageSubs").getSummary());
        AdsHost.tapPreference(settings, "manageSubs");
        assertEquals(settings.getString(R.string.playBillingNotAvalible), AdsHost.dialogMessage());
        // Dismissed before the second tap.
        ShadowDialog.getLatestDialog().dismiss();
        AdsHost.tapPreference(settings, "cLearPurchases");
        assertEquals(settings.getString(R.string.playBillingNotAvalible), AdsHost.dialogMessage());
        assertFalse(settings.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void restoreFindsNothingUnpaidThenPersistsAPurchaseAndClearConsumesIt() {
        Host.Task task = Soundboard.start();
        SettingsActivity settings = openSettings(task);
        // With the billing shadow but nothing owned, restore shows the error_while_restoring
        // message and ads stay on.
        AdsHost.tapPreference(settings, "manageSubs");
        assertTrue(Host.idleUntil(() -> AdsHost.dialogMessage() != null, 5000));
        assertEquals(settings.getString(R.string.error_while_restoring_purchases), AdsHost.dialogMessage());
        assertTrue("the app stays with ads", AdsState.shouldShowAds(settings));
        ShadowDialog.getLatestDialog().dismiss();

        // bought on another device: the restore finds it and keeps it
        StoreSide.own(BillingClient.ProductType.INAPP, "zms_pro_lifetime");
        AdsHost.tapPreference(settings, "manageSubs");
        // Waiting for ads to switch off and then idling 300 ms more gives the later dialogs time
        // to appear, so the latest one read is the thank-you.
        assertTrue(Host.idleUntil(() -> !AdsState.shouldShowAds(settings), 5000));
        Host.idleFor(300);
        assertEquals("the thank-you info comes last", settings.getString(R.string.dialog_manage_subs_thank_you),
                AdsHost.dialogMessage());
        // An in-app product is stored as type 0 together with its product id, while the
        // subscription test below stores type 1.
        assertEquals(0, AppPrefs.getTypeRemoveAds(settings));
        assertEquals("zms_pro_lifetime", AppPrefs.getSkuRemoveAds(settings));
        assertEquals(settings.getString(R.string.manage_subscriptions_advanced_desc),
                AdsHost.preference(settings, "manageSubs").getSummary());

        // Clearing consumes the owned product: the screen finishes, a toast confirms, and the
        // store side ends up owning nothing.
        AdsHost.tapPreference(settings, "cLearPurchases");
        assertTrue(Host.idleUntil(settings::isFinishing, 5000));
        assertEquals("Purchases cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StoreSide.ownedCount());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void restoredSubscriptionOpensItsStorePage() {
        Host.Task task = Soundboard.start();
        SettingsActivity settings = openSettings(task);
        // A subscription owned before the tap is restored, with the restored message and type 1.
        StoreSide.own(BillingClient.ProductType.SUBS, "zms_pro_sub");
        AdsHost.tapPreference(settings, "manageSubs");
        assertTrue(Host.idleUntil(() -> AdsHost.dialogMessage() != null, 5000));
        assertEquals(settings.getString(R.string.purchases_and_subscriptions_have_been_restored), AdsHost.dialogMessage());
        assertFalse(AdsState.shouldShowAds(settings));
        assertEquals(1, AppPrefs.getTypeRemoveAds(settings));
        ShadowDialog.getLatestDialog().dismiss();

        // A second tap, with the subscription on record, shows the manage info dialog. Its
        // positive button opens the store's subscription page for that product and this package.
        AdsHost.tapPreference(settings, "manageSubs");
        assertEquals(settings.getString(R.string.dialog_manage_subs_info), AdsHost.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=zms_pro_sub&package="
                + settings.getPackageName(), page.getDataString());
    }

    /** A user whose consent form was shown before, with a stored refusal. */
    private static SettingsActivity settingsAfterRefusal() {
        Host.Task task = Soundboard.start();
        // Marks the consent form as already shown and stores the purpose-consents string. Both are
        // written with commit, so they are in place before settings opens.
        AppPrefs.setAppodealCMngShown(task.top(), true);
        android.preference.PreferenceManager.getDefaultSharedPreferences(task.top()).edit()
                .putString("IABTCF_PurposeConsents", "0000000000").commit();
        return openSettings(task);
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void consentFormErrorShowsNoThanksAndRestartsThroughTheSplash() {
        SettingsActivity settings = settingsAfterRefusal();
        AdsHost.tapPreference(settings, "gdprSet");
        // The form ends in an error here. No thank-you is shown, settings finishes, and the splash
        // screen starts with NEW_TASK and CLEAR_TASK so that it replaces the whole task.
        assertTrue(Host.idleUntil(settings::isFinishing, 5000));
        assertNull("no thank-you on an error", AdsHost.dialogMessage());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking the flags checks only these two and ignores any others that are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertFalse(AppPrefs.isSplashInitComplete(settings));
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowConsentServer.class})
    public void answeredConsentFormShowsThanks() {
        SettingsActivity settings = settingsAfterRefusal();
        // Queues one answer for the shadow consent server. Exactly one form is shown, the
        // thank_you message follows, and settings stays open.
        ShadowConsentServer.answers.add(true);
        AdsHost.tapPreference(settings, "gdprSet");
        assertTrue(Host.idleUntil(() -> AdsHost.dialogMessage() != null, 5000));
        assertEquals(1, ShadowConsentServer.formsShown);
        assertEquals(settings.getString(R.string.thank_you), AdsHost.dialogMessage());
        assertFalse("consent is valid now: no restart", settings.isFinishing());
    }
}
