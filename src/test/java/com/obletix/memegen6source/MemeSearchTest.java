/*
 * Robolectric tests that drive the main screen's action-bar search and check which rows the list
 * shows afterwards. Each test starts the app through the MemeApp rule, opens the search with
 * openSearch and submits a query. It then idles the main looper for a set time before reading the
 * rows, because the filtered list is not in place the moment the query is submitted. The search
 * history lives in a cache-directory file named by SearchAdapter, and suggestions() reads it back
 * through the search view's own suggestions adapter, so both the stored text and what the user
 * would be offered are checked.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/** Search by name and tags, its history and suggestions, and search in saved and custom. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class MemeSearchTest {

    /**
     * A fresh app for each test; every test here starts it with app.start() before touching any
     * screen.
     */
    @Rule
    public final MemeApp app = new MemeApp();

    @Test
    public void searchFindsNamesAndTagsAndSuggestsPastQueries() throws Exception {
        MainActivity main = (MainActivity) app.start().top();
        SearchView search = openSearch(main);
        // The query is padded and capitalised on purpose: the history check below expects it kept
        // as lowercase "bird" with the spaces gone. Passing true submits it, so the query listener
        // fires.
        search.setQuery("  Bird ", true);
        Host.idleFor(300);
        // Neither name contains "bird", so both rows match through their tags. The trailing empty
        // string is the blank row that ends each list read in these tests.
        assertEquals("tags and names alike", List.of("Confused Owl", "Proud Pigeon", ""), MemeApp.rows(MemeApp.list(main)));
        search.setQuery("angry", true);
        Host.idleFor(300);
        assertEquals(List.of("Angry Cat", ""), MemeApp.rows(MemeApp.list(main)));

        // the queries, cleaned, are kept for the next start and offered as suggestions
        File history = new File(main.getCacheDir(), SearchAdapter.searcSuggestionsFile);
        // In the file each query is written between ">" and "<", so the check looks for the
        // cleaned word in that form.
        assertTrue(Files.readString(history.toPath()).contains(">bird<"));
        // Typing "bi" offers only "bird": the later query "angry" does not match those letters.
        assertEquals(List.of("bird"), suggestions(search, "bi"));

        // closing the search brings the category back
        collapseButton(main.getWindow().getDecorView()).performClick();
        Host.idleFor(300);
        // After the collapse the rows are the start category again, which opens with Excited Dog,
        // the first row MemeStartTest sees in Popular.
        assertEquals("Excited Dog", MemeApp.rows(MemeApp.list(main)).get(0));
    }

    @Test
    public void withoutHistoryNothingIsKeptOrSuggested() {
        // Committed before the app starts, so the setting is already off when the search is built.
        MemeApp.prefs().putBoolean("searchHistory", false).commit();
        MainActivity main = (MainActivity) app.start().top();
        SearchView search = openSearch(main);
        search.setQuery("owl", true);
        Host.idleFor(300);
        assertEquals(List.of("Confused Owl", ""), MemeApp.rows(MemeApp.list(main)));
        assertEquals(List.of(), suggestions(search, "o"));
        // With history off the file is never created at all, not merely left empty.
        assertTrue(!new File(main.getCacheDir(), SearchAdapter.searcSuggestionsFile).exists());
    }

    @Test
    public void customSearchFiltersItsListAndOffersAllMemes() {
        MainActivity main = (MainActivity) app.start().top();
        String custom = WorkPaths.getCustomHiddenMemes(main);
        MemeApp.jpeg(new File(custom, "Owl at night.jpg"), 64, 48);
        MemeApp.jpeg(new File(custom, "Beach.jpg"), 64, 48);
        MemeApp.drawer(main, 5);
        Host.idleFor(500);
        SearchView search = openSearch(main);
        search.setQuery("owl", true);
        Host.idleFor(300);
        List<String> rows = MemeApp.rows(MemeApp.list(main));
        assertEquals(List.of("Owl at night", main.getString(R.string.searchAllMemes)), rows);

        // Row 1 is the extra entry that repeats the query over all memes; tapping it replaces the
        // custom list with the full search result.
        MemeApp.click(MemeApp.list(main), 1);
        assertEquals("all memes searched", List.of("Confused Owl", ""), MemeApp.rows(MemeApp.list(main)));
    }

    /** The search icon in the action bar, tapped: its search view opens. */
    private static SearchView openSearch(MainActivity main) {
        main.findViewById(R.id.menu_search).performClick();
        Host.idleFor(100);
        return MemeApp.find(main.getWindow().getDecorView(), SearchView.class);
    }

    /** The action bar's collapse arrow that closes an open search. */
    private static View collapseButton(View view) {
        // Matched by content description; the depth-first walk returns the first match and null
        // when the tree has none, so the caller's click then fails with a NullPointerException.
        if (view instanceof ImageButton && "Collapse".contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain view ends the walk without a
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = collapseButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> suggestions(SearchView search, String typed) {
        List<String> shown = new ArrayList<>();
        // The adapter's query runs directly on the test thread, so the cursor is already filled
        // when it returns; column 1 holds the values compared with the stored queries, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = search.getSuggestionsAdapter().runQueryOnBackgroundThread(typed)) {
            while (cursor.moveToNext()) {
                shown.add(cursor.getString(1));
            }
        }
        return shown;
    }
}
