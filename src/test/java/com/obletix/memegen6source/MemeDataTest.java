/*
 * Calls the Meme and Sticker loaders directly against the Robolectric application, as the splash
 * would, and checks the data they return. It covers the sorted meme list and its caption kinds,
 * and the new, random and popular lists. It also checks that a hidden-ids file in the files
 * directory overrides the shipped one and that a bad header makes the app ignore it. Last come the
 * sticker categories and their asset files.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.obletix.help.NastavitveHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import host.MemeApp;

/** The shipped data the splash loads, read as the app's loaders read it. */
@RunWith(RobolectricTestRunner.class)
public class MemeDataTest {

    @Rule
    public final MemeApp memeApp = new MemeApp();

    private Application app;

    @Before
    public void setUp() {
        // Every loader below takes this application for its assets, preferences and files
        // directory.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void memeXmlGivesTheSortedListWithBothCaptionKinds() {
        ArrayList<Meme> memes = Meme.getMemeSeznam(app);
        // 45 in the file, the one the shipped hidden-ids file names is left out
        assertEquals(44, memes.size());
        assertNull(byFile(memes, "Hidden_Example.jpg"));
        // Each meme's originalIndex must equal its position. Each must also compare strictly
        // greater than the one before, so no two memes sort as equal.
        for (int i = 0; i < memes.size(); i++) {
            Meme meme = memes.get(i);
            assertEquals(i, meme.originalIndex);
            if (i > 0) {
                assertTrue(memes.get(i - 1).compareTo(meme) < 0);
            }
            // The image name is the assertion message, so a failure names the meme it stopped on.
            assertTrue(meme.getImeSlike(), meme.isImageInAssets(app));
            assertNotNull(meme.getImeSlike(), meme.getThumbail(app));
        }

        Meme cat = memes.get(0);
        assertEquals("Angry Cat", cat.getImeZaPrikaz());
        assertEquals("Angry Cat cat angry mad", cat.getImeZaSearch());
        assertEquals(2, cat.getCaptionList().size());
        assertEquals("STARTS A DIET", cat.getCaptionList().get(0).textUp);
        assertEquals("ORDERS A PIZZA", cat.getCaptionList().get(0).textDown);
        Meme owl = byFile(memes, "Confused_Owl.jpg");
        // font types are 1-based in the file and kept 0-based
        assertEquals(1, owl.getCaptionList().get(0).getFontTypeTop());
        assertEquals(0, owl.getCaptionList().get(1).getFontTypeBottom());
        assertEquals("Proud Pigeon", byFile(memes, "Overly_Proud_Pigeon.jpg").getImeZaPrikaz());

        // The first caption of this meme holds a list of placed texts rather than only a top and
        // bottom line.
        List<MemeCaptionText> texts = byFile(memes, "Choice_Panels.jpg").getCaptionList().get(0).captionTextList;
        assertEquals(3, texts.size());
        assertEquals("THIS", texts.get(0).text);
        assertEquals(60, texts.get(0).x);
        assertEquals(45, texts.get(0).w);
        assertFalse(texts.get(0).thirdRow);
        assertEquals("WHY NOT BOTH", texts.get(2).text);
        assertEquals(190, texts.get(2).y);
        assertEquals(Color.YELLOW, texts.get(2).colorIn);
        assertEquals(3, texts.get(2).outLine);
        assertTrue(texts.get(2).thirdRow && texts.get(2).uperCase);
    }

    @Test
    public void newAndRandomListsTakeTheirFortyAndFortyOne() {
        // The full list is loaded first, and the new and random lists are asked for after it.
        Meme.getMemeSeznam(app);
        // the new list: the last 40 of the file after the hidden one, newest first
        ArrayList<Meme> newest = Meme.getNewMemeSeznam(app);
        assertEquals(40, newest.size());
        assertEquals("Compare_Panels.jpg", newest.get(0).getImeSlike());
        assertEquals("Choice_Panels.jpg", newest.get(1).getImeSlike());
        assertEquals("Calm_Octopus.jpg", newest.get(39).getImeSlike());
        // random: 41 different memes, which the shipped list has after the hidden one left
        assertEquals(41, new HashSet<>(Meme.getMemeRandom(app)).size());
    }

