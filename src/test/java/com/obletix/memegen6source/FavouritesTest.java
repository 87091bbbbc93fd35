/*
 * Drives the favourite star through the real screens, started by the MemeApp rule, and reads the
 * stored ids back through DbVmesnik. A drawer index picks the category, and star() clicks the
 * button on a row the adapter builds. Each step then checks the toast, the rows shown, the empty
 * text and the database. After Meme.resetLoadedMemes the app is started again, so the Favourites
 * rows must come back from the database.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;

import com.obletix.help.DbVmesnik;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.MemeApp;
import host.ShadowDrawableInflater;

/** The star keeps a meme in the favourites database and the Favourites category. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class FavouritesTest {

    @Rule
    public final MemeApp app = new MemeApp();

    @Test
    public void starTogglesAFavouriteThatOutlivesTheProcess() {
        MainActivity main = (MainActivity) app.start().top();
        // Drawer row 0 is All. Its first row is Angry Cat, the first in sorted order.
        MemeApp.drawer(main, 0);
        star(MemeApp.list(main), 0);
        assertEquals(main.getString(R.string.favAdded), ShadowToast.getTextOfLatestToast());
        assertEquals("Angry Cat's id from the meme file", List.of(1), favourites(main));

        // Drawer row 3 is Favourites. The trailing empty string is the list's blank last row.
        MemeApp.drawer(main, 3);
        assertEquals(List.of("Angry Cat", ""), MemeApp.rows(MemeApp.list(main)));
        assertEquals(View.GONE, main.findViewById(R.id.emptyText).getVisibility());

        // a new process reads the favourites from the database
        Meme.resetLoadedMemes(main);
        main = (MainActivity) app.start().top();
        MemeApp.drawer(main, 3);
        assertEquals(List.of("Angry Cat", ""), MemeApp.rows(MemeApp.list(main)));

        // in Favourites the star removes the row at once
        star(MemeApp.list(main), 0);
        assertEquals(main.getString(R.string.favRemoved), ShadowToast.getTextOfLatestToast());
        // Only the blank last row is left, so the row goes away without changing category.
        assertEquals(List.of(""), MemeApp.rows(MemeApp.list(main)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyText).getVisibility());
        assertEquals(List.of(), favourites(main));
    }

    private static void star(AbsListView list, int position) {
        // Builds a fresh row view from the adapter, passing no recycled view, and clicks its star.
        // The click does not depend on which rows the list has laid out.
        list.getAdapter().getView(position, null, list).findViewById(R.id.favButton).performClick();
    }

    /**
     * Opens its own DbVmesnik for each read and closes it afterwards. The result is what the
     * database holds, not what a list shows.
     */
    private static List<Integer> favourites(MainActivity main) {
        DbVmesnik db = new DbVmesnik();
        db.open(main);
        List<Integer> ids = db.getFavourites(main);
        db.close();
        return ids;
    }
}
