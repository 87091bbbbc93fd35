/*
 * Drives the data consent flow from the launcher through the splash, the consent screen and its
 * options dialog, using Host and AdsHost helpers that run tasks and wait for activities. The
 * consent-or-pro cases swap in a consent server shadow. Its status and queued answers decide each
 * consent form, and a creation counter proves the main screen starts only once. Stored consents
 * are read back through AppPrefs, so each step's effect on saved state is checked, not just the
 * screens.
 */
package com.obletix.dataprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.appodeal.consent.ConsentStatus;
import com.appodeal.consent.ShadowConsentServer;
import com.google.firebase.remoteconfig.RemoteValues;
import com.obletix.ads.ui.ZmsSubPromoActivity;
import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;
import com.obletix.memesoundboard.SettingsActivity;
import com.obletix.memesoundboard.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import app.billing.AdsState;
import app.sound.AppPrefs;
import host.AdsHost;
import host.Host;
import host.ShadowPlayServices;
import host.Soundboard;

/** The first-run data consent screen, its options dialog, and the consent-or-pro choice. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Resetting the shared statics both before and after each test keeps one test's setup from
     * reaching the next, in whichever order JUnit runs them.
     */
    @Before
    public void setUp() {
        AdsHost.resetStatics();
    }

    @After
    public void tearDown() {
        AdsHost.resetStatics();
    }

    @Test
    public void firstRunScreenIgnoresBackAndItsOptionsDialogKeepsTheStoredChoices() {
        Host.prepare(Soundboard.GRANTED);
        // Stored analytics consent is set false up front, so the options dialog's personalized
        // switch can be seen to take its preset from it.
        AppPrefs.setAnalyticsConsent(RuntimeEnvironment.getApplication(), false);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        // The task follows the activities the splash starts. The assertNotNull after it fails the
        // test if the consent screen never comes up within the wait.
        ConsentDataActivity consent = task.until(ConsentDataActivity.class, 20000);
        assertNotNull(consent);
        // Robolectric's device is in the USA: the title names the US notice (string id kept)
        assertEquals(consent.getString(R.string.consent_dialog_main_linkbutton) + " / "
                + consent.getString(R.string.ccpa_title), consent.getSupportActionBar().getTitle());

        // On first run, back is swallowed and the screen stays unfinished, so the user cannot skip
        // the choice.
        consent.onBackPressed();
        assertFalse("back is ignored on first run", consent.isFinishing());

        // The second button opens the options dialog, and ShadowDialog hands back the most
        // recently shown dialog.
        consent.findViewById(R.id.consent_button2).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        SwitchCompat consentSwitch = options.findViewById(R.id.consent_switch);
        SwitchCompat personalized = options.findViewById(R.id.personalized_switch);
        assertTrue(consentSwitch.isChecked());
        assertFalse("preset from the stored analytics consent", personalized.isChecked());
        // The detailed options layout is hidden when the dialog first opens.
        assertEquals(View.GONE, options.findViewById(R.id.options_layout).getVisibility());

        // Cancel only closes the dialog. Data consent stays at 0 and the consent screen remains
        // open.
        options.findViewById(R.id.cancel_button).performClick();
        assertFalse(options.isShowing());
        assertEquals(0, AppPrefs.getDataConsent(consent));
        assertFalse(consent.isFinishing());

        consent.findViewById(R.id.consent_button2).performClick();
        options = ShadowDialog.getLatestDialog();
        // The dialog's OK stores data consent 1 but keeps analytics consent false as preset. It
        // also finishes the screen, after which the splash goes on to the main activity.
        options.findViewById(R.id.ok_button).performClick();
        assertEquals(1, AppPrefs.getDataConsent(consent));
        assertFalse(AppPrefs.getAnalyticsConsent(consent));
        assertTrue(consent.isFinishing());
        assertNotNull("the splash goes on", task.until(MainActivity2.class, 20000));
    }

    @Test
    public void titleFollowsTheRegion() {
        Host.prepare();
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Each row pairs a network country code with the name of the string expected as title.
        // Germany and the UK share one title, while Brazil and Japan each get their own.
        String[][] regions = {{"br", "brazil_policy"}, {"de", "consent_header"}, {"gb", "consent_header"},
                {"jp", "consent_dialog_main_linkbutton"}};
        for (String[] region : regions) {
            // Statics are reset inside the loop so each newly built activity decides its title
            // from the current country, not from the previous round.
            AdsHost.resetStatics();
            shadowOf(telephony).setNetworkCountryIso(region[0]);
            ConsentDataActivity consent = Robolectric.buildActivity(ConsentDataActivity.class).setup().get();
            // getIdentifier turns the resource name into its id, which lets the table hold names.
            // The country code becomes the assertion message, so a failure names the region.
            int id = consent.getResources().getIdentifier(region[1], "string", consent.getPackageName());
            assertEquals(region[0], consent.getString(id), consent.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void fromSettingsBackIsAllowedAndAcceptGrantsAnalyticsToo() {
        Host.Task task = Soundboard.start();
        shadowOf(task.top()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = task.until(SettingsActivity.class, 5000);
        // The settings entry keyed "gdprSet" is tapped through the helper, and the consent screen
        // is expected to come up on top of settings.
        AdsHost.tapPreference(settings, "gdprSet");
        ConsentDataActivity consent = task.until(ConsentDataActivity.class, 5000);
        assertNotNull("the settings entry opens the consent screen", consent);

        // Opened from settings, back finishes the consent screen and leads back to settings,
        // unlike on first run.
        consent.onBackPressed();
        assertTrue("back is allowed from settings", consent.isFinishing());
        assertNotNull(task.until(SettingsActivity.class, 5000));

        // Analytics consent is cleared before the second visit so the next checks can show that
        // accepting sets it.
        AppPrefs.setAnalyticsConsent(settings, false);
        AdsHost.tapPreference(settings, "gdprSet");
        consent = task.until(ConsentDataActivity.class, 5000);
        // Here the OK button sits on the screen itself, not in the options dialog. It stores data
        // consent 1 and also grants analytics, then returns to settings.
        consent.findViewById(R.id.ok_button).performClick();
        assertEquals(1, AppPrefs.getDataConsent(settings));
        assertTrue("accepting grants analytics too", AppPrefs.getAnalyticsConsent(settings));
        assertNotNull(task.until(SettingsActivity.class, 5000));
    }

    /** A new user in a consent region declines the consent form: the app offers pro or consent. */
    private Host.Task declineFirstForm(AtomicInteger mains) {
        Host.prepare(Soundboard.GRANTED);
        // The remote value enables the consent-or-pro offer. The server shadow reports consent as
        // required, and its first queued answer, false, declines the first form.
        RemoteValues.set("showConsentOrPro", "true");
        ShadowConsentServer.status = ConsentStatus.Required;
        ShadowConsentServer.answers.add(false);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        ConsentOrProActivity choice = task.until(ConsentOrProActivity.class, 20000);
        assertNotNull("declining the consent form offers pro or consent", choice);
        String title = ((android.widget.TextView) choice.findViewById(R.id.title_textview)).getText().toString();
        // The choice title must contain the app name in upper case. The title is passed as the
        // message so a failure shows it.
        assertTrue(title, title.contains(choice.getString(R.string.app_name).toUpperCase()));
        choice.onBackPressed();
        assertFalse("back is ignored", choice.isFinishing());
        // While the choice is open the main screen has not been created at all.
        assertEquals(0, mains.get());
        return task;
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowConsentServer.class})
    public void consentOrProNoShowsTheConsentFormAgainThenTheMainScreenOnce() {
        // The counter is registered before the flow starts so every creation of MainActivity2 is
        // counted.
        AtomicInteger mains = AdsHost.countCreated(MainActivity2.class);
        Host.Task task = declineFirstForm(mains);
        // A true answer is queued before pressing no so the consent form shown again is accepted.
        ShadowConsentServer.answers.add(true);
        task.top().findViewById(R.id.no_button).performClick();

        assertNotNull(task.until(MainActivity2.class, 10000));
        // Idling further and stepping the task lets a second, late start of the main screen appear
        // before counting. Two forms were shown: the declined one and the accepted one.
        Host.idleFor(1500);
        task.step();
        assertEquals(2, ShadowConsentServer.formsShown);
        assertEquals("MainActivity2 starts once", 1, mains.get());
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowConsentServer.class})
    public void consentOrProYesOpensThePaywallAndGoesOnOnlyAfterIt() {
        AtomicInteger mains = AdsHost.countCreated(MainActivity2.class);
        Host.Task task = declineFirstForm(mains);
        // The pro button opens the paywall instead of the consent form.
        task.top().findViewById(R.id.ok_pro_button).performClick();

        ZmsSubPromoActivity paywall = task.until(ZmsSubPromoActivity.class, 5000);
        assertNotNull("yes opens the paywall", paywall);
        // After idling, the paywall must still be on top with no main screen created, so the start
        // waits for the paywall to finish.
        Host.idleFor(1000);
        task.step();
        assertEquals(paywall, task.top());
        assertEquals("the start waits behind the paywall", 0, mains.get());

        // the store sells nothing here: the paywall says so and closes; the user consents this time
        assertEquals(paywall.getString(R.string.somethingWrong), AdsHost.dialogMessage());
        // The answer is queued before the error dialog is closed, because closing it ends the
        // paywall and leads to the consent form again.
        ShadowConsentServer.answers.add(true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(task.until(MainActivity2.class, 20000));
        Host.idleFor(1500);
        task.step();
        assertEquals(1, mains.get());
        // Without a purchase, the consent path leaves ads on.
        assertTrue("the app stays with ads", AdsState.shouldShowAds(task.top()));
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowConsentServer.class})
    public void consentOrProLeftAfterTheStartWasRebuiltGoesOn() {
        // Same setup as declineFirstForm, but the splash is built directly from saved state
        // instead of reaching the choice on its own.
        Host.prepare(Soundboard.GRANTED);
        RemoteValues.set("showConsentOrPro", "true");
        ShadowConsentServer.status = ConsentStatus.Required;
        ShadowConsentServer.answers.add(false);
        // the system rebuilt the start screen while the choice was open; the choice is left with back
        Bundle saved = new Bundle();
        // This saved flag marks the rebuilt splash as already waiting on the consent-or-pro
        // choice.
        saved.putBoolean("isWaitingForConsentOrPro", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                Host.launcherIntent(SplashActivity.class)).setup(saved).get();
        // A cancelled result is delivered to the rebuilt splash. The start must continue to
        // MainActivity2 instead of waiting forever.
        shadowOf(splash).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
        // The wait polls until the splash has started some activity. nextStarted then takes that
        // intent for the class check.
        Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        Intent next = Host.nextStarted();
        assertEquals("the start goes on", MainActivity2.class.getName(), next.getComponent().getClassName());
    }
}