    @Test
    public void popularOrderFollowsTheCsvOnceEach() {
        // Called without loading the full list first.
        ArrayList<Meme> popular = Meme.getMemeSeznamPopular(app);
        assertEquals(30, popular.size());
        // The set has the same size as the list, so no meme appears twice in the popular order.
        assertEquals(30, new HashSet<>(popular).size());
        assertEquals(15, popular.get(0).getFavouriteIndex());
        assertEquals(7, popular.get(1).getFavouriteIndex());
        assertEquals(6, popular.get(29).getFavouriteIndex());
        // Every popular meme is also in the full list.
        assertTrue(Meme.getMemeSeznam(app).containsAll(popular));
    }

    @Test
    public void downloadedHiddenIdsReplaceTheShippedOnesUnlessTheHeaderIsBad() throws Exception {
        File file = new File(app.getFilesDir(), "hiddenids/hiddenidsV2.data");
        file.getParentFile().mkdirs();
        // A header line, a version line, a separator line and one id. Id 15 is hidden instead of
        // the shipped id, so the count stays 44. Hidden_Example comes back and Excited_Dog leaves.
        // The popular list then starts with 7, which was second before, and version 2 is recorded
        // as in use.
        Files.writeString(file.toPath(), "isHiddenFile\n2\n---\n15\n");
        ArrayList<Meme> memes = Meme.getMemeSeznam(app);
        assertEquals(44, memes.size());
        assertNotNull(byFile(memes, "Hidden_Example.jpg"));
        assertNull(byFile(memes, "Excited_Dog.jpg"));
        assertEquals(7, Meme.getMemeSeznamPopular(app).get(0).getFavouriteIndex());
        assertEquals(2, NastavitveHelper.getCensorVersionUsed(app));

        // With a wrong header and version 3, the list is read again after the reset and all 45
        // memes are returned. The recorded version stays 2.
        Files.writeString(file.toPath(), "hidden\n3\n---\n15\n");
        Meme.resetLoadedMemes(app);
        assertEquals(45, Meme.getMemeSeznam(app).size());
        assertEquals(2, NastavitveHelper.getCensorVersionUsed(app));
    }

    @Test
    public void stickerXmlGivesTheCategoriesInTheOrderTheCodeNamesThem() throws Exception {
        ArrayList<StickerCategory> categories = Sticker.getStickers(app);
        List<String> names = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        HashSet<Integer> ids = new HashSet<>();
        for (StickerCategory category : categories) {
            names.add(category.name);
            shown.add(category.displayName);
            for (Sticker sticker : category.stickerArrayList) {
                // HashSet.add returns false for an id already seen, so any repeated sticker id
                // fails here.
                assertTrue(ids.add(sticker.id));
                // open() throws when the asset is absent, which fails the test. Close releases the
                // stream.
                app.getAssets().open(Sticker.String_sticker_assets + sticker.fileName).close();
            }
        }
        assertEquals(List.of("accessories", "bubbles", "emoji", "recent", "glasses", "hat", "moustache",
                "rage", "eyes", "seasonal"), names);
        assertEquals(app.getString(R.string.recent), shown.get(3));
        assertEquals(app.getString(R.string.sticker_cat_eyes), shown.get(8));
        // The recent category starts empty on a fresh install.
        assertTrue(categories.get(3).stickerArrayList.isEmpty());
        assertEquals(27, ids.size());
    }

    /**
     * Linear search by image file name, returning null when no meme has it.
     */
    private static Meme byFile(List<Meme> memes, String file) {
        for (Meme meme : memes) {
            if (meme.getImeSlike().equals(file)) {
                return meme;
            }
        }
        return null;
    }
}
