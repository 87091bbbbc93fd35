/*
 * Starts MainActivity through the MemeApp rule and checks the main screen's behaviour from the
 * outside. The tests read drawer and list rows as strings, switch categories by drawer index and
 * write preferences before starting. They then check the fragment in mainContainer, the dialogs,
 * the toasts, the external intents and the log lines ad libraries write. Host.Task.until waits up
 * to a timeout for an activity to come to the top. Some checks compare a dialog with the one seen
 * before to tell whether a new one appeared.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.obletix.help.NastavitveHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/** The main screen's categories, list and grid, quick scroll and the ads it requests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class MemeListsTest {

    @Rule
    public final MemeApp app = new MemeApp();

    @Test
    public void drawerCategoriesFromTheStart() {
        MainActivity main = (MainActivity) app.start().top();

        // Fifteen rows with a blank divider at 8. The drawer indices passed to MemeApp.drawer
        // below follow this order: 0 All through 14 About.
        List<String> drawer = MemeApp.rows((ListView) main.findViewById(R.id.left_drawer));
        assertEquals(List.of("All", "New", "Popular", "Favourites", "Saved", "Custom", "Video & GIF",
                "Random", "", "Settings", "Follow us", "E-mail us", "Rate the app", "More apps", "About"), drawer);

        // the default category is Popular, in the order of the popular list
        assertEquals("Popular", MemeApp.category(main));
        // Only the first three rows are compared, against the start of the popular order.
        assertEquals(List.of("Excited Dog", "Confused Owl", "Angry Cat"), MemeApp.rows(MemeApp.list(main)).subList(0, 3));
        assertFalse("quick scroll is off by default", MemeApp.list(main).isFastScrollEnabled());

        MemeApp.drawer(main, 0);
        List<String> all = MemeApp.rows(MemeApp.list(main));
        assertEquals("All", MemeApp.category(main));
        assertEquals("44 memes (the hidden one left out) and the blank last row", 45, all.size());
        assertEquals("Angry Cat", all.get(0));
        assertEquals("Zen Monk", all.get(43));
        assertFalse(all.contains("Hidden Example"));

        MemeApp.drawer(main, 1);
        List<String> newest = MemeApp.rows(MemeApp.list(main));
        // 40 new memes plus the blank last row.
        assertEquals(41, newest.size());
        assertEquals("the last in the meme file comes first", "Compare Panels", newest.get(0));

        MemeApp.drawer(main, 7);
        assertEquals("Random", MemeApp.category(main));
        // 41 random memes plus the blank last row.
        assertEquals(42, MemeApp.rows(MemeApp.list(main)).size());

        MemeApp.drawer(main, 6);
        // Video & GIF, Saved and Custom each put their own fragment into mainContainer rather than
        // refilling the meme list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MemeVideoFragment);
        MemeApp.drawer(main, 4);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof SavedMemeListFragment);
        MemeApp.drawer(main, 5);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof CustomMemeListFragment);

        // the banner goes into its place and is requested from the (stand-in) network; none loads
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.reklamaLayout);
        // The banner is the layout's first child. A log line under the AdView tag shows that it
        // asked for an ad.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
    }

    @Test
    public void gridAndQuickScrollFollowTheSettings() {
        // Preferences are committed before start so the activity reads them when it builds its
        // first screen. Category "0" is All.
        MemeApp.prefs().putString("memeDefaultCategory", "0").putBoolean("showGridCheck", true)
                .putBoolean("quickScrollBoolean", true).commit();
        Host.Task task = app.start();
        MainActivity main = (MainActivity) task.top();
        assertTrue("All shows a grid", MemeApp.list(main) instanceof GridView);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MemeGridFragment);
        // The grid holds the same 44 memes plus the blank row as the All list.
        assertEquals(45, MemeApp.rows(MemeApp.list(main)).size());

        // Drawer row 2 is Popular. Its grid uses the separate showGridCheckPop key, which is still
        // unset here.
        MemeApp.drawer(main, 2);
        assertTrue("Popular has no grid by default", MemeApp.list(main) instanceof ListView);
        assertTrue("quick scroll is on", MemeApp.list(main).isFastScrollEnabled());

        // the Popular grid is turned on elsewhere (settings); back on the main screen it shows
        MemeApp.prefs().putBoolean("showGridCheckPop", true).commit();
        // Row 9 is Settings and opens SettingsActivity2.
        MemeApp.drawer(main, 9);
        SettingsActivity2 settings = task.until(SettingsActivity2.class, 5000);
        settings.onBackPressed();
        // Back returns to the same MainActivity instance, and that instance now shows Popular as a
        // grid. The grid setting is therefore read again on return, not only at start.
        assertTrue(task.until(MainActivity.class, 5000) == main);
        assertTrue(MemeApp.list(main) instanceof GridView);
        assertEquals("Popular", MemeApp.category(main));
    }

    @Test
    public void randomFollowsItsSettingAndTheDefaultCategory() {
        // Category "6" is the one that lands on Random when Random is shown, as checked at the end
        // of this test.
        MemeApp.prefs().putBoolean("showRandomCheck", false).putString("memeDefaultCategory", "6").commit();
        Host.Task task = app.start();
        MainActivity main = (MainActivity) task.top();
        assertEquals("a hidden Random can't be the start", "Popular", MemeApp.category(main));
        List<String> drawer = MemeApp.rows((ListView) main.findViewById(R.id.left_drawer));
        // Without Random the drawer has 14 rows, and each later row moves up one. Index 8 is now
        // the Settings row that follows the divider.
        assertEquals(14, drawer.size());
        assertFalse(drawer.contains("Random"));
        MemeApp.drawer(main, 8);
        assertTrue("the row after the divider opens the settings",
                Host.nextStarted().getComponent().getClassName().endsWith("SettingsActivity2"));

        // Random is turned back on. The app is left and started anew so the new value applies to
        // both the drawer and the start category.
        MemeApp.prefs().putBoolean("showRandomCheck", true).commit();
        main.onBackPressed(); // leaves through the exit question's Yes
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        main = (MainActivity) app.start().top();
        assertEquals("Random", MemeApp.category(main));
        assertEquals("Random", MemeApp.rows((ListView) main.findViewById(R.id.left_drawer)).get(7));
    }

    @Test
    public void exitAsksFirstUnlessTurnedOff() {
        MainActivity main = (MainActivity) app.start().top();
        main.onBackPressed();
        AlertDialog ask = MemeApp.dialog();
        assertEquals(main.getString(R.string.exitApp), MemeApp.message(ask));
        // No keeps the activity open, and only Yes finishes it.
        MemeApp.press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        MemeApp.prefs().putBoolean("askOnExit", false).commit();
        main = (MainActivity) app.start().top();
        // Dialogs are compared by identity, so an unchanged reference means no question was shown.
        AlertDialog before = MemeApp.dialog();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue("no question", MemeApp.dialog() == before);
    }

    @Test
    public void drawerLinksOpenTheirDialogsAndStores() {
        MainActivity main = (MainActivity) app.start().top();

        // Row 10 opens the social dialog. Tapping its first button starts the page's intent and
        // switches off only that reminder; the other reminder stays on.
        MemeApp.drawer(main, 10);
        AlertDialog social = MemeApp.dialog();
        assertEquals(main.getString(R.string.wantStalk), shadowOf(social).getTitle());
        social.findViewById(R.id.imageButtonFB).performClick();
        assertEquals("https://www.facebook.com/ExampleMemePage", MemeApp.external(main).intent.getDataString());
        assertFalse("that reminder is done", NastavitveHelper.getFbAlertStatus(main));
        assertTrue(NastavitveHelper.getTwitterAlertStatus(main));

        MemeApp.drawer(main, 11);
        // The started intent is a chooser. The mailto intent it offers sits in EXTRA_INTENT.
        Intent mail = MemeApp.external(main).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());

        // Row 12 rates the app through a market link to its own package.
        MemeApp.drawer(main, 12);
        assertEquals("market://details?id=com.obletix.MemeGenerator", MemeApp.external(main).intent.getDataString());

        // more apps: each row opens the store page of the app it names
        MemeApp.drawer(main, 13);
        AlertDialog more = MemeApp.dialog();
        assertEquals(main.getString(R.string.moreZomboApps), shadowOf(more).getTitle());
        int[] rows = {R.id.promoAppLayout01, R.id.promoAppLayout02, R.id.promoAppLayout04, R.id.promoAppLayout05};
        String[] apps = {"MemeGeneratorFullGplay", "memesoundboard", "memefbmessenger", "imagecombinerfree"};
        // Each listed row is clicked in turn, and each must start the market link for the package
        // paired with it.
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertEquals("market://details?id=com.obletix." + apps[i], MemeApp.external(main).intent.getDataString());
        }

        MemeApp.drawer(main, 14);
        AlertDialog about = MemeApp.dialog();
        // The About title is the app name followed by the version.
        assertEquals(main.getString(R.string.app_name) + " v4.0.16", shadowOf(about).getTitle());
        about.findViewById(R.id.imageButtonGPlay).performClick();
        assertEquals("market://details?id=com.obletix.MemeGeneratorFullGplay", MemeApp.external(main).intent.getDataString());

        // a device without a store says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MemeApp.drawer(main, 12);
        assertEquals(main.getString(R.string.noGooglePlay), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchPopUpsFollowTheRunCount() {
        // first run: the about dialog of this version; the count starts again
        MainActivity main = (MainActivity) app.start().top();
        // On the first run the About dialog for this version appears. The run count becomes 1, and
        // the new-version flag is cleared so the dialog is not shown again.
        assertEquals(main.getString(R.string.app_name) + " v4.0.16", shadowOf(MemeApp.dialog()).getTitle());
        assertEquals(1, NastavitveHelper.getStZagonov(main));
        assertFalse(NastavitveHelper.getNewVersion(main));

        // Each run count is set before a launch, and the launch adds one. Run 2 shows nothing, run
        // 5 adFreeVer, run 10 moreZomboApps and run 14 wantStalk. paidAlert is false only for run
        // 10. Run 35 shows nothing because it is started as another app's image picker.
        String[] expected = {null, "adFreeVer", "moreZomboApps", "wantStalk", null};
        int[] runBefore = {1, 4, 9, 13, 34};
        for (int i = 0; i < runBefore.length; i++) {
            MemeApp.prefs().putInt("stZagonov", runBefore[i]).putBoolean("paidAlert", i != 2).commit();
            AlertDialog before = MemeApp.dialog();
            Intent launch = Host.launcherIntent(SplashActivity.class);
            if (i == runBefore.length - 1) { // another app's picker: no pop-ups
                launch.setAction(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            main = (MainActivity) app.start(launch).top();
            // A title is taken only when the latest dialog differs from the one seen before the
            // launch.
            AlertDialog shown = MemeApp.dialog() == before ? null : MemeApp.dialog();
            String title = shown == null ? null : String.valueOf(shadowOf(shown).getTitle());
            assertEquals("run " + (runBefore[i] + 1), expected[i] == null ? null
                    : main.getString(main.getResources().getIdentifier(expected[i], "string", main.getPackageName())), title);
            assertEquals(runBefore[i] + 1, NastavitveHelper.getStZagonov(main));
        }
    }

    @Test
    public void euDeviceSeesThePrivacyNoticeFirst() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A German network country makes the app treat the device as in the EU. The privacy notice
        // comes first, the EU check is stored as 1 and the new-version flag stays set.
        shadowOf(phone).setNetworkCountryIso("de");
        MainActivity main = (MainActivity) app.start().top();
        AlertDialog notice = MemeApp.dialog();
        assertEquals(main.getString(R.string.euTitle), shadowOf(notice).getTitle());
        assertTrue(MemeApp.message(notice).startsWith(main.getString(R.string.euFreeApp)));
        assertEquals(1, NastavitveHelper.getEuCheck(main));
        assertTrue("the about dialog waits for the next run", NastavitveHelper.getNewVersion(main));
    }

    @Test
    public void interstitialIsRequestedOnReturnUnlessTurnedOff() {
        Host.Task task = app.start();
        MainActivity main = (MainActivity) task.top();
        // Starting the main screen alone writes no Appodeal log lines.
        assertTrue(ShadowLog.getLogsForTag("Appodeal").isEmpty());
        for (boolean fsAds : new boolean[] {false, true}) {
            MemeApp.prefs().putBoolean("FSAds", fsAds).commit();
            ShadowLog.clear();
            // Clicking row 0 opens GeneratorActivity, and back returns to the same MainActivity.
            MemeApp.click(MemeApp.list(main), 0);
            task.until(GeneratorActivity.class, 5000).onBackPressed();
            assertTrue(task.until(MainActivity.class, 5000) == main);
            // Gives the return path 300 ms so any delayed ad request can be logged.
            Host.idleFor(300);
            boolean requested = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) {
                // The request is recognised by a "cache" log line for the interstitial type. The
                // logs were cleared at the start of each pass, so a line from the first pass
                // cannot count in the second.
                requested |= item.msg.equals("cache " + Appodeal.INTERSTITIAL);
            }
            assertEquals("interstitials " + (fsAds ? "on" : "off"), fsAds, requested);
        }
    }
}
