/*
 * Checks the soundboard's ad and purchase paths. These cover a single banner view on the main
 * screen, and the prompt offering a video or the pro purchase. They also cover how long a restored
 * purchase counts before the store is asked again, and whether a recording's save goes on without
 * an interstitial. The code under test keeps state in static fields such as
 * SocialLinks.lastShownTime and InterstitialAdLauncher.interstitialShowing, which persist across
 * tests in one JVM. So AdsHost.resetStatics runs before and after each test. Time is moved by
 * rewriting stored timestamps rather than by waiting.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreSide;
import com.appodeal.ads.BannerView;
import com.obletix.ads.InterstitialLaunchActivity;
import com.obletix.ads.ui.ZmsSubPromoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.InterstitialAdLauncher;
import app.billing.AdsState;
import app.sound.AppPrefs;
import app.sound.SocialLinks;
import host.AddSounds;
import host.AdsHost;
import host.Host;
import host.ShadowPlayServices;
import host.Soundboard;

/** Ads through the stand-ins: banner, the video-or-pro prompt, and the purchase rechecks. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * One hour in milliseconds, used to age stored timestamps.
     */
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void setUp() {
        AdsHost.resetStatics();
    }

    @After
    public void tearDown() {
        AdsHost.resetStatics();
    }

    /** The video-or-pro prompt, when it is showing. */
    private static Dialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the prompt only while it is showing and holds the watch-ad
        // button; otherwise the result is null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.buttonWatchAd) != null ? dialog : null;
    }

    @Test
    public void bannerViewGoesIntoTheMainScreenOnceAndNothingLoads() {
        Host.Task task = Soundboard.start();
        LinearLayout container = task.top().findViewById(R.id.bannerAdContainer);
        // There is exactly one child, a banner view; returning from settings resumes the same
        // MainActivity2 and must not add a second.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof BannerView);

        shadowOf(task.top()).clickMenuItem(R.id.action_settings);
        task.until(SettingsActivity.class, 5000).onBackPressed();
        assertEquals("a resume does not stack banners", container,
                task.until(MainActivity2.class, 5000).findViewById(R.id.bannerAdContainer));
        assertEquals(1, container.getChildCount());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void videoOrProPromptWaitsForTheVideoThenGivesUp() {
        // A run count of 1 makes this start the second run, an even one, which offers the prompt.
        AppPrefs.setRunCount(RuntimeEnvironment.getApplication(), 1);
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        Dialog prompt = prompt();
        assertNotNull("every second run offers a video or pro", prompt);

        prompt.findViewById(R.id.buttonWatchAd).performClick();
        assertFalse(prompt.isShowing());
        assertTrue("the user waits for the video", main.progressDialog4.isShowing());
        // Moving scanStartTime back 16 s makes the 15 s video wait look expired, so the next check
        // drops progressDialog4 and shows the unable-to-load toast.
        main.scanStartTime -= 16000; // the 15 s wait is over
        assertTrue(Host.idleUntil(() -> main.progressDialog4 == null, 5000));
        assertEquals(main.getString(R.string.dialog_unable_to_load_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void videoOrProPromptShowsOnEvenRunsOnceAnHourAndDeclineOpensThePaywall() {
        Host.Task task = Soundboard.start();
        assertNull("not on the first run", prompt());

        task = Soundboard.start();
        Dialog prompt = prompt();
        prompt.findViewById(R.id.buttonRemoveAds).performClick();
        assertNotNull(task.until(ZmsSubPromoActivity.class, 5000));

        // Run count 3 makes the next start an even run, but the prompt was already shown within
        // the hour.
        AppPrefs.setRunCount(task.top(), 3);
        Soundboard.start();
        assertNull("not twice within the hour", prompt());

        AppPrefs.setRunCount(task.top(), 3);
        // Aging lastShownTime by an hour and a second lifts the hourly limit; "maybe later" then
        // closes the prompt without starting a video wait.
        SocialLinks.lastShownTime -= HOUR + 1000;
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        prompt = prompt();
        prompt.findViewById(R.id.textMaybeLater).performClick();
        assertFalse(prompt.isShowing());
        assertNull(main.progressDialog4);
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void purchaseIsTrustedFor48HoursThenRecheckedWithTheStore() {
        StoreSide.own(BillingClient.ProductType.INAPP, "zms_pro_lifetime");
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        assertFalse("the start restores the purchase", AdsState.shouldShowAds(main));
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.bannerAdContainer)).getChildCount());

        // The store no longer reports the product, but the saved purchase time is recent, so ads
        // stay off.
        StoreSide.clear(); // refunded
        main = (MainActivity2) Soundboard.start().top();
        assertFalse("trusted within 48 hours", AdsState.shouldShowAds(main));

        // A purchase time 49 hours old forces a store check; the store no longer reports the
        // product, so the time is reset to 0 and ads show again.
        AppPrefs.setIapRemoveAds(main, System.currentTimeMillis() - 49 * HOUR);
        main = (MainActivity2) Soundboard.start().top();
        assertTrue("after 48 hours the store is asked", AdsState.shouldShowAds(main));
        assertEquals(0, AppPrefs.getIapRemoveAds(main));

        StoreSide.own(BillingClient.ProductType.INAPP, "zms_pro_lifetime");
        main = (MainActivity2) Soundboard.start().top();
        long restored = AppPrefs.getIapRemoveAds(main);
        // Aged 29 days, the purchase is checked again; the store confirms it and the saved time is
        // at least the one just restored.
        AppPrefs.setIapRemoveAds(main, System.currentTimeMillis() - 29 * 24 * HOUR);
        main = (MainActivity2) Soundboard.start().top();
        assertFalse("after 28 days the store confirms it", AdsState.shouldShowAds(main));
        assertTrue(AppPrefs.getIapRemoveAds(main) >= restored);
    }

    @Test
    public void afterARecordingTheNextScreenOpensAtOnceAsNoInterstitialLoads() throws Exception {
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        // Counts InterstitialLaunchActivity instances created from here on.
        AtomicInteger interstitials = AdsHost.countCreated(InterstitialLaunchActivity.class);
        // the add menu's import, a file the user picks, and "Record" to trim it
        AddSounds.chooseAddOption(main, R.id.save);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = AddSounds.deviceCopy("001_bruh.ogg",
                new File(main.getExternalFilesDir(null), "Download/bruh.ogg"));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(AddSounds.mediaStoreUri(file, "bruh.ogg", "audio/ogg")));
        assertNotNull(AddSounds.dialogMessage(5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordActivity record = task.until(RecordActivity.class, 5000);
        Host.idleFor(1500);

        record.findViewById(R.id.save_button).performClick();
        assertTrue("the save asked for an interstitial", InterstitialAdLauncher.interstitialShowing);
        Host.idleFor(200);
        Field waitStart = RecordActivity.class.getDeclaredField("checkStartTime");
        waitStart.setAccessible(true);
        // checkStartTime is private, so reflection is needed. Setting it to 0 makes the ad wait
        // look long past, and RecordActivity moves on to AddSoundActivity.
        waitStart.setLong(record, 0L); // its 10 s wait for the ad is over
        assertNotNull(task.until(AddSoundActivity.class, 20000));
        assertEquals("none loaded, none shown", 0, interstitials.get());
    }
}
