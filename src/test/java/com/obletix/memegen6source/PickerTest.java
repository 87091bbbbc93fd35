/*
 * Robolectric tests of the picker flow, where another app starts the splash with GET_CONTENT or
 * PICK for an image. The "isPicker" flag reaches the main screen with the intent and changes what
 * taps do. A saved meme is handed straight back as the result, while a stock meme opens the
 * editor, started for a result. The finished meme travels back through activities started for a
 * result until the splash returns it to the caller.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;
import host.ShadowImageDecoderFd;

/** Another app asks for a picture and gets a meme back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDrawableInflater.class, ShadowImageDecoderFd.class})
public class PickerTest {

    @Rule
    public final MemeApp app = new MemeApp();

    private static Intent pick(String action) {
        return Host.launcherIntent(SplashActivity.class).setAction(action).setType("image/*");
    }

    @Test
    public void anotherAppGetsTheSavedMemeItPicked() {
        // A 600 by 400 JPEG in Pictures/Memes, added to the media store so that the saved list's
        // query finds it.
        File meme = MemeApp.jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Memes/monday.jpg"), 600, 400);
        MemeApp.addToMediaStore(meme);
        Host.Task task = new Host.Task(pick(Intent.ACTION_GET_CONTENT));
        Activity splash = task.top();
        MainActivity main = task.until(MainActivity.class, 20000);
        // The flag must reach the main screen, not just the splash, since the main screen's
        // behaviour depends on it.
        assertTrue(main.getIntent().getBooleanExtra("isPicker", false));

        MemeApp.drawer(main, 4);
        // Drawer entry 4 shows the saved list; it is loaded after the drawer tap, so the test
        // waits until it holds two rows, the one saved meme and the blank last row.
        Host.idleUntil(() -> MemeApp.rows(MemeApp.list(main)).size() == 2, 5000);
        assertEquals("no combining while picking", View.GONE, main.findViewById(R.id.buttonCombineL).getVisibility());
        MemeApp.click(MemeApp.list(main), 0);
        MemeViewActivity viewer = task.until(MemeViewActivity.class, 5000);
        TextView attach = (TextView) viewer.findViewById(R.id.shareButtonText);
        assertEquals(viewer.getString(R.string.Attach), attach.getText().toString());
        viewer.findViewById(R.id.buttonShareL).performClick();

        // the meme goes back through the main screen and the splash to the app that asked
        Host.idleUntil(() -> {
            task.step();
            return splash.isFinishing();
        }, 5000);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        Intent result = shadowOf(splash).getResultIntent();
        // A file URI of the saved picture itself, not a copy or a content URI.
        assertEquals(Uri.fromFile(meme), result.getData());
        assertTrue(result.getBooleanExtra("isAttachement", false));
    }

    @Test
    public void aPickedStockMemeOpensTheEditorForTheResult() {
        MainActivity main = (MainActivity) app.start(pick(Intent.ACTION_PICK)).top();
        MemeApp.click(MemeApp.list(main), 0);
        ShadowActivity.IntentForResult edit = MemeApp.external(main);
        assertEquals(GeneratorActivity.class.getName(), edit.intent.getComponent().getClassName());
        // 811 is the request code the main screen uses here, so the edited meme comes back to it.
        assertEquals(811, edit.requestCode);
        assertTrue(edit.intent.getBooleanExtra("isPicker", false));
    }
}
