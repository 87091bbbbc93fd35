/*
 * Covers downloading all meme images: from settings, the download screen probes the mirrors with a
 * test file. The zip is then enqueued in the download manager, and on completion it is unpacked
 * into files/memes. Other cases cover unreachable mirrors ending in failure, a running download
 * resumed at launch and cancelled, and a stored download id the manager no longer knows. One
 * meme's image is fetched on its own as well. The app's web stub records every request and answers
 * only the URLs given to serve. NastavitveHelper's stored download id ties the screen, the manager
 * and the checks together, and it goes back to -1 after a finish or a cancel.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.util.Pair;
import android.widget.TextView;

import com.obletix.help.HttpHelper;
import com.obletix.help.NastavitveHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/**
 * All meme images downloaded through the download manager, and one meme's image on its
 * own. The mirrors are placeholders no name service knows; here a local server plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class DownloadTest {

    @Rule
    public final MemeApp app = new MemeApp();

    /**
     * %d takes the mirror number, from 1 to 3.
     */
    private static final String MIRROR = "http://mirror%d.example/memedata/";

    /**
     * Android numbers downloads from 1 and the app takes 0 for none; Robolectric's download
     * manager starts at 0, so the host uses that number up first.
     */
    @Before
    public void downloadsCountFromOne() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Removing the placeholder request again keeps the manager's request count at zero. The
        // count checked after a cancel then reflects only the app's own download.
        manager.remove(manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://unused.example/"))));
    }

    /** The download screen, opened from the settings and its start question answered yes. */
    private DonwloadActivity startDownload(Host.Task task) {
        // Drawer item 9 opens the settings.
        MemeApp.drawer((MainActivity) task.top(), 9);
        SettingsActivity2 settings = task.until(SettingsActivity2.class, 5000);
        // The preference fragment is hosted in android.R.id.content. Its "downloadMemes" listener
        // is invoked directly instead of through a click on the list.
        android.preference.PreferenceFragment fragment =
                (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("downloadMemes").getOnPreferenceClickListener()
                .onPreferenceClick(fragment.findPreference("downloadMemes"));
        DonwloadActivity screen = task.until(DonwloadActivity.class, 5000);
        // A short idle lets the start question appear before its text is read.
        Host.idleFor(100);
        assertEquals(screen.getString(R.string.donwloadMemesAbout), MemeApp.message(MemeApp.dialog()));
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        return screen;
    }

    private static String status(DonwloadActivity screen) {
        return ((TextView) screen.findViewById(R.id.textDownloadStatus)).getText().toString();
    }

    @Test
    public void unreachableMirrorsEndInTheFailureMessage() {
        DonwloadActivity screen = startDownload(app.start());
        Host.idleUntil(() -> status(screen).equals(screen.getString(R.string.downloadFailed)), 10000);
        assertEquals(screen.getString(R.string.downloadFailed), status(screen));
        List<String> asked = new ArrayList<>();
        // Each recorded request is the URL followed by " |" and more. Cutting at that separator
        // keeps only the URL.
        for (String request : app.web.requests) {
            if (request.contains("/memedata/")) {
                asked.add(request.substring(0, request.indexOf(" |")));
            }
        }
        // Nine requests make three rounds over three mirrors, and the first round asks mirrors 1,
        // 2 and 3 in that order.
        assertEquals("three rounds over the three mirrors", 9, asked.size());
        assertEquals(String.format(MIRROR, 1) + DonwloadActivity.memeDownloadTestFile, asked.get(0));
        assertEquals(String.format(MIRROR, 2) + DonwloadActivity.memeDownloadTestFile, asked.get(1));
        assertEquals(String.format(MIRROR, 3) + DonwloadActivity.memeDownloadTestFile, asked.get(2));
    }

    @Test
    public void downloadedZipIsUnpackedIntoTheAppsMemes() throws Exception {
        // Mirror 1 answers without the text that mirror 2's test file contains, so mirror 2 is the
        // one used for the zip.
        app.web.serve(String.format(MIRROR, 1) + DonwloadActivity.memeDownloadTestFile, "no check string here");
        app.web.serve(String.format(MIRROR, 2) + DonwloadActivity.memeDownloadTestFile, "test file 54fr84gr\n");
        // Besides two memes, the zip holds an entry whose name climbs out with "../".
        app.web.serve(String.format(MIRROR, 2) + DonwloadActivity.memeDownloadFileName,
                zip("Extra_Meme.jpg", "Other_Meme.jpg", "../outside.jpg"));
        Context context = RuntimeEnvironment.getApplication();
        DonwloadActivity screen = startDownload(app.start());
        // The wait relies on a positive id, which holds because the setup already used up id 0.
        Host.idleUntil(() -> NastavitveHelper.getMemeDownloadId(context) > 0, 5000);
        long id = NastavitveHelper.getMemeDownloadId(context);
        assertEquals(screen.getString(R.string.cancelDownload),
                ((TextView) screen.findViewById(R.id.buttonDownloadMemes)).getText().toString());
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals("the first mirror with a good test file", String.format(MIRROR, 2) + DonwloadActivity.memeDownloadFileName,
                shadowOf(request).getUri().toString());
        // The enqueued request carries the app's own User-Agent header.
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("User-Agent", HttpHelper.getUaString())));

        // completeDownload finishes the request in the manager so the app can unpack the file.
        app.web.completeDownload(context, id);
        Host.idleUntil(() -> NastavitveHelper.getMemeFisnishUzip(context), 5000);
        Host.idleFor(200);
        File memes = new File(context.getFilesDir(), "memes");
        assertTrue(new File(memes, "Extra_Meme.jpg").exists());
        assertTrue(new File(memes, "Other_Meme.jpg").exists());
        // The "../" entry must not end up one level above the memes folder.
        assertFalse("nothing is written outside", new File(context.getFilesDir(), "outside.jpg").exists());
        // After unpacking, the zip is deleted from the external downloads folder and the id is
        // reset to -1.
        assertFalse(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DonwloadActivity.memeDownloadFileName).exists());
        assertEquals(-1, NastavitveHelper.getMemeDownloadId(context));
        assertEquals(screen.getString(R.string.memesAlreadyDownloaded), status(screen));
        assertEquals(screen.getString(R.string.memesAlreadyDownloaded), MemeApp.message(MemeApp.dialog()));
    }

    @Test
    public void aRunningDownloadIsShownAtStartAndCanBeCancelled() {
        app.web.serve(String.format(MIRROR, 1) + DonwloadActivity.memeDownloadTestFile, "54fr84gr");
        Context context = RuntimeEnvironment.getApplication();
        DonwloadActivity screen = startDownload(app.start());
        Host.idleUntil(() -> NastavitveHelper.getMemeDownloadId(context) > 0, 5000);
        long id = NastavitveHelper.getMemeDownloadId(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is marked running, so the next launch finds an unfinished download.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);

        // the next start goes to the download instead of the memes
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        DonwloadActivity shown = task.until(DonwloadActivity.class, 5000);
        assertNotNull(shown);
        Host.idleFor(200);
        assertEquals(shown.getString(R.string.cancelDownload),
                ((TextView) shown.findViewById(R.id.buttonDownloadMemes)).getText().toString());
        // While a download runs, back asks whether to cancel, and yes removes the request and
        // clears the stored id.
        shown.onBackPressed();
        assertEquals(shown.getString(R.string.cancelDownload), MemeApp.message(MemeApp.dialog()));
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(shown.getString(R.string.downloadCanceled), status(shown));
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(-1, NastavitveHelper.getMemeDownloadId(context));
        // With nothing running, back returns through the splash and on to the main memes screen.
        shown.onBackPressed();
        assertNotNull("back to the splash and on to the memes", task.until(MainActivity.class, 20000));
    }

    @Test
    public void aDownloadTheSystemNoLongerKnowsIsOfferedAgain() {
        Host.Task task = app.start();
        // 12345 is stored as the id, but the manager holds no such request.
        NastavitveHelper.setMemeDownloadId(RuntimeEnvironment.getApplication(), 12345);
        // the screen opens on its start question instead of reading the gone download
        assertNotNull(startDownload(task));
    }

    @Test
    public void oneMemesImageComesFromTheFirstMirrorThatHasIt() throws Exception {
        Host.Task task = app.start();
        MainActivity main = (MainActivity) task.top();
        MemeApp.click(MemeApp.list(main), 0);
        GeneratorActivity editor = task.until(GeneratorActivity.class, 5000);
        // The editor's "zaporedni" extra indexes the meme list, giving the meme shown.
        Meme meme = Meme.getMemeSeznam(editor).get(editor.getIntent().getIntExtra("zaporedni", -1));
        File saved = new File(editor.getFilesDir(), "memes/" + meme.getImeSlike());

        // no mirror answers: six tries, then the editor offers to try again
        meme.downloadImage2(editor);
        Host.idleUntil(() -> MemeApp.dialog() != null
                && MemeApp.message(MemeApp.dialog()).equals(editor.getString(R.string.downloadTryAgain)), 10000);
        assertEquals(editor.getString(R.string.downloadTryAgain), MemeApp.message(MemeApp.dialog()));
        // Config requests are subtracted, leaving the six image tries.
        assertEquals(6, app.web.requests.size() - countConfig());
        assertFalse(saved.exists());

        // the second mirror has it
        app.web.requests.clear();
        app.web.serve("http://files-three.example/memedata/memes/" + meme.getImeSlike(),
                Files.readAllBytes(MemeApp.jpeg(new File(editor.getCacheDir(), "m.jpg"), 300, 200).toPath()));
        MemeApp.press(MemeApp.dialog(), AlertDialog.BUTTON_POSITIVE); // try again
        Host.idleUntil(saved::exists, 5000);
        Host.idleFor(300);
        assertTrue(saved.exists());
        assertTrue(meme.isImageInInternal(editor));
        // Two requests: the first mirror fails, and the second, the files-three host, returns the
        // picture.
        assertEquals(2, app.web.requests.size());
        assertTrue(app.web.requests.get(1).startsWith("http://files-three.example/"));
    }

    private int countConfig() {
        int n = 0;
        for (String request : app.web.requests) {
            // Requests under /appconfig/ are counted so they can be left out of the image tries.
            n += request.contains("/appconfig/") ? 1 : 0;
        }
        return n;
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry holds only a short text body, enough to show the file was written,
                // not a real image.
                zip.write(("image " + name).getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
