/*
 * Drives the saved-memes screen end to end under Robolectric. saveMemes writes JPEG files into the
 * media store, and the tests then read the list, viewer, share, delete and combine actions back
 * through the UI. Each test starts the app through the MemeApp rule, opens drawer entry 4, and
 * polls up to 5 s for rows, since the list fills asynchronously. Both tests rely on saveMemes
 * giving earlier names older timestamps, so the expected newest-first order is the reverse of the
 * argument order.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;
import host.ShadowImageDecoderFd;

/** Saved memes from the media store: list, view, share, delete and combine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDrawableInflater.class, ShadowImageDecoderFd.class})
public class SavedMemesTest {

    @Rule
    public final MemeApp app = new MemeApp();

    // The folder the tests save into; intent extras, share URIs and deleted files are all compared
    // against paths under it, inside the public Pictures directory.
    private final File memes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Memes");

    /** Memes the editor saved, as the media store knows them (older first); their row ids. */
    private long[] saveMemes(String... names) {
        long[] ids = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            File meme = MemeApp.jpeg(new File(memes, names[i] + ".jpg"), 600, 400);
            // Each file is set back one minute per name still to come, so with two names the first
            // is 120 s old and the second 60 s old; later names are always newer.
            meme.setLastModified(System.currentTimeMillis() - 60000 * (names.length - i));
            // The id is the last segment of the media-store URI; the tests use it to find the
            // thumbnail file and to query the row after deletion.
            ids[i] = Long.parseLong(MemeApp.addToMediaStore(meme).getLastPathSegment());
        }
        return ids;
    }

    @Test
    public void savedMemesAreListedViewedSharedAndDeleted() {
        long[] ids = saveMemes("first", "second");
        // A registered copy under the "Memes Shared" subfolder, there to check that shared copies
        // are not listed.
        MemeApp.addToMediaStore(MemeApp.jpeg(new File(memes, "Memes Shared/shared.jpg"), 60, 40));
        Host.Task task = app.start();
        MainActivity main = (MainActivity) task.top();
        MemeApp.drawer(main, 4);
        // The expected row lists end in an extra empty string, so more than one row means at least
        // one meme has loaded.
        Host.idleUntil(() -> MemeApp.rows(MemeApp.list(main)).size() > 1, 5000);
        AbsListView list = MemeApp.list(main);
        assertEquals("newest first, shared copies left out", List.of("second", "first", ""), MemeApp.rows(list));
        File previews = new File(main.getCacheDir(), "savedpreview");
        // Thumbnails are named by media-store id, so ids[0], the "first" meme, locates its cached
        // preview.
        assertTrue("thumbnails are kept", new File(previews, ids[0] + ".jpg").exists());

        // Row 0 is the newest meme, "second", and the viewer receives its full path as the
        // filePath extra.
        MemeApp.click(list, 0);
        MemeViewActivity viewer = task.until(MemeViewActivity.class, 5000);
        assertEquals(new File(memes, "second.jpg").getPath(), viewer.getIntent().getStringExtra("filePath"));
        assertNotNull(((ImageView) viewer.findViewById(R.id.savedMemeImageView)).getDrawable());
        viewer.findViewById(R.id.buttonShareL).performClick();
        Intent share = MemeApp.external(viewer).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(memes, "second.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // With providerShare set, the next share is expected to carry a file-provider URI whose
        // file was copied into filesDir/memeimages, instead of the file URI of the first share.
        MemeApp.prefs().putBoolean("providerShare", true).commit();
        viewer.findViewById(R.id.buttonShareL).performClick();
        share = MemeApp.external(viewer).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obletix.memegenerator.fileprovider", shared.getAuthority());
        assertTrue(new File(viewer.getFilesDir(), "memeimages/" + shared.getLastPathSegment()).exists());
        viewer.onBackPressed();
        assertTrue(task.until(MainActivity.class, 5000) == main);

        // delete: the row, its file and its thumbnail go
        list.getAdapter().getView(1, null, list).findViewById(R.id.favButton).performClick();
        // Row 1 is "first"; its fav button checked it just above, the delete button acts on
        // checked rows, and the positive dialog button confirms.
        main.findViewById(R.id.buttonDeleteL).performClick();
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("second", ""), MemeApp.rows(list));
        assertFalse(new File(memes, "first.jpg").exists());
        assertFalse(new File(previews, ids[0] + ".jpg").exists());
        // Querying by the saved id confirms the media-store row is removed too, not only the file
        // and thumbnail.
        try (Cursor rows = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_id = ?", new String[] {String.valueOf(ids[0])}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void combineSendsTheCheckedMemesOrOpensTheStore() {
        saveMemes("left", "right");
        MainActivity main = (MainActivity) app.start().top();
        MemeApp.drawer(main, 4);
        Host.idleUntil(() -> MemeApp.rows(MemeApp.list(main)).size() == 3, 5000);
        AbsListView list = MemeApp.list(main);
        // With nothing checked, combine only shows the noMemeSelect toast.
        main.findViewById(R.id.buttonCombineL).performClick();
        assertEquals(main.getString(R.string.noMemeSelect), ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(0, null, list).findViewById(R.id.favButton).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.favButton).performClick();
        main.findViewById(R.id.buttonCombineL).performClick();
        // While no activity resolves the combine action, the click opens a store page for the
        // combiner instead.
        assertEquals("no combiner installed: its store page", "market://details?id=com.obletix.imagecombinerfree",
                MemeApp.external(main).intent.getDataString());

        ResolveInfo combiner = new ResolveInfo();
        combiner.activityInfo = new ActivityInfo();
        combiner.activityInfo.packageName = "com.obletix.imagecombinerfree";
        combiner.activityInfo.name = "Combine";
        // Registering a ResolveInfo for the combine action lets the package manager resolve it, so
        // the next click sends that action itself.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("com.obletix.docombine"), combiner);
        main.findViewById(R.id.buttonCombineL).performClick();
        Intent combine = MemeApp.external(main).intent;
        assertEquals("com.obletix.docombine", combine.getAction());
        // The paths extra joins the checked files newest first, each followed by a semicolon:
        // right, then left.
        assertEquals(new File(memes, "right.jpg") + ";" + new File(memes, "left.jpg") + ";", combine.getStringExtra("paths"));
    }
}
