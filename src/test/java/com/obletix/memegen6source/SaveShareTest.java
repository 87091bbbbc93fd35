/*
 * Robolectric tests of saving and sharing a meme built in the editor, run with legacy graphics so
 * a bitmap drawn here can be compared byte for byte with the saved file. Editor resets the
 * install, starts the app, opens a stock meme in GeneratorActivity and answers its dialogs, while
 * Host.Task steps the activities. The first test builds a meme, saves it, overwrites it and shares
 * it; the second switches the share settings between the visible folder and the FileProvider; the
 * third runs the editor in picker mode. savedRows counts media store rows under a path, which
 * shows whether the media scan ran.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.obletix.help.NastavitveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import host.Host;

/** Saving and sharing a meme made in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {Editor.RealTabHost.class, Editor.RealTabSpec.class, Editor.FrameworkDrawables.class})
public class SaveShareTest {

    @Test
    public void memeWithCaptionsBorderAndStickerIsSavedThenShared() throws Exception {
        // Each test starts from a new install, so settings and files from other tests do not carry
        // over.
        Editor.newInstall();
        Host.Task task = Editor.start();
        GeneratorActivity first = Editor.open(task, "Angry_Cat.jpg");
        Editor.addCaption(first, "Top");
        Editor.addCaption(first, "Bottom");
        Editor.menu(first, R.id.menu_add_border);
        BorderDialog border = Editor.dialog(first);
        ((android.widget.Spinner) Editor.view(border, R.id.spinnerBottom)).setSelection(4);
        Editor.press(border, R.id.buttonOk);
        first.findViewById(R.id.buttonAddSticker).performClick();
        // The sticker is picked from the pager's page 2, whose fragment carries the tag
        // FragmentPagerAdapter gives, "android:switcher:" + pager id + ":" + position; grid item 0
        // is clicked.
        StickerActivity stickers = task.until(StickerActivity.class, 5000);
        ((GridView) stickers.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2")
                .getView().findViewById(R.id.stickerGrid)).performItemClick(null, 0, 0);
        GeneratorActivity editor = Editor.shown(task.until(GeneratorActivity.class, 5000));
        CaptionPanel panel = Editor.panel(editor);
        // The sticker is not assumed to be on the panel at once, so the test waits up to 3000 ms
        // for exactly one.
        Host.idleUntil(() -> Editor.stickers(panel).size() == 1, 3000);
        // Drawn before saving, so the saved bytes can be checked against this same bitmap.
        Bitmap made = Editor.draw(panel);

        // the name dialog offers the meme's name; a name with a reserved character is refused
        editor.findViewById(R.id.buttonSaveL).performClick();
        EditText name = nameField();
        // The proposed name is the meme's display name followed by a space and more text.
        assertTrue(name.getText().toString(), name.getText().toString().startsWith(meme(editor) + " "));
        name.setText("my/meme");
        Editor.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("A name cannot contain any of these characters: | \\ ? * < > \" : ; / + ' [ ] = . ,",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Editor.answer(AlertDialog.BUTTON_POSITIVE);
        // Dismissing the message reopens the name dialog with the refused name kept for editing.
        assertEquals("my/meme", nameField().getText().toString());
        nameField().setText("my meme");
        Editor.answer(AlertDialog.BUTTON_POSITIVE);

        // Saved under Pictures/Memes with the typed name and ".jpg" added.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Memes/my meme.jpg");
        assertTrue(Host.idleUntil(() -> editor.getString(R.string.savedToStorage).equals(ShadowToast.getTextOfLatestToast()), 5000));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        made.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Encoding the drawn bitmap at JPEG quality 90 must give exactly the saved bytes.
        assertArrayEquals("the meme as made, in JPEG at quality 90", jpeg.toByteArray(), Files.readAllBytes(saved.toPath()));
        // The height 240 grows by 48 with the bottom border chosen above.
        assertEquals(240 + 48, made.getHeight());
        // the media scan gives the saved list its row
        assertTrue(Host.idleUntil(() -> savedRows(editor, "%/Memes/my meme.jpg") == 1, 5000));

        // the same name again asks before it overwrites
        int toasts = ShadowToast.shownToastCount();
        editor.findViewById(R.id.buttonSaveL).performClick();
        nameField().setText("my meme");
        Editor.answer(AlertDialog.BUTTON_POSITIVE);
        // Same name, so an overwrite question comes before anything is written.
        assertEquals(editor.getString(R.string.overwrite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Editor.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1, 5000));

        // then shared: a picture file sent to the app the user chooses
        editor.findViewById(R.id.buttonShareL).performClick();
        // The share goes through a chooser, so the real send intent is the one inside its
        // EXTRA_INTENT.
        Intent send = Editor.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // With the default settings the shared copy is written to the hidden .memeshared folder.
        assertTrue(stream.getPath(), stream.getPath().contains("/Pictures/Memes/.memeshared/"));
        // The shared file decodes to the same height as the made meme, border included.
        assertEquals(made.getHeight(), BitmapFactory.decodeFile(stream.getPath()).getHeight());
    }

    @Test
    public void shareGoesToTheVisibleFolderOrThroughTheFileProviderAsSet() throws Exception {
        Editor.newInstall();
        Host.Task task = Editor.start();
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        Editor.addCaption(editor, "Shared");

        // With saving of shared memes on, the copy goes to the visible "Memes Shared" folder and
        // gets a media store row.
        Editor.setting(NastavitveHelper.saveSharedCheck, true);
        editor.findViewById(R.id.buttonShareL).performClick();
        Uri visible = Editor.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(visible.getPath(), visible.getPath().contains("/Pictures/Memes/Memes Shared/"));
        assertTrue(Host.idleUntil(() -> savedRows(editor, "%/Memes Shared/%") == 1, 5000));

        Editor.setting(NastavitveHelper.providerShare, true);
        Editor.setting(NastavitveHelper.saveSharedCheck, false);
        editor.findViewById(R.id.buttonShareL).performClick();
        Intent send = Editor.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri content = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is cut off with the regex, so only the authority and the memeimages path
        // are compared.
        assertEquals("content://com.obletix.memegenerator.fileprovider/memeimages/", content.toString().replaceAll("[^/]*$", ""));
        // The receiving app can only read the content URI with this grant flag set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = editor.getContentResolver().openInputStream(content)) {
            assertEquals(240, BitmapFactory.decodeStream(in).getWidth());
        }
        // Behind the content URI lies a file under the app's files directory, in memeimages.
        assertTrue(new File(editor.getFilesDir(), "memeimages/" + content.getLastPathSegment()).isFile());
    }

    @Test
    public void pickerModeReturnsTheMemeToTheAppThatAsked() {
        Editor.newInstall();
        Intent pick = Host.launcherIntent(SplashActivity.class).setAction(Intent.ACTION_PICK).setType("image/*");
        // Without the launcher category the intent is a plain pick request.
        pick.removeCategory(Intent.CATEGORY_LAUNCHER);
        Host.Task task = new Host.Task(pick);
        assertNotNull(task.until(MainActivity.class, 20000));
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        assertEquals(editor.getString(R.string.Attach), ((android.widget.TextView) editor.findViewById(R.id.shareButtonText)).getText().toString());
        // Picker mode hides saving; sharing turns into attaching.
        assertFalse(editor.findViewById(R.id.buttonSaveL).isShown());
        Editor.addCaption(editor, "Attached");
        editor.findViewById(R.id.buttonShareL).performClick();
        // Each poll steps the task, so the result travels down until the splash is on top and
        // finishing.
        Host.idleUntil(() -> { task.step(); return task.top() instanceof SplashActivity && task.top().isFinishing(); }, 5000);
        SplashActivity splash = (SplashActivity) task.top();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(splash).getResultCode());
        Uri attached = shadowOf(splash).getResultIntent().getData();
        // The attached picture is written to the same hidden folder as a default share.
        assertTrue(attached.getPath(), attached.getPath().contains("/Pictures/Memes/.memeshared/"));
    }

    private static String meme(GeneratorActivity editor) {
        // The meme's index arrives in the "zaporedni" extra; if it is missing, -1 makes get throw.
        return Meme.getMemeSeznam(editor).get(editor.getIntent().getIntExtra("zaporedni", -1)).getImeZaPrikaz();
    }

    private static EditText nameField() {
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** The rows the saved list's query finds in the media store under the path. */
    private static int savedRows(GeneratorActivity editor, String path) {
        // The path is matched with SQL like, so "%" in it stands for any run of characters.
        try (Cursor rows = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " like ?",
                new String[] {path}, null)) {
            return rows.getCount();
        }
    }
}
