/*
 * Exercises the meme editor's jobs through the helpers in Editor: the caption bar, text and colour
 * settings, borders, dialogs that survive a rebuild, shared pictures and the example button. The
 * @Before method clears the app's statics and opens the main screen, so each test picks its meme
 * from a fresh task. Taps and drags are given in image pixels, which Editor.touch turns into
 * screen coordinates from the panel's scale and offset. The colour test restarts the app partway
 * through to check which recent colours were saved. The last test runs the caption fitting class
 * alone, without an activity.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import afzkl.development.colorpickerview.view.ColorPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The meme editor's jobs, each from the app's start with a meme picked from the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {Editor.RealTabHost.class, Editor.RealTabSpec.class, Editor.FrameworkDrawables.class})
public class EditorTest {

    // Set before each test; the colour test replaces it after a restart.
    private Host.Task task;

    @Before
    public void newInstall() {
        Editor.newInstall();
        task = Editor.start();
    }

    @Test
    public void stockMemeOpensWithItsImageAndFirstExampleAsPlaces() throws Exception {
        GeneratorActivity editor = Editor.open(task, "Two_Buttons_Robot.jpg");
        CaptionPanel panel = Editor.panel(editor);
        Bitmap asset = BitmapFactory.decodeStream(editor.getAssets().open("memes/Two_Buttons_Robot.jpg"));
        Bitmap shown = panel.getBitmapForExport();
        // The shown image has the asset's own width and height, so it is not scaled for export.
        assertEquals(List.of(asset.getWidth(), asset.getHeight()), List.of(shown.getWidth(), shown.getHeight()));

        // the first example's three texts are the places the user's captions take, in order
        Editor.addCaption(editor, "Cats");
        Editor.addCaption(editor, "Dogs");
        CaptionData first = panel.getCaptionData(0);
        CaptionData second = panel.getCaptionData(1);
        // These places come from the meme's first example; the second caption differs from the
        // first only in startX (180 against 60).
        assertEquals(List.of(60f, 10f, 45f), List.of(first.startX, first.startY, first.width));
        assertEquals(List.of(180f, 10f, 45f), List.of(second.startX, second.startY, second.width));
        assertTrue(first.userUperCase);
    }

    @Test
    public void captionBarAddsSelectsMovesAndRemovesCaptions() {
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        CaptionPanel panel = Editor.panel(editor);
        // The image height in pixels; the caption places below are checked against fractions of
        // it.
        int height = panel.getBitmapForExport().getHeight();

        // typing shows the caption before Done
        editor.findViewById(R.id.buttonAddCaption).performClick();
        EditText field = (EditText) editor.findViewById(R.id.editTextCaption);
        field.setText("Live");
        // Setting the text alone adds a caption while typing, so the wait is for one caption (at
        // most 3 s).
        Host.idleUntil(() -> panel.getCaptionArray().size() == 1, 3000);
        assertEquals("Live", panel.getCaptionData(0).text);
        // a keyboard action other than Done sends no key event and commits nothing
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // Still one caption: the Next action added none.
        assertEquals(1, panel.getCaptionArray().size());
        // enter sets the same caption's text and commits it with Done.
        Editor.enter(editor, "Top");
        for (String text : new String[] {"Bottom", "Middle", "Quarter"}) {
            Editor.addCaption(editor, text);
        }
        // The hint is the latest toast, and exactly three toasts have been shown by this point.
        assertEquals("Tap and drag a caption to move it.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());

        List<CaptionData> captions = panel.getCaptionArray();
        assertEquals("Top", captions.get(0).text);
        // First caption within the top tenth; the second is laid out bottom to top below 90 %.
        assertTrue(captions.get(0).startY < height / 10f);
        assertTrue(captions.get(1).bottomToTop && captions.get(1).startY > height * 0.9f);
        // The third is centred on half the height (1 pixel tolerance), the fourth on a quarter (8
        // pixels).
        assertEquals(height / 2f, captions.get(2).startY + captions.get(2).height / 2, 1);
        assertEquals(height / 4f, captions.get(3).startY + captions.get(3).height / 2, 8);

        // a tap selects the caption and puts its text in the bar for editing
        CaptionData top = captions.get(0);
        // The tap is at the caption's startX and its vertical middle, given in image pixels.
        Editor.tap(panel, top.startX, top.getTop() + top.height / 2);
        assertEquals(0, panel.getSelectedCaptionIndex());
        assertEquals("Top", field.getText().toString());
        Editor.enter(editor, "New top");
        // Editing changes the same CaptionData object, so top shows the new text.
        assertEquals("New top", top.text);

        // a drag moves it; a locked one stays and says so
        float y = top.startY;
        Editor.tap(panel, top.startX, top.getTop() + top.height / 2);
        Editor.drag(panel, top.startX, top.getTop() + top.height / 2, top.startX, top.getTop() + top.height / 2 + 40);
        // A 40-pixel drag moves startY by 40, to within 1 pixel.
        assertEquals(y + 40, top.startY, 1);
        Editor.tap(panel, top.startX, top.getTop() + top.height / 2);
        editor.findViewById(R.id.imageButtonSettings).performClick();
        TextSettingsDialog settings = Editor.dialog(editor);
        ((CheckBox) Editor.view(settings, R.id.chkLockPosition)).setChecked(true);
        Editor.press(settings, R.id.buttonOk);
        Editor.drag(panel, top.startX, top.getTop() + top.height / 2, top.startX, top.getTop() + top.height / 2 + 40);
        // After the lock a second drag leaves startY where the first drag put it, and the toast
        // says so.
        assertEquals(y + 40, top.startY, 1);
        assertEquals(editor.getString(R.string.captionLocked), ShadowToast.getTextOfLatestToast());

        // the remove button removes the selected caption; a blank one goes when deselected
        Editor.tap(panel, top.startX, top.getTop() + top.height / 2);
        editor.findViewById(R.id.imageButtonRemoveCaption).performClick();
        // captions is the panel's own list, so removal shows in it: three left and top gone.
        assertEquals(3, captions.size());
        assertFalse(captions.contains(top));
        // A caption of blanks is not kept, so the count stays 3.
        Editor.addCaption(editor, "  ");
        assertEquals(3, panel.getCaptionArray().size());
    }

    @Test
    public void textSettingsGoToTheNextCaptionOrTheSelectedOne() {
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        CaptionPanel panel = Editor.panel(editor);

        // the caption bar is open and nothing is selected: the settings are for the caption typed next
        editor.findViewById(R.id.buttonAddCaption).performClick();
        editor.findViewById(R.id.imageButtonSettings).performClick();
        TextSettingsDialog settings = Editor.dialog(editor);
        Spinner fonts = (Spinner) Editor.view(settings, R.id.font_spinner);
        // The font list has 23 entries, so index 22 is the last.
        assertEquals(23, fonts.getCount());
        fonts.setSelection(22);
        // The values asserted below (size 4, outline 0, width 15) are what these controls set.
        Editor.view(settings, R.id.buttonSize05).performClick();
        ((CheckBox) Editor.view(settings, R.id.chkUperCase)).setChecked(false);
        ((CheckBox) Editor.view(settings, R.id.chk3rdRow)).setChecked(true);
        ((TabHost) Editor.view(settings, R.id.tabs)).setCurrentTab(1);
        Host.idleFor(50);
        // The outline and width controls are on the second tab, which is shown first.
        Editor.view(settings, R.id.buttonOutLineSize01).performClick();
        ((SeekBar) Editor.view(settings, R.id.seekBarTextWidth)).setProgress(0);
        CheckBox lockX = (CheckBox) Editor.view(settings, R.id.chkLockX);
        CheckBox lockY = (CheckBox) Editor.view(settings, R.id.chkLockY);
        lockX.setChecked(true);
        lockY.setChecked(true);
        // Checking Y unchecks X, so only lockY stays on.
        assertFalse("the two locks exclude each other", lockX.isChecked());
        Editor.press(settings, R.id.buttonOk);
        // No caption was selected, so the settings go to the caption typed now.
        Editor.enter(editor, "Styled");

        CaptionData styled = panel.getCaptionData(0);
        assertEquals(List.of(22, 4, 0), List.of(styled.fontType, styled.fontSize, styled.outlineSize));
        assertEquals(List.of(false, true, false, true), List.of(styled.userUperCase, styled.thirdRow, styled.lockX, styled.lockY));
        assertEquals(15f, styled.width, 0);

        // a locked Y keeps a dragged caption on its line
        float y = styled.startY;
        float x = styled.startX;
        Editor.tap(panel, x, styled.getTop() + styled.height / 2);
        Editor.drag(panel, x, styled.getTop() + styled.height / 2, x + 30, styled.getTop() + styled.height / 2 + 30);
        // The drag goes 30 right and 30 down; with Y locked only startX moves, by 30.
        assertEquals(List.of(x + 30, y), List.of(styled.startX, styled.startY));

        // a selected caption takes the settings on OK, and not on Cancel
        editor.findViewById(R.id.imageButtonSettings).performClick();
        settings = Editor.dialog(editor);
        ((Spinner) Editor.view(settings, R.id.font_spinner)).setSelection(5);
        Editor.press(settings, R.id.buttonCancel);
        // Cancel leaves the font at 22.
        assertEquals(22, styled.fontType);
        editor.findViewById(R.id.imageButtonSettings).performClick();
        settings = Editor.dialog(editor);
        ((Spinner) Editor.view(settings, R.id.font_spinner)).setSelection(5);
        Editor.press(settings, R.id.buttonOk);
        assertEquals(5, styled.fontType);
        Editor.addCaption(editor, "Next");
        assertEquals("a new caption keeps the last font", 5, panel.getCaptionData(1).fontType);
    }

    @Test
    public void colourPickersSetFillOutlineAndBorderAndKeepRecentColoursInOrder() {
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        CaptionPanel panel = Editor.panel(editor);
        Editor.addCaption(editor, "Colours");
        CaptionData caption = panel.getCaptionData(0);
        Editor.tap(panel, caption.startX, caption.getTop() + caption.height / 2);

        editor.findViewById(R.id.imageButtonColor).performClick();
        TextColorDialog colours = Editor.dialog(editor);
        Editor.pick(Editor.view(colours, R.id.color_picker_view), 0, 1, 1);
        // Hue 0 at the top of the bar, with full saturation and brightness, gives pure red.
        assertEquals(Color.RED, ((ColorPanelView) Editor.view(colours, R.id.color_panel_new)).getColor());
        ((TabHost) Editor.view(colours, R.id.tabs)).setCurrentTab(1);
        Host.idleFor(50);
        // The second tab sets the outline; hue 0.5, halfway down the bar, gives cyan.
        Editor.pick(Editor.view(colours, R.id.color_picker_view), 0.5f, 1, 1);
        Editor.press(colours, R.id.buttonOk);
        assertEquals(List.of(Color.RED, Color.CYAN), List.of(caption.colorIn, caption.colorOut));

        Editor.menu(editor, R.id.menu_add_border);
        BorderDialog border = Editor.dialog(editor);
        ((TabHost) Editor.view(border, R.id.tabs)).setCurrentTab(1);
        Host.idleFor(50);
        Editor.pick(Editor.view(border, R.id.color_picker_view), 0, 1, 1);
        Editor.press(border, R.id.buttonOk);
        // The border colour goes into the meme data, not into the caption.
        assertEquals(Color.RED, MemeData.getMemeData(false).borderColor);
        Host.idleFor(200);

        // after a restart the recent colours come back in the order they were saved
        Editor.restart();
        task = Editor.start();
        editor = Editor.open(task, "Angry_Cat.jpg");
        editor.findViewById(R.id.imageButtonColor).performClick();
        // Red then cyan were added at the end and the two oldest whites dropped: black, black,
        // red, cyan.
        assertEquals(List.of(Color.BLACK, Color.BLACK, Color.RED, Color.CYAN), recentColours(Editor.dialog(editor)));
        Editor.press(Editor.dialog(editor), R.id.buttonCancel);
        Editor.menu(editor, R.id.menu_add_border);
        border = Editor.dialog(editor);
        ((TabHost) Editor.view(border, R.id.tabs)).setCurrentTab(1);
        Host.idleFor(50);
        // The border list took only red: white, black, black, red.
        assertEquals(List.of(Color.WHITE, Color.BLACK, Color.BLACK, Color.RED), recentColours(border));
    }

    // Reads the four recent colour panels in order 01 to 04; the last is the newest.
    private static List<Integer> recentColours(android.support.v4.app.DialogFragment dialog) {
        List<Integer> colours = new ArrayList<>();
        for (int id : new int[] {R.id.color_panel_recent_01, R.id.color_panel_recent_02,
                R.id.color_panel_recent_03, R.id.color_panel_recent_04}) {
            colours.add(((ColorPanelView) Editor.view(dialog, id)).getColor());
        }
        return colours;
    }

    @Test
    public void bordersAddSidesInStepsOfTheHeightAndPlaceOrKeepCaptions() {
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        CaptionPanel panel = Editor.panel(editor);
        Editor.addCaption(editor, "Top");
        CaptionData top = panel.getCaptionData(0);
        float topY = top.startY;

        // 10 % of the height on top, 20 % on the left: the captions go to their places on the new image
        border(editor, 2, 0, 4, 0, false);
        Bitmap image = panel.getBitmapForExport();
        assertEquals(List.of(240 + 48, 240 + 24), List.of(image.getWidth(), image.getHeight()));
        // startX moves to 144 while startY stays the same.
        assertEquals(List.of(144f, topY), List.of(top.startX, top.startY));

        // with "keep captions" they stay where they were on the picture when the border changes
        border(editor, 0, 2, 0, 0, true);
        image = panel.getBitmapForExport();
        assertEquals(List.of(240, 240 + 24), List.of(image.getWidth(), image.getHeight()));
        assertEquals(List.of(144f - 48, topY - 24), List.of(top.startX, top.startY));
    }

    @Test
    public void dialogsOpenWhenTheSystemRebuildsTheEditorStillWork() {
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");

        // the border dialog, rebuilt on either tab, sets the rebuilt editor's border
        Editor.menu(editor, R.id.menu_add_border);
        // The editor is rebuilt with the border dialog open on tab 0, then again on tab 1, and the
        // third dialog is the one used.
        editor = Editor.rebuilt(editor);
        ((TabHost) Editor.view(Editor.dialog(editor), R.id.tabs)).setCurrentTab(1);
        editor = Editor.rebuilt(editor);
        BorderDialog border = Editor.dialog(editor);
        ((TabHost) Editor.view(border, R.id.tabs)).setCurrentTab(0);
        Host.idleFor(50);
        ((Spinner) Editor.view(border, R.id.spinnerTop)).setSelection(2);
        Editor.press(border, R.id.buttonOk);
        Bitmap image = Editor.draw(Editor.panel(editor));
        // Top index 2 again adds 24 pixels to the 240-pixel height.
        assertEquals(List.of(240, 240 + 24), List.of(image.getWidth(), image.getHeight()));

        // the text settings close on OK; a colour picked is the newest recent one
        editor.findViewById(R.id.imageButtonSettings).performClick();
        editor = Editor.rebuilt(editor);
        Editor.press(Editor.dialog(editor), R.id.buttonOk);
        // After OK the fragment manager holds no dialog under the tag.
        assertEquals(null, Editor.dialog(editor));
        editor.findViewById(R.id.imageButtonColor).performClick();
        editor = Editor.rebuilt(editor);
        TextColorDialog colours = Editor.dialog(editor);
        Editor.pick(Editor.view(colours, R.id.color_picker_view), 0, 1, 1);
        Editor.press(colours, R.id.buttonOk);
        // The colour picked goes to the last slot of the recent list, index 3.
        assertEquals(Color.RED, TextColorDialog.recentColors[3]);
    }

    // Sets each side's spinner index and the keep flag, presses OK, then draws the panel so its
    // export bitmap shows the new border.
    private static void border(GeneratorActivity editor, int top, int bottom, int left, int right, boolean keep) {
        Editor.menu(editor, R.id.menu_add_border);
        BorderDialog dialog = Editor.dialog(editor);
        ((Spinner) Editor.view(dialog, R.id.spinnerTop)).setSelection(top);
        ((Spinner) Editor.view(dialog, R.id.spinnerBottom)).setSelection(bottom);
        ((Spinner) Editor.view(dialog, R.id.spinnerLeft)).setSelection(left);
        ((Spinner) Editor.view(dialog, R.id.spinnerRight)).setSelection(right);
        ((CheckBox) Editor.view(dialog, R.id.checkDontAdjustCaption)).setChecked(keep);
        Editor.press(dialog, R.id.buttonOk);
        Editor.draw(Editor.panel(editor));
    }

    @Test
    public void sharedPictureOpensAsCustomImageThatRotatesAndSquares() throws Exception {
        // A 300 x 150 picture is shared into the app and opens as a custom image.
        GeneratorActivity editor = (GeneratorActivity) Editor.share(300, 150).top();
        CaptionPanel panel = Editor.panel(editor);
        Bitmap image = panel.getBitmapForExport();
        assertEquals(List.of(300, 150), List.of(image.getWidth(), image.getHeight()));

        // for a custom image the example button rotates it a quarter turn
        assertEquals("Rotate", ((TextView) editor.findViewById(R.id.exampleButtonText)).getText().toString());
        editor.findViewById(R.id.buttonExampleL).performClick();
        image = Editor.draw(panel);
        // A quarter turn swaps the sides: 150 x 300.
        assertEquals(List.of(150, 300), List.of(image.getWidth(), image.getHeight()));

        // a square border pads the short side on both ends
        Editor.menu(editor, R.id.menu_add_border);
        BorderDialog dialog = Editor.dialog(editor);
        ((CheckBox) Editor.view(dialog, R.id.checkMakeSquare)).setChecked(true);
        Editor.press(dialog, R.id.buttonOk);
        image = Editor.draw(panel);
        // The short side of 150 is padded to match the long side of 300.
        assertEquals(List.of(300, 300), List.of(image.getWidth(), image.getHeight()));
    }

    @Test
    public void exampleButtonCyclesTheStockMemesExamples() {
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        CaptionPanel panel = Editor.panel(editor);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.buttonExampleL).performClick();
            Editor.draw(panel);
            List<CaptionData> captions = panel.getCaptionArray();
            // Each example puts a caption near the top and a second one laid out bottom to top.
            assertTrue(captions.get(0).startY < 20 && captions.get(1).bottomToTop);
            shown.add(captions.get(0).text + " / " + captions.get(1).text);
        }
        // The third press shows the first pair again, so the button wraps around.
        assertEquals(List.of("STARTS A DIET / ORDERS A PIZZA", "MONDAY MORNING / ALREADY TIRED",
                "STARTS A DIET / ORDERS A PIZZA"), shown);
    }

    @Test
    public void twoWordsTooWideEvenInTwoRowsTakeTheSmallestSizeTried() {
        CaptionFormat format = new CaptionFormat("AAAAAAAA BBBBBBBB", 40f, 0, 11, new Paint());
        format.formatToFit(false);
        // Each word goes on its own row with a trailing space.
        assertEquals(List.of("AAAAAAAA ", "BBBBBBBB "), format.rows);
        // Even on two rows the words do not fit, so the font size ends at the smallest tried, 4.
        assertEquals(4f, format.fontSize, 0.001f);
    }
}
