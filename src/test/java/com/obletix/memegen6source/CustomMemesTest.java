/*
 * Drives the meme app through the MemeApp rule. Pictures taken from the gallery or the camera are
 * copied into the hidden custom folder, resized by a chosen quality and handed to the editor
 * through DataTransferHelper. The custom list shows newest first with background thumbnails and
 * deletes the checked rows. Old custom memes registered in the media store are imported into the
 * hidden folder. Files are placed under the public Pictures directory before the app starts so the
 * app finds them when it first looks.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.GridView;

import com.obletix.help.DataTransferHelper;
import com.obletix.help.NastavitveHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/** Custom memes from the gallery or the camera, their list, and the old ones imported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class CustomMemesTest {

    /**
     * A rule instance per test, through which each test starts the app.
     */
    @Rule
    public final MemeApp app = new MemeApp();

    @Test
    public void galleryPictureIsCopiedItsQualityChosenAndEdited() {
        Host.Task task = app.start();
        MainActivity main = (MainActivity) task.top();
        // A 3000 by 2000 JPEG under Pictures/Camera is registered in the media store, so the
        // gallery result can be a content URI that resolves.
        File photo = MemeApp.jpeg(new File(pictures(), "Camera/beach.jpg"), 3000, 2000);
        Uri inGallery = MemeApp.addToMediaStore(photo);

        GridView sheet = openAddSheet(main);
        assertEquals(List.of("Gallery", "Camera"), MemeApp.rows(sheet));
        MemeApp.click(sheet, 0);
        ShadowActivity.IntentForResult pick = MemeApp.external(main);
        // The gallery pick uses request code 1, and the camera later uses 2.
        assertEquals(1, pick.requestCode);
        // The started intent wraps the picker in EXTRA_INTENT, as a chooser does, so the action
        // and type are checked on the inner intent.
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The picked URI is delivered against the chooser intent that was started.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(inGallery));
        // Copying runs off the main thread, so the wait polls until the dialog titled with the
        // quality question appears.
        Host.idleUntil(() -> MemeApp.dialog() != null && main.getString(R.string.SelectPicQuality)
                .equals(String.valueOf(shadowOf(MemeApp.dialog()).getTitle())), 5000);
        // The copy lands in the hidden custom folder under the same base name, but with a .jpeg
        // extension.
        File copy = new File(WorkPaths.getCustomHiddenMemes(main), "beach.jpeg");
        assertTrue(copy.exists());
        AlertDialog quality = MemeApp.dialog();
        assertEquals("up to 1024, up to 2048 and full size", 3, quality.getListView().getAdapter().getCount());
        // Item 1 is the "up to 2048" choice. A width of 3000 exceeds 2048, so the picture is
        // halved once to 1500 by 1000.
        MemeApp.click(quality.getListView(), 1);

        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(GeneratorActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("custom", false));
        Bitmap handed = DataTransferHelper.getBitmapTransfer();
        assertEquals("halved once", 1500, handed.getWidth());
        // The bitmap is put back before the editor is brought up, so the editor still has one to
        // take after it was read here.
        DataTransferHelper.setBitmapTransfer(handed);
        assertNotNull(task.until(GeneratorActivity.class, 5000));
    }

    @Test
    public void cameraPictureIsEditedKeptOutOfSavedAndACancelLeavesNothing() throws Exception {
        MainActivity main = (MainActivity) app.start().top();
        MemeApp.click(openAddSheet(main), 1);
        // With no activity resolving the capture intent, the camera row only shows a toast.
        assertEquals("no camera app on this device", main.getString(R.string.noCameraApp), ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE lets the camera row start an external
        // capture.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The same capture is run once accepted and once cancelled, checking both outcomes against
        // the shot file.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            MemeApp.click(openAddSheet(main), 1);
            ShadowActivity.IntentForResult capture = MemeApp.external(main);
            assertEquals(2, capture.requestCode);
            File shot = MainActHelper.cameraFile;
            // The hidden folder path comes with a trailing slash, so one is appended to the parent
            // before comparing.
            assertEquals(WorkPaths.getCustomHiddenMemes(main), shot.getParent() + "/");
            // the camera app writes the picture where it was asked to
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File taken = MemeApp.jpeg(new File(main.getCacheDir(), "taken.jpg"), 800, 600);
            // The picture is written through the content resolver to the requested output URI,
            // doing the camera app's part.
            try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
                Files.copy(taken.toPath(), out);
            }
            shadowOf(main).receiveResult(capture.intent, result, null);
            Host.idleFor(600);
            if (result == Activity.RESULT_OK) {
                Intent edit = Host.nextStarted();
                // An 800 pixel wide shot leaves a single quality, so no question is asked and the
                // editor gets the width unchanged.
                assertEquals("one quality: no question", GeneratorActivity.class.getName(), edit.getComponent().getClassName());
                assertEquals(800, DataTransferHelper.getBitmapTransfer().getWidth());
                assertTrue(shot.exists());
            } else {
                // On cancel the app reports that nothing was added and deletes the file it
                // prepared.
                assertEquals(main.getString(R.string.customMemeNotAdded), MemeApp.message(MemeApp.dialog()));
                assertFalse(shot.exists());
            }
        }
        MemeApp.drawer(main, 4);
        Host.idleFor(600);
        // Drawer item 4 is the saved memes list. It shows only the empty row, proving the hidden
        // custom folder is not listed there.
        assertEquals("the hidden custom folder stays out of the saved memes", List.of(""), MemeApp.rows(MemeApp.list(main)));
    }

    @Test
    public void customListIsNewestFirstOpensAndDeletesTheChecked() {
        File dir = new File(pictures(), "Memes/.hidenCustom");
        // The older file is backdated one minute so the order of the two files does not depend on
        // write timing.
        MemeApp.jpeg(new File(dir, "older.jpg"), 400, 300).setLastModified(System.currentTimeMillis() - 60000);
        MemeApp.jpeg(new File(dir, "newer.jpg"), 400, 300);
        MainActivity main = (MainActivity) app.start().top();
        MemeApp.drawer(main, 5);
        // The list fills in the background: two memes plus the trailing empty row make three.
        Host.idleUntil(() -> MemeApp.rows(MemeApp.list(main)).size() == 3, 5000);
        AbsListView list = MemeApp.list(main);
        assertEquals(List.of("newer", "older", ""), MemeApp.rows(list));
        File thumbnails = new File(WorkPaths.getCustomThumbnailCachePath(main));
        // Thumbnails are written per file into the custom thumbnail cache, also in the background.
        Host.idleUntil(() -> new File(thumbnails, "older.jpg").exists(), 5000);
        assertTrue(new File(thumbnails, "newer.jpg").exists());

        MemeApp.click(list, 0);
        assertEquals(GeneratorActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // Delete with nothing checked only shows a toast.
        main.findViewById(R.id.buttonDeleteL).performClick();
        assertEquals(main.getString(R.string.noMemeSelect), ShadowToast.getTextOfLatestToast());
        // Pressing favButton in a freshly built view for row 1 checks "older" for deletion.
        list.getAdapter().getView(1, null, list).findViewById(R.id.favButton).performClick();
        main.findViewById(R.id.buttonDeleteL).performClick();
        AlertDialog confirm = MemeApp.dialog();
        // The confirmation message begins with the first message part followed by the count, here
        // 1.
        assertTrue(MemeApp.message(confirm).startsWith(main.getString(R.string.deleteSavedPart1) + " 1 "));
        // Confirming removes the row, the picture and its thumbnail.
        MemeApp.press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("newer", ""), MemeApp.rows(list));
        assertFalse(new File(dir, "older.jpg").exists());
        assertFalse(new File(thumbnails, "older.jpg").exists());
    }

    @Test
    public void oldCustomMemesFromTheMediaStoreAreImported() {
        // The old meme sits in Pictures/Memes/Custom and is known to the media store, which is
        // where the import looks.
        File old = MemeApp.jpeg(new File(pictures(), "Memes/Custom/old one.jpg"), 200, 200);
        MemeApp.addToMediaStore(old);
        MainActivity main = (MainActivity) app.start().top();
        MemeApp.drawer(main, 5);
        // Opening the custom list first asks whether to import. Answering yes starts the import,
        // and a result message follows.
        Host.idleUntil(() -> MemeApp.dialog() != null
                && MemeApp.message(MemeApp.dialog()).equals(main.getString(R.string.mg5CustomImportMsg03)), 5000);
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        Host.idleUntil(() -> MemeApp.message(MemeApp.dialog()).startsWith(main.getString(R.string.mg5CustomImportMsg01)), 5000);
        assertEquals("Imported 1 custom memes.", MemeApp.message(MemeApp.dialog()));
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        Host.idleUntil(() -> MemeApp.rows(MemeApp.list(main)).contains("old one"), 5000);
        assertEquals(List.of("old one", ""), MemeApp.rows(MemeApp.list(main)));
        // The import moves the file into the hidden folder, removes the original and stores import
        // status 1.
        assertTrue(new File(WorkPaths.getCustomHiddenMemes(main), "old one.jpg").exists());
        assertFalse("the old row and file are gone", old.exists());
        assertEquals(1, NastavitveHelper.getCustomImportStatuts(main));
    }

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** The add button of the list shown, tapped: its bottom sheet's items. */
    private static GridView openAddSheet(MainActivity main) {
        main.findViewById(R.id.buttonAddContent).performClick();
        // The add button shows a managed dialog, and its GridView holds the Gallery and Camera
        // items.
        return MemeApp.find(MemeApp.managedDialog(main).getWindow().getDecorView(), GridView.class);
    }
}
