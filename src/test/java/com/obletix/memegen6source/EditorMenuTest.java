/*
 * Drives the editor's options menu and its back confirmation from a fresh install: a meme image
 * missing from the assets, cropping, the help text, the report mail and the question on leaving.
 * Image downloads are answered by a local HTTP server that the JVM reaches as its HTTP proxy, set
 * through system properties in serve. The @After method clears those properties and stops the
 * server, so no later test sends its requests to a closed port. Each test begins with
 * Editor.newInstall and Editor.start, which clear the app's statics and open the main screen.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import host.Host;

/** The editor's menu (image download, crop, help, report) and its back confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {Editor.RealTabHost.class, Editor.RealTabSpec.class, Editor.FrameworkDrawables.class})
public class EditorMenuTest {

    // Set by serve and replaced on each call; it stays null in tests that never call serve, which
    // is why stopServer checks it.
    private HttpServer server;

    @After
    public void stopServer() {
        // The proxy properties are JVM-wide, so they are cleared whether or not a server was
        // started.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            // A delay of 0 closes the server at once, without waiting for exchanges still in
            // progress.
            server.stop(0);
        }
    }

    @Test
    public void imageNotShippedComesFromFilesOrTheDownloadAndCanBeDownloadedAgain() throws Exception {
        Editor.newInstall();
        Host.Task task = Editor.start();
        // a meme whose image is not among the app's assets
        Meme gone = null;
        // Keeps the last meme in the list whose image name matches; if none matches, gone stays
        // null and the reflective set below throws a NullPointerException.
        for (Meme meme : Meme.getMemeSeznam(task.top())) {
            gone = "Angry_Cat.jpg".equals(meme.getImeSlike()) ? meme : gone;
        }
        // The private image name is changed by reflection so that the meme names an image the
        // assets do not hold.
        Field image = Meme.class.getDeclaredField("imeSlike");
        image.setAccessible(true);
        image.set(gone, "Gone_Cat.jpg");
        // A 100 x 50 PNG in files/memes plays the copy kept from an earlier download; its width of
        // 100 tells it apart from the server's 120-pixel picture.
        File kept = new File(task.top().getFilesDir(), "memes/Gone_Cat.jpg");
        kept.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kept)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // a copy downloaded earlier is used, and the menu offers to download it again
        GeneratorActivity editor = Editor.open(task, "Gone_Cat.jpg");
        // A width of 100 proves the editor loaded the kept file from the files directory.
        assertEquals(100, Editor.panel(editor).getBitmapForExport().getWidth());
        // The menu is built directly because Editor.menu only selects an item and never creates
        // the menu.
        RoboMenu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_redownload_image).isVisible());

        // downloading again fetches it from the image host
        serve(200);
        // Selecting the item first shows an alert with the downloadAgain message; only its
        // positive button starts the download.
        Editor.menu(editor, R.id.menu_redownload_image);
        assertEquals(editor.getString(R.string.downloadAgain), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Editor.answer(AlertDialog.BUTTON_POSITIVE);
        // Each poll advances the task with step, and the wait ends once an activity other than the
        // old editor is on top.
        Host.idleUntil(() -> { task.step(); return task.top() != editor; }, 5000);
        GeneratorActivity again = Editor.shown((GeneratorActivity) task.top());
        assertEquals(120, Editor.panel(again).getBitmapForExport().getWidth());
        // Both the new editor's image and the file on disk are now 120 wide, so the download
        // replaced the kept copy.
        assertEquals(120, BitmapFactory.decodeFile(kept.getPath()).getWidth());

        // when the host fails, the user may try again or leave
        server.stop(0);
        // A second server answers 404 with no body; the kept file is deleted so the next opening
        // has to download.
        serve(404);
        kept.delete();
        again.onBackPressed();
        task.until(MainActivity.class, 5000);
        GeneratorActivity failing = Editor.pick(task, "Gone_Cat.jpg");
        assertTrue(Host.idleUntil(() -> editor.getString(R.string.downloadTryAgain).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        Editor.answer(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer to the retry alert finishes the editor.
        assertTrue(failing.isFinishing());
    }

    /** The image hosts, reached through a local proxy: a 120 x 60 picture, or the status given. */
    private void serve(int status) throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/memedata/memes/Gone_Cat.jpg", exchange -> {
            // For 200 the length header is the picture's byte count; -1 tells the server that no
            // body follows.
            exchange.sendResponseHeaders(status, status == 200 ? picture.size() : -1);
            if (status == 200) {
                exchange.getResponseBody().write(picture.toByteArray());
            }
            exchange.close();
        });
        server.start();
        // The app's plain HTTP requests now go to this port, and the server answers by request
        // path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Test
    public void cropReopensTheEditorWithTheCroppedImage() {
        Editor.newInstall();
        Host.Task task = Editor.start();
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        Editor.menu(editor, R.id.menu_crop_image);
        // The crop screen is an activity of the cropping library, started on top of the editor.
        CropImage crop = task.until(CropImage.class, 5000);
        assertNotNull(crop);
        // The editor writes the image to a file in its files directory before the crop screen
        // opens.
        assertTrue(new File(editor.getFilesDir(), "ZomboImageCrop.jpg").isFile());
        // The OK button is found by its label in the crop screen's content view.
        button(crop.findViewById(android.R.id.content), "OK").performClick();

        // The wait ends only when a GeneratorActivity other than the first editor is on top.
        Host.idleUntil(() -> { task.step(); return task.top() instanceof GeneratorActivity && task.top() != editor; }, 5000);
        GeneratorActivity cropped = Editor.shown((GeneratorActivity) task.top());
        assertTrue(editor.isFinishing());
        Bitmap image = Editor.panel(cropped).getBitmapForExport();
        // The new editor shows a 192 x 192 image and treats it as a custom image, so its example
        // button reads Rotate.
        assertEquals(java.util.List.of(192, 192), java.util.List.of(image.getWidth(), image.getHeight()));
        assertEquals("Rotate", ((android.widget.TextView) cropped.findViewById(R.id.exampleButtonText)).getText().toString());
    }

    /** The button with the given label in a view tree. */
    private static View button(View view, String label) {
        // Searches depth first, in child order, and returns the first Button whose text equals the
        // label.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        // Reached for a leaf that does not match, or a group in which no child matched.
        return null;
    }

    @Test
    public void helpReportAndTheQuestionOnLeavingWithChanges() {
        Editor.newInstall();
        Host.Task task = Editor.start();
        GeneratorActivity editor = Editor.open(task, "Angry_Cat.jpg");
        Editor.menu(editor, R.id.menu_help);
        assertEquals(editor.getString(R.string.help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(editor.getString(R.string.helpAddCaption)));

        Editor.addCaption(editor, "Top");
        Editor.addCaption(editor, "Bottom");
        Editor.menu(editor, R.id.menu_report_meme);
        // The report starts a chooser; the mail intent travels inside it as its EXTRA_INTENT.
        Intent mail = Editor.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("report@mail.example", mail.getData().getSchemeSpecificPart());
        // The body holds each caption's text followed by a newline, in caption order; the full
        // body is the failure message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Top\nBottom\n"));

        // with the setting on, leaving after changes asks first
        Editor.setting("askOnGenClose", true);
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.askOnGeneratorClose), shadowOf(ask).getMessage());
        // The negative answer keeps the editor open.
        Editor.answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        // The second back press shows the question again, and the positive answer finishes the
        // editor.
        Editor.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());

        // without changes it closes at once
        task.until(MainActivity.class, 5000);
        GeneratorActivity unchanged = Editor.open(task, "Angry_Cat.jpg");
        // The setting is still on, but this editor has no captions, so back finishes it with no
        // question.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
    }
}
