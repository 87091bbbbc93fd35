/*
 * Sends image share intents straight to ShareToMemeGen and checks what follows: a readable picture
 * is copied as a custom meme and opened in GeneratorActivity, and a share without a stream shows
 * an error dialog whose OK button finishes the screen. Pictures are written as JPEGs into the
 * public Pictures folder and registered in the media store, so the share carries a content URI as
 * a gallery share would.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/** A picture shared into the app from another app opens in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class ShareIntoAppTest {

    @Rule
    public final MemeApp app = new MemeApp();

    private static Uri galleryPicture(String name, int width) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Returns the media-store URI of a new JPEG of the given width and 480 pixels high.
        return MemeApp.addToMediaStore(MemeApp.jpeg(new File(pictures, name), width, 480));
    }

    private static Intent share(String action) {
        // The explicit class name sends the intent straight to ShareToMemeGen without resolution;
        // the type marks the content as JPEG.
        return new Intent(action).setType("image/jpeg")
                .setClassName(RuntimeEnvironment.getApplication(), ShareToMemeGen.class.getName());
    }

    @Test
    public void sharedPictureOpensInTheEditor() {
        Intent send = share(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, galleryPicture("dog.jpg", 640));
        Host.Task task = new Host.Task(send);
        GeneratorActivity editor = task.until(GeneratorActivity.class, 8000);
        assertNotNull(editor);
        // The custom extra and a .jpeg copy in the hidden custom-memes folder together show the
        // share was taken as a custom meme.
        assertTrue(editor.getIntent().getBooleanExtra("custom", false));
        assertTrue("kept as a custom meme", new File(WorkPaths.getCustomHiddenMemes(editor), "dog.jpeg").exists());

        // of several pictures, the first
        ArrayList<Uri> two = new ArrayList<>();
        two.add(galleryPicture("cat.jpg", 320));
        two.add(galleryPicture("owl.jpg", 640));
        // For ACTION_SEND_MULTIPLE only the first URI is used: cat is copied and owl is not.
        task = new Host.Task(share(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        assertNotNull(task.until(GeneratorActivity.class, 8000));
        assertTrue(new File(WorkPaths.getCustomHiddenMemes(editor), "cat.jpeg").exists());
        assertTrue(!new File(WorkPaths.getCustomHiddenMemes(editor), "owl.jpeg").exists());
    }

    @Test
    public void withoutAPictureTheErrorShowsAndTheScreenCloses() {
        // No EXTRA_STREAM is put, so reading the shared image has to fail.
        Host.Task task = new Host.Task(share(Intent.ACTION_SEND));
        ShareToMemeGen screen = (ShareToMemeGen) task.top();
        // The error dialog appears asynchronously, so it is polled for up to 3 s.
        Host.idleUntil(() -> MemeApp.dialog() != null, 3000);
        assertEquals("Error reading shared image!", MemeApp.message(MemeApp.dialog()));
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
