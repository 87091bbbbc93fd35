/*
 * Drives the main soundboard activity under Robolectric and checks what a user sees. It covers
 * which tab opens first, which rows each tab lists, how empty tabs explain themselves, how taps
 * create media players in multi-play and single-player mode, how the stop button and its toast
 * behave, how search ranks results, and how a sound saved from the add screen appears on the
 * custom tab. Each test resets state in setUp and then calls start. start launches the activity
 * and installs a media info provider that appends every data source set on a shadowed player to
 * played. The tests then count entries in played to tell how many players were prepared.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.sound.AppPrefs;
import app.sound.FileCopier;
import app.sounds.Sound;
import host.Host;
import host.MainScreen;
import host.Screens;
import host.Soundboard;
import u7.AppDirectories;

/** The soundboard's main screen from the start: tabs, playing, stopping, search and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Data sources seen by the media info provider, in order of the taps. Its size is the number
     * of players given a source, and an index picks out the nth one. It is an instance field, and
     * JUnit makes a new instance per test, so each test starts with it empty.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity launch in start or Soundboard.start.
        MainScreen.newProcess();
    }

    private MainActivity2 start() {
        // Soundboard.start returns a task whose top activity must be the main screen; the cast
        // fails at once if another activity is on top.
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // The provider is installed after launch. From then on, each source is recorded and
        // reported as a 10000 ms clip with no preparation delay, so playback starts at once in the
        // shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        return main;
    }

    @Test
    public void tabsListTheirSoundsAndEmptyPagesSayWhy() {
        MainActivity2 main = start();
        assertEquals("the main screen opens on New", 1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // Page 1 must be the current page. Its first three rows and page 2's complete list fix the
        // order in which the bundled sounds are shown.
        assertEquals(List.of("Censor Beep", "Boing", "Error Beep"), Screens.rows(MainScreen.page(main, 1)).subList(0, 3));
        assertEquals(List.of("Air Horn", "Bruh", "Oof", "Sad Trombone", "Victory Fanfare", "Censor Beep", "Ba Dum Tss", "Wow"),
                Screens.rows(MainScreen.page(main, 2)));

        // Each row holds a tab index, the expected empty text, the expected empty title, and the
        // image view that must be visible on that tab's empty page. Tabs 3 and 4 start empty
        // because no custom sound or favorite exists yet in this test.
        int[][] empty = {{3, R.string.emptyCustom, R.string.custom, R.id.emptyImageCustom},
                {4, R.string.emptyFavorite, R.string.favorites, R.id.emptyImageFavorite}};
        for (int[] tab : empty) {
            RecyclerView list = MainScreen.page(main, tab[0]);
            View page = main.getFragment(tab[0]).getView();
            // An empty tab hides its list as GONE, so it takes no space, and shows the emptyLinear
            // panel in its place.
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLinear).getVisibility());
            assertEquals(main.getString(tab[1]), ((TextView) page.findViewById(R.id.emptyText)).getText().toString());
            assertEquals(main.getString(tab[2]), ((TextView) page.findViewById(R.id.emptyTitle)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(tab[3]).getVisibility());
        }
    }

    @Test
    public void tapsOverlapAndStopAllStopsEveryPlayer() throws Exception {
        // Added before start, so the custom tab already lists it when the screen first loads.
        Sound horn = MainScreen.addedEarlier("My Horn", 10001);
        MainActivity2 main = start();

        tap(main, 0, "Bruh");
        tap(main, 0, "Bruh");
        tap(main, 3, "My Horn");
        // Two taps on the same sound plus one on another give three sources. In multi-play mode
        // each tap therefore prepares its own player instead of restarting an existing one.
        assertEquals("each tap its own player", 3, played.size());
        // Index 2 is the third tap. A custom sound's player takes its source from the sound's file
        // path, compared through DataSource.toDataSource so that both sides have the same form.
        assertEquals("a custom sound plays from its file", DataSource.toDataSource(horn.getPath()), played.get(2));
        assertNowPlaying(main, "My Horn");
        assertEquals(View.VISIBLE, playingMark(main, 3, "My Horn"));

        // The first stop finds live players: it stops them without a toast and clears the tile's
        // mark. The second stop finds none and shows the already-stopped toast.
        main.findViewById(R.id.btnStop).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.INVISIBLE, playingMark(main, 3, "My Horn"));
        main.findViewById(R.id.btnStop).performClick();
        assertEquals(main.getString(R.string.all_already_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singlePlayerModeRestartsASoundsOwnPlayer() throws Exception {
        Sound horn = MainScreen.addedEarlier("My Horn", 10001);
        // commit writes synchronously, so the preference is stored before start reads it. Turning
        // multi-play off makes repeated taps on a sound reuse that sound's player.
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("perfMultiPlay", false).commit();
        MainActivity2 main = start();

        tap(main, 0, "Bruh");
        tap(main, 0, "Bruh");
        tap(main, 3, "My Horn");
        tap(main, 3, "My Horn");
        // Four taps on two sounds give two sources, because the repeat taps restart the existing
        // player rather than preparing a new one.
        assertEquals("one player a sound", 2, played.size());
        assertEquals(DataSource.toDataSource(horn.getPath()), played.get(1));
        assertNowPlaying(main, "My Horn");

        main.findViewById(R.id.btnStop).performClick();
        assertNull(ShadowToast.getLatestToast());
        main.findViewById(R.id.btnStop).performClick();
        assertEquals(main.getString(R.string.all_already_stopped), ShadowToast.getTextOfLatestToast());
        tap(main, 0, "Bruh");
        // Once stopped, the sound's player is not reused, so the next tap prepares a fresh one and
        // played grows to 3.
        assertEquals("a stopped sound gets a new player", 3, played.size());

        // a sound that failed to load is tried again at the next tap
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // This provider returns no media info and records nothing, so the load fails and played
        // stays at 3.
        tap(main, 3, "My Horn");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        // With the recording provider back, the retry prepares a player again and played goes from
        // 3 to 4. The failed player was not kept as this sound's own.
        tap(main, 3, "My Horn");
        assertEquals(4, played.size());
    }

    @Test
    public void searchRanksMatchesAndClosingReturnsToTheTabs() {
        MainActivity2 main = start();
        // The search item sits on the toolbar found under the appcompat action bar id.
        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.search);
        // Expanding the action view enters search mode. The 200 ms idle lets the screen hide the
        // tab pager before its visibility is read.
        item.expandActionView();
        Host.idleFor(200);
        SearchView search = (SearchView) item.getActionView();
        assertEquals(View.GONE, main.findViewById(R.id.view_pager).getVisibility());

        // The query has surrounding spaces and is in upper case, yet it matches both beep sounds,
        // so it must be trimmed and compared without regard to case.
        assertFound(main, search, "  BEEP ", "Censor Beep", "Error Beep");
        assertFound(main, search, "game win", "Victory Fanfare", "Oof"); // more tag hits rank first
        assertFound(main, search, "", "Victory Fanfare", "Oof"); // an empty query changes nothing
        // With no match, the results list is empty and the search page, fragment 99, shows the
        // emptySearch text.
        assertFound(main, search, "zzz");
        View page = main.getFragment(99).getView();
        assertEquals(main.getString(R.string.emptySearch), ((TextView) page.findViewById(R.id.emptyText)).getText().toString());

        // Collapsing the toolbar's action view leaves search: the pager and tabs come back, and
        // the search container is hidden again.
        bar.collapseActionView();
        Host.idleFor(200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_fragment_container).getVisibility());
    }

    @Test
    public void aSoundAddedElsewhereShowsInTheCustomTabScrolledTo() throws Exception {
        // Kept as a task so that later steps can wait for other activities started on it.
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        MainScreen.page(main, 2); // the custom page lies beside it, still empty
        // the recorder hands its cut on to the add screen
        File cut = new File(AppDirectories.getCacheImportDir(main), "Recording 1.ogg");
        try (InputStream in = main.getAssets().open("soundclips/final/002_air_horn.ogg")) {
            FileCopier.copyStream(in, cut);
        }
        // The add screen gets the file path and a name hint as extras. The hint is the title later
        // expected on the custom tab.
        main.startActivity(new Intent(main, AddSoundActivity.class).putExtra("EXTRA_FILE", cut.getPath())
                .putExtra("EXTRA_FILENAME_HINT", "Party Horn"));
        // The assertion fails if the add screen is not on top within the 5000 ms wait.
        AddSoundActivity add = task.until(AddSoundActivity.class, 5000);
        assertNotNull(add);
        Host.idleFor(500);
        add.findViewById(R.id.button_save).performClick();
        assertNotNull(task.until(MainActivity2.class, 5000));
        Host.idleFor(500);

        // main is the same instance as before the save, so the switch to tab 3 and the new row
        // show that the screen refreshed in place without being reopened.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView custom = main.getFragment(3).getView().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertTrue(Screens.rows(custom).toString(), Screens.rows(custom).contains("Party Horn"));
    }

    private static void tap(MainActivity2 main, int tab, String title) {
        // Clicks the named tile and then advances the main looper by 150 ms. That puts the next
        // tap outside the 100 ms window, so it counts as a separate tap.
        MainScreen.tile(main, tab, title).performClick();
        // taps closer than 100 ms are taken as one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static void assertNowPlaying(MainActivity2 main, String title) {
        // Child 1 of the flipper is the now-playing view, and it must show the title of the last
        // sound tapped.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.viewflipper)).getDisplayedChild());
        assertEquals(title, ((TextView) main.findViewById(R.id.historySoundName)).getText().toString());
    }

    /** The mark a playing sound's tile shows. */
    private static int playingMark(MainActivity2 main, int tab, String title) {
        View tile = MainScreen.tile(main, tab, title);
        // Reads the visibility of the tile's favorite_image view. The tests expect it VISIBLE
        // while the sound plays and INVISIBLE after stop.
        return tile.findViewById(R.id.favorite_image).getVisibility();
    }

    /** Types the query and waits for the results the search thread brings. */
    private static void assertFound(MainActivity2 main, SearchView search, String text, String... titles) {
        List<String> expected = List.of(titles);
        // Passing false submits nothing, so the results come only from the change in query text.
        search.setQuery(text, false);
        RecyclerView results = main.getFragment(99).getView().findViewById(R.id.recyclerView);
        // Waits up to 3000 ms for the rows to match, then idles 100 ms more and checks again. A
        // late update that changes the list after the match still fails the test.
        Host.idleUntil(() -> Screens.rows(results).equals(expected), 3000);
        Host.idleFor(100);
        assertEquals(expected, Screens.rows(results));
    }
}
