/*
 * Robolectric tests of the settings screen, the language choice, the search-history actions, and
 * the export and import of favourites and settings. openSettings reaches the screen through the
 * main screen's drawer and returns its PreferenceFragment, and click taps a preference by finding
 * its row in that fragment's list, so each tap takes the same path a user's would. After a tap the
 * tests read NastavitveHelper to see what was stored and read the dialogs through MemeApp. The
 * import test first runs the exporting activity and then hands its result intent to the settings
 * screen's onActivityResult, so both halves work on one intent and one directory of files.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.obletix.help.DbVmesnik;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.SyncHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/** The settings screen, the language, and the hand-over of favourites and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class MemeSettingsTest {

    @Rule
    public final MemeApp app = new MemeApp();

    @Test
    public void settingsHoldWhatTheCodeReadsWithItsDefaults() {
        // The helper is read before any screen opens, so these are the fallback values of a new
        // install; the loop below then requires each check box default on the settings screen to
        // agree with them.
        Context context = RuntimeEnvironment.getApplication();
        // what the app reads on a new install, before the settings screen stores its defaults
        Map<String, Boolean> read = new LinkedHashMap<>();
        read.put("showRandomCheck", NastavitveHelper.getShowRandomCheck(context));
        read.put("showGridCheck", NastavitveHelper.getShowGridCheckAll(context));
        read.put("showGridCheckNew", NastavitveHelper.getShowGridCheckNew(context));
        read.put("showGridCheckPop", NastavitveHelper.getShowGridCheckPopular(context));
        read.put("showGridCheckFav", NastavitveHelper.getShowGridCheckFavorite(context));
        read.put("showGridCheckRan", NastavitveHelper.getShowGridCheckRandom(context));
        read.put("quickScrollBoolean", NastavitveHelper.getQuickScrollBoolean(context));
        read.put("searchHistory", NastavitveHelper.getSearchHistory(context));
        read.put("renderHq", NastavitveHelper.getRenderHq(context));
        read.put("saveSharedCheck", NastavitveHelper.getSaveSharedMemes(context));
        read.put("providerShare", NastavitveHelper.getProviderShare(context));
        read.put("askOnGenClose", NastavitveHelper.getAskOnGeneratorClose(context));
        read.put("fullScreenMode", NastavitveHelper.getFullScreenMode(context));
        read.put("askOnExit", NastavitveHelper.getAskOnExit(context));
        read.put("FSAds", NastavitveHelper.getFSAdsStatus(context));

        // Starting the app and opening the settings screen is what stores the screen's defaults,
        // which is why the reads above come first.
        PreferenceFragment settings = openSettings(app.start());
        for (Map.Entry<String, Boolean> key : read.entrySet()) {
            Preference shown = settings.findPreference(key.getKey());
            assertTrue(key.getKey(), shown instanceof CheckBoxPreference);
            assertEquals(key.getKey(), key.getValue(), ((CheckBoxPreference) shown).isChecked());
        }
        ListPreference category = (ListPreference) settings.findPreference("memeDefaultCategory");
        // Compared as strings, because a ListPreference keeps its value as a String while the
        // helper returns an int.
        assertEquals(String.valueOf(NastavitveHelper.getDefaultCategory(context)), category.getValue());
        for (String action : List.of("clearSearchHistory", "memeLanguagePerf", "downloadMemes", "importMg5Custom",
                "privacyKey", "creditsKey")) {
            assertNotNull(action, settings.findPreference(action));
        }
        // Only the end of the summary is fixed, so the text before " 14 days" may change without
        // breaking this check.
        assertTrue(String.valueOf(settings.findPreference("FSAds").getSummary()).endsWith(" 14 days"));

        // Random as the start category turns Random on; Random off then moves the start to Popular
        ((CheckBoxPreference) settings.findPreference("showRandomCheck")).setChecked(false);
        ((ListPreference) settings.findPreference("memeDefaultCategory")).setValue("6");
        // The helper reads the stored preferences, so this shows the change listener wrote the
        // value and did not just redraw the check box.
        assertTrue(NastavitveHelper.getShowRandomCheck(context));
        ((CheckBoxPreference) settings.findPreference("showRandomCheck")).setChecked(false);
        // 2 is also the value the export test finds for memeDefaultCategory on a fresh install.
        assertEquals(2, NastavitveHelper.getDefaultCategory(context));
        // the screen built again still answers its taps
        Host.idleFor(100);
        click(settings, "creditsKey");
        assertEquals(context.getString(R.string.setCredits), shadowOf(MemeApp.dialog()).getTitle());
    }

    @Test
    public void chosenLanguageRestartsTheAppInIt() {
        Host.Task task = app.start();
        PreferenceFragment settings = openSettings(task);
        click(settings, "memeLanguagePerf");
        AlertDialog languages = MemeApp.dialog();
        // Row 2 of the language list reads Deutsch, and the stored language below is also 2, so
        // for German the list position and the stored value agree.
        assertEquals("Deutsch", MemeApp.rows(languages.getListView()).get(2));
        MemeApp.click(languages.getListView(), 2);
        AlertDialog sure = MemeApp.dialog();
        // A confirmation names the chosen language before anything is stored.
        assertEquals("Change the language to \"Deutsch\"?", MemeApp.message(sure));
        MemeApp.press(sure, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, NastavitveHelper.getCustomLanguage(settings.getActivity()));

        // The restart goes back through the splash, so this waits up to 20000 ms for a new main
        // screen.
        MainActivity main = task.until(MainActivity.class, 20000);
        assertTrue("a new main screen after the splash", main != null && !main.isFinishing());
        // language() reads the first locale of the activity's resource configuration, so this
        // checks that the new activity was built in the chosen language.
        assertEquals("de", language(main));
    }

    @Test
    public void languageAppliesToTheScreenSharedPicturesOpen() {
        // Stored before any activity exists, so the share target started alone below has to apply
        // the language itself, without passing through the splash or the main screen.
        MemeApp.prefs().putString("memeLanguage", "4").commit();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClassName(RuntimeEnvironment.getApplication(), ShareToMemeGen.class.getName());
        assertEquals("fr", language(new Host.Task(send).top()));
    }

    @Test
    public void privacyCreditsAndClearingTheSearchHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchAdapter.addSearchString(context, "owl");
        File history = new File(context.getCacheDir(), SearchAdapter.searcSuggestionsFile);
        // The test does not assume the history file is written when addSearchString returns, so it
        // waits up to 2000 ms for the file to appear.
        Host.idleUntil(history::exists, 2000);
        PreferenceFragment settings = openSettings(app.start());

        click(settings, "privacyKey");
        // Only the end of the privacy text is fixed; the part before the questions string may
        // vary.
        assertTrue(MemeApp.message(MemeApp.dialog()).endsWith(context.getString(R.string.euQuestions)));
        click(settings, "creditsKey");
        assertEquals(context.getString(R.string.setCredits), shadowOf(MemeApp.dialog()).getTitle());

        click(settings, "clearSearchHistory");
        // Clearing asks first; only the positive button goes on to clear.
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        // Polled because the clearing is not assumed to finish within the button press; the file
        // may still exist and only must no longer hold "owl".
        Host.idleUntil(() -> !read(history).contains("owl"), 2000);
        assertFalse(read(history).contains("owl"));
    }

    @Test
    public void exportedFavouritesAndSettingsAreImported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A favourite and a setting that is not its default are written directly, so the export
        // has something of its own to carry.
        DbVmesnik db = new DbVmesnik();
        db.open(context);
        db.addFavourite(7);
        db.close();
        MemeApp.prefs().putBoolean("showGridCheck", true).commit();

        // the full version asks this app for its data
        Host.Task export = new Host.Task(new Intent("com.obletix.exportmg").setClassName(context, ExportActivity.class.getName()));
        Activity exporter = export.top();
        // The exporter finishes itself when done; waiting up to 3000 ms for that makes its result
        // code and intent readable.
        Host.idleUntil(exporter::isFinishing, 3000);
        assertEquals(Activity.RESULT_OK, shadowOf(exporter).getResultCode());
        Intent result = shadowOf(exporter).getResultIntent();
        // The result's data is a directory path; the favourites file lists ids each followed by
        // ";", so the single favourite 7 becomes "7;".
        assertEquals("7;", read(new File(result.getData().getPath(), SyncHelper.backupFavoritesFilename)));
        Properties backup = new Properties();
        // The settings file is an XML Properties file, so every value comes back as a string.
        backup.loadFromXML(Files.newInputStream(new File(result.getData().getPath(), SyncHelper.backupSettingsFilename).toPath()));
        assertEquals("true", backup.getProperty("showGridCheck"));
        // Full-screen mode and the start category were never stored, yet both are written, with
        // their defaults.
        assertEquals("the defaults of unset settings", "true", backup.getProperty("fullScreenMode"));
        assertEquals("2", backup.getProperty("memeDefaultCategory"));

        // the full version's settings receive it, after a fresh install of their own
        MemeApp.prefs().clear().commit();
        context.deleteDatabase(DbVmesnik.DATABASE_NAME);
        PreferenceFragment settings = openSettings(app.start());
        // 947 is the request code the settings screen answers; a cancelled result with no intent
        // shows the failure message.
        shadowOf(settings.getActivity()).callOnActivityResult(947, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.mgImportFailed), MemeApp.message(MemeApp.dialog()));
        shadowOf(settings.getActivity()).callOnActivityResult(947, Activity.RESULT_OK, result);
        assertEquals(context.getString(R.string.mgImportOK), MemeApp.message(MemeApp.dialog()));
        // Confirming the success message starts the app again at the splash, checked through the
        // next started intent.
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(NastavitveHelper.getShowGridCheckAll(context));
        assertTrue(NastavitveHelper.getFullScreenMode(context));
        assertEquals(2, NastavitveHelper.getDefaultCategory(context));
        // Favourite 7 is back in the newly created database.
        assertEquals(List.of(7), Meme.getFavouritesData(context));
    }

    private static String language(Activity activity) {
        // getLocales() needs API level 24 or later; only the first locale, the one in use, is
        // compared.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static String read(File file) {
        // Decoded as UTF-8; the IOException is rethrown unchecked so that lambdas passed to
        // idleUntil can call read.
        try {
            return new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings screen, opened from the main screen's drawer. */
    private static PreferenceFragment openSettings(Host.Task task) {
        // Drawer entry 9 starts the settings activity; until waits up to 5000 ms for it, and the
        // fragment is then looked up in android.R.id.content.
        MemeApp.drawer((MainActivity) task.top(), 9);
        SettingsActivity2 screen = task.until(SettingsActivity2.class, 5000);
        Host.idleFor(100);
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The preference's row, tapped. */
    private static void click(PreferenceFragment settings, String key) {
        // Rows are matched by identity with findPreference(key); a key with no row in the list
        // fails with AssertionError instead of tapping the wrong row.
        ListView rows = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == settings.findPreference(key)) {
                MemeApp.click(rows, i);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}
