/*
 * Exercises stickers: StickerActivity's tabbed pager of categories, and a picked StickerData on
 * the editor's CaptionPanel, moved with synthesized touch events. Each test starts from
 * Editor.newInstall, opens a picture in GeneratorActivity, taps the add-sticker button to reach
 * StickerActivity and taps a grid item. The editor then returns to the front and the panel
 * receives the sticker asynchronously, which is why the tests wait for it. Positions are asserted
 * only after Editor.draw has laid the panel out. Recently used stickers are expected to persist
 * across an Editor.restart.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** Stickers: the sticker screen, and a picked sticker on the editor's panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {Editor.RealTabHost.class, Editor.RealTabSpec.class, Editor.FrameworkDrawables.class})
public class StickerTest {

    @Test
    public void pickedStickerDragsScalesTurnsAndGoesWhenDroppedAboveTheTop() {
        Editor.newInstall();
        Host.Task task = Editor.start();
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        StickerActivity screen = openStickers(task, editor);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.container);
        // Ten tabs match ten pager pages, titled in the order below; Recent is index 3 and Emoji
        // index 2.
        assertEquals(10, screen.getSupportActionBar().getTabCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(List.of("Accessories", "Bubbles", "Emoji", "Recent", "Glasses", "Hats", "Moustaches",
                "Rage faces", "Eyes", "Seasonal"), titles);
        assertEquals("the screen opens on the emoji", 2, pager.getCurrentItem());
        // On a new install the Recent page shows its empty text.
        assertEquals(View.VISIBLE, page(screen, 3).findViewById(R.id.emptyText).getVisibility());

        // Category 2 is Emoji; position 1 is its second sticker.
        pick(screen, 2, 1);
        editor = Editor.shown(task.until(GeneratorActivity.class, 5000));
        CaptionPanel panel = Editor.panel(editor);
        Host.idleUntil(() -> Editor.stickers(panel).size() == 1, 3000);
        assertEquals(editor.getString(R.string.helpMoveSticker), ShadowToast.getTextOfLatestToast());
        StickerData sticker = Editor.stickers(panel).get(0);
        Editor.draw(panel);
        // Centred at (120, 120) with a scaled width of 120, the sticker implies a meme 240 wide on
        // this layout.
        assertEquals("it shows in the middle, half as wide as the meme", List.of(120f, 120f, 120f),
                List.of(sticker.stickerPosition.getX(), sticker.stickerPosition.getY(), sticker.stickerWidth * sticker.stickerScale));

        // one finger drags it; the trash shows while it is held
        View trash = editor.findViewById(R.id.stickerTrashIcon);
        // A touch down on the sticker's centre starts a drag; moving by (+30, +10) puts it at
        // (150, 130), and the trash icon hides again on release.
        Editor.touch(panel, MotionEvent.ACTION_DOWN, 120, 120);
        assertEquals(View.VISIBLE, trash.getVisibility());
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 150, 130);
        Editor.touch(panel, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(View.GONE, trash.getVisibility());
        assertEquals(List.of(150f, 130f), List.of(sticker.stickerPosition.getX(), sticker.stickerPosition.getY()));

        // two fingers: twice as far apart doubles it, turning them a quarter turn turns it
        float scale = sticker.stickerScale;
        // The second finger sits 40 px right of the first, then 80 px, doubling the spacing and so
        // the scale. It then moves from (210, 130) to (130, 210): still 80 px away, but the line
        // between the fingers turns from 0° to 90°. Only a pinch happened, so the position stays
        // (150, 130).
        Editor.touch(panel, MotionEvent.ACTION_DOWN, 130, 130);
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 130, 130, 170, 130);
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 130, 130, 210, 130);
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 130, 130, 130, 210);
        Editor.touch(panel, MotionEvent.ACTION_UP, 130, 130);
        assertEquals(scale * 2, sticker.stickerScale, 0.01);
        assertEquals(90, Math.toDegrees(sticker.stickerRotation), 0.1);
        assertEquals(List.of(150f, 130f), List.of(sticker.stickerPosition.getX(), sticker.stickerPosition.getY()));

        // dropped above the top edge it is gone
        Editor.touch(panel, MotionEvent.ACTION_DOWN, 150, 130);
        // y = -20 is above the panel's top edge; releasing there removes the sticker.
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 150, -20);
        Editor.touch(panel, MotionEvent.ACTION_UP, 150, -20);
        assertTrue(Editor.stickers(panel).isEmpty());
    }

    @Test
    public void twoFingersAroundAStickerOnANarrowPictureScaleIt() throws Exception {
        Editor.newInstall();
        // A 150 × 300 picture, taller than wide, so it is letterboxed on the panel.
        Host.Task task = Editor.share(150, 300);
        pick(openStickers(task, (GeneratorActivity) task.top()), 2, 0);
        CaptionPanel panel = Editor.panel(Editor.shown(task.until(GeneratorActivity.class, 5000)));
        Host.idleUntil(() -> Editor.stickers(panel).size() == 1, 3000);
        StickerData sticker = Editor.stickers(panel).get(0);
        Editor.draw(panel);
        float scale = sticker.stickerScale;

        // the picture is letterboxed; the fingers land beside the sticker, on either side of it
        Editor.touch(panel, MotionEvent.ACTION_DOWN, 25, 150);
        // The fingers start 100 px apart (x 25 and 125) and end 150 px apart (x 0 and 150) on one
        // horizontal line, so the scale grows by 150 / 100 = 1.5, although neither finger lands on
        // the sticker.
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 25, 150, 125, 150);
        Editor.touch(panel, MotionEvent.ACTION_MOVE, 0, 150, 150, 150);
        Editor.touch(panel, MotionEvent.ACTION_UP, 0, 150);
        assertEquals(scale * 1.5f, sticker.stickerScale, 0.01);
    }

    @Test
    public void recentStickersKeepTheOrderTheyWereUsedIn() {
        Editor.newInstall();
        Host.Task task = Editor.start();
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        pick(openStickers(task, editor), 2, 1);
        editor = task.until(GeneratorActivity.class, 5000);
        pick(openStickers(task, editor), 5, 0);
        editor = task.until(GeneratorActivity.class, 5000);
        // Category 3 is Recent, so its item 0 is a sticker already used. The final count of two
        // after three picks shows that a repeat does not add a new entry.
        pick(openStickers(task, editor), 3, 0);
        // Idling gives the last pick time to be recorded before the restart.
        Host.idleFor(300);

        Editor.restart();
        task = Editor.start();
        StickerActivity screen = openStickers(task, Editor.open(task, "Angry_Cat.jpg"));
        List<Integer> recent = new ArrayList<>();
        // Reads the Recent category's sticker list directly; the grid count below checks that the
        // page shows the same two entries.
        for (Sticker sticker : Sticker.getStickers(screen).get(3).stickerArrayList) {
            recent.add(sticker.id);
        }
        // The ids must match this exact order, not only this set of ids.
        assertEquals(List.of(8, 13), recent);
        assertEquals(2, ((GridView) page(screen, 3).findViewById(R.id.stickerGrid)).getAdapter().getCount());
    }

    private static StickerActivity openStickers(Host.Task task, GeneratorActivity editor) {
        editor.findViewById(R.id.buttonAddSticker).performClick();
        return task.until(StickerActivity.class, 5000);
    }

    /** The page of a category, shown. */
    private static View page(StickerActivity screen, int category) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.container);
        // Selecting the page and idling lets the pager create its fragment, which is then found by
        // the tag the support pager adapter gives each page: "android:switcher:", the pager id, a
        // colon and the position.
        pager.setCurrentItem(category);
        Host.idleFor(100);
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + category).getView();
    }

    /** Taps a sticker on a category's page. */
    private static void pick(StickerActivity screen, int category, int position) {
        GridView grid = (GridView) page(screen, category).findViewById(R.id.stickerGrid);
        // A null view with the position as id fires the grid's item listener as a tap would.
        grid.performItemClick(null, position, position);
    }
}
