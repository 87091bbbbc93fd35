/*
 * Drives each option of the main screen's long-press sheet under Robolectric and checks both what
 * the user sees and what is stored: the favourites file, the default ringtone, notification and
 * alarm, media store rows, saved and shared files, removal of a custom sound along with its
 * widget, and the recorder launch. Each test may seed a custom sound with MainScreen.addedEarlier,
 * starts the soundboard, opens the sheet for a title on a tab index, and clicks one option. It
 * then idles the looper, either for a fixed time or until a condition holds, because copying,
 * writing and scanning finish later. The private helpers at the end read results back from files,
 * the content resolver and Robolectric shadows, so assertions check stored data and not only UI
 * text.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obletix.data.SoundWidgetData;
import com.obletix.ui.widget.PlaySoundWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import app.sound.AppPrefs;
import app.sounds.Sound;
import host.Host;
import host.MainScreen;
import host.Screens;
import host.Soundboard;
import u7.AppDirectories;
import u7.SoundWidgetStorage;

/** The options sheet a long press opens on the main screen, each option from the start. */
@RunWith(RobolectricTestRunner.class)
public class SoundOptionsTest {

    /**
     * The Robolectric application, used for the content resolver, assets, app ops and the files
     * directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, ahead of the seeding and the Soundboard.start() call each test
        // makes.
        MainScreen.newProcess();
    }

    @Test
    public void favouritesTabAndFileFollowAndUndoTakesItBack() throws Exception {
        // Seeds a custom sound with id 10001. That id is what the favourites file and the
        // CustomSound table are later checked for.
        MainScreen.addedEarlier("My Horn", 10001);
        MainActivity2 main = (MainActivity2) Soundboard.start().top();

        // Tab index 3 is Custom and 4 is Favourites, following the tab order StartTest asserts:
        // All, New, Popular, Custom, Favourites.
        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_add_favorite).performClick();
        // A fixed 300 ms lets the snackbar appear and the favourites page rebuild before the
        // asserts read them.
        Host.idleFor(300);
        assertEquals(main.getString(R.string.snackbar_selected), MainScreen.snackbar(main));
        assertEquals(List.of("My Horn"), Screens.rows(main.getFragment(4).getView().findViewById(R.id.recyclerView)));
        // The file stores sound ids as property keys, so the custom sound shows up as "10001" and
        // not as its title.
        assertFavourites("10001");

        // The snackbar's action is the undo; it should take the favourite back out of both the
        // list and the file.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Host.idleFor(300);
        // emptyLinear becomes visible only when the favourites list has no rows.
        assertEquals(View.VISIBLE, main.getFragment(4).getView().findViewById(R.id.emptyLinear).getVisibility());
        // With no arguments this expects an empty list, and storedFavourites returns null when the
        // file is missing, so the file must still exist with zero entries.
        assertFavourites();

        // Adds a shipped sound from the All tab without checking a snackbar; the favourites sheet
        // below is what proves it was added.
        MainScreen.options(main, 0, "Bruh").findViewById(R.id.option_add_favorite).performClick();
        View sheet = MainScreen.options(main, 4, "Bruh");
        // On the Favourites tab the sheet hides "add" and offers "remove" in its place.
        assertEquals(View.GONE, sheet.findViewById(R.id.option_add_favorite).getVisibility());
        sheet.findViewById(R.id.option_remove_favorite).performClick();
        Host.idleFor(300);
        assertEquals(main.getString(R.string.snackbar_deselected), MainScreen.snackbar(main));
        assertEquals(List.of(), Screens.rows(main.getFragment(4).getView().findViewById(R.id.recyclerView)));
        assertFavourites();
    }

    @Test
    public void ringtoneIsCopiedStoredAndSetAndUndoRestoresTheOldOne() throws Exception {
        Sound horn = MainScreen.addedEarlier("My Horn", 10001);
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // Allowing the write-settings op up front skips the permission dialog covered by the next
        // test.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Inserts an "Old ring" row and makes it the current default, so that undo has a known URI
        // to restore and the new URI can be told apart from it.
        ContentValues old = new ContentValues();
        old.put(MediaStore.MediaColumns.TITLE, "Old ring");
        old.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        Uri oldUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, old);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, oldUri);

        MainScreen.options(main, 0, "Bruh").findViewById(R.id.option_ringtone).performClick();
        // Copying and inserting happen asynchronously, so this polls for up to 3000 ms for the
        // success snackbar.
        Host.idleUntil(() -> main.getString(R.string.create_ringtone_success).equals(MainScreen.snackbar(main)), 3000);
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        assertNotEquals(oldUri, set);
        // The new default must point to a media store row titled after the sound, typed audio/ogg,
        // and flagged IS_RINGTONE = 1.
        try (Cursor row = context.getContentResolver().query(set, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Bruh", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals("audio/ogg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
        }
        byte[] bruh = asset("soundclips/final/001_bruh.ogg");
        // Exactly one copy lands in the public Ringtones directory, byte for byte the shipped
        // asset.
        File[] copies = publicDir(Environment.DIRECTORY_RINGTONES).listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(bruh, java.nio.file.Files.readAllBytes(copies[0].toPath()));
        try (InputStream in = context.getContentResolver().openInputStream(set)) {
            assertArrayEquals("the media store holds the sound", bruh, in.readAllBytes());
        }

        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Checked without idling, so undo must restore the old default synchronously within the
        // click.
        assertEquals(oldUri, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));

        // a sound whose file has gone meanwhile cannot be copied: the user is told, nothing is set
        assertTrue(new File(horn.getPath()).delete());
        // Deleting the custom file first means the alarm option has nothing to copy; the toast
        // appears and the alarm default stays null.
        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_alarm).performClick();
        assertToast(main.getString(R.string.write_to_media_store_rights));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void withoutWriteRightsTheDialogLeadsToSettingsAndTheNotificationIsSetOnReturn() {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // as on a device: the app may not write the settings until the user allows it
        writeSettings(AppOpsManager.MODE_DEFAULT);
        // The app op is MODE_DEFAULT here, so choosing the notification option shows the
        // explanation dialog instead of setting anything.
        MainScreen.options(main, 0, "Oof").findViewById(R.id.option_notification).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_perm_writesettings2),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the system screen for this package:
        // ACTION_MANAGE_WRITE_SETTINGS with a "package:<name>" data URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
        Intent settings = Host.nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // the user allows it there and comes back
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Pausing and then resuming the activity mimics coming back from the settings screen; the
        // pending notification sound is expected to be set on that resume.
        Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Host.idleUntil(() -> main.getString(R.string.create_notification_success).equals(MainScreen.snackbar(main)), 3000);
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = context.getContentResolver().query(set, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Oof", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
        }
        // Exactly one file is written to the public Notifications directory.
        assertEquals(1, publicDir(Environment.DIRECTORY_NOTIFICATIONS).list().length);
    }

    @Test
    public void saveAsksANameRefusesForbiddenCharactersAndNumbersDuplicates() throws Exception {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // The name field is prefilled from the title in lower case: "Air Horn" becomes "air horn".
        MainScreen.options(main, 0, "Air Horn").findViewById(R.id.option_save).performClick();
        EditText name = nameField();
        assertEquals("air horn", name.getText().toString());

        // The colon makes this name invalid. The warning message only has to start with the
        // bad-characters text, because more may follow it.
        name.setText("horn: loud");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith(main.getString(R.string.main_name_bad_chars)));
        // Confirming the warning reopens the name dialog with the rejected text kept, so the user
        // can correct it.
        ok(warning);
        assertEquals("the name comes back to be mended", "horn: loud", nameField().getText().toString());
        nameField().setText("horn");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        File dir = new File(AppDirectories.getExternalDir(context));
        // Saving is asynchronous, so this polls up to 2000 ms for horn.ogg in the app's external
        // directory.
        Host.idleUntil(() -> new File(dir, "horn.ogg").exists(), 2000);

        MainScreen.options(main, 0, "Air Horn").findViewById(R.id.option_save).performClick();
        nameField().setText("horn");
        // The same name again does not overwrite the first file: the second save becomes
        // horn(1).ogg.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Host.idleUntil(() -> new File(dir, "horn(1).ogg").exists(), 2000);
        assertEquals(List.of("horn(1).ogg", "horn.ogg"), sorted(dir.list()));
        assertArrayEquals(asset("soundclips/final/002_air_horn.ogg"), java.nio.file.Files.readAllBytes(new File(dir, "horn.ogg").toPath()));

        // the media scanner is told of each saved file
        String saved = new File(dir, "horn(1).ogg").getAbsolutePath();
        // mediaRows counts media store rows whose _data column equals the absolute path; scanning
        // completes later, hence the polling.
        Host.idleUntil(() -> mediaRows("_data = ?", saved) == 1, 3000);
        assertEquals(1, mediaRows("_data = ?", saved));

        // a taken name that ends in a number counts on from it
        MainScreen.options(main, 0, "Air Horn").findViewById(R.id.option_save).performClick();
        // Asking for "horn(1)" when it is taken gives horn(2), not horn(1)(1): the trailing number
        // is counted on.
        nameField().setText("horn(1)");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Host.idleUntil(() -> new File(dir, "horn(2).ogg").exists(), 2000);
        assertEquals(List.of("horn(1).ogg", "horn(2).ogg", "horn.ogg"), sorted(dir.list()));
    }

    @Test
    public void shareSendsTheSoundThroughTheFileProviderInTheSystemChooser() throws Exception {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // The share option wraps an ACTION_SEND in a system ACTION_CHOOSER; the inner intent is in
        // EXTRA_INTENT.
        MainScreen.options(main, 0, "Bruh").findViewById(R.id.option_share).performClick();
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertSendsSound(send, "001_bruh.ogg", asset("soundclips/final/001_bruh.ogg"));

        // the now-playing bar shares the sound played last
        MainScreen.tile(main, 0, "Oof").performClick();
        main.findViewById(R.id.btnShare).performClick();
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
        send = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSendsSound(send, "006_oof.ogg", asset("soundclips/final/006_oof.ogg"));
    }

    @Test
    public void onXiaomiTheAppsOwnChooserStartsTheChosenApp() throws Exception {
        Sound horn = MainScreen.addedEarlier("My Horn", 10001);
        // A manufacturer string plus the integration pref route sharing through the app's own
        // chooser dialog instead of the system one.
        ShadowBuild.setManufacturer("Xiaomi");
        AppPrefs.getPrefs(context).edit().putBoolean("xiaomiIntegration", true).commit();
        MainActivity2 main = (MainActivity2) Soundboard.start().top();

        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_share).performClick();
        assertToast(main.getString(R.string.failedApp)); // no app takes it

        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chat, filter);
        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_share).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 3000);
        ListView apps = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, apps.getAdapter().getCount());
        // Clicking position 0 must start that activity explicitly, with its ComponentName set on
        // the send intent.
        apps.performItemClick(null, 0, 0);

        Intent send = Host.nextStarted();
        assertEquals(chat, send.getComponent());
        // A custom sound is shared under its title plus ".ogg", with the bytes of its own file.
        assertSendsSound(send, "My Horn.ogg", java.nio.file.Files.readAllBytes(new File(horn.getPath()).toPath()));
    }

    @Test
    public void removedCustomSoundComesBackOnUndoAndGoesWithItsWidgetsOnDismiss() throws Exception {
        Sound horn = MainScreen.addedEarlier("My Horn", 10001);
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, PlaySoundWidget.class);
        // Widget ids 7 and 8 are both bound; 7 plays the custom sound and 8 a shipped one, so the
        // test can check that deletion updates only 7.
        shadowOf(widgets).bindAppWidgetId(7, provider);
        shadowOf(widgets).bindAppWidgetId(8, provider);
        SoundWidgetStorage.storeSoundWidget(context, new SoundWidgetData("My Horn", "Horn", horn.getPath(), 0, 7, true));
        SoundWidgetStorage.storeSoundWidget(context, new SoundWidgetData("Bruh", "Bruh", "soundclips/final/001_bruh.ogg", 0, 8, false));
        MainActivity2 main = (MainActivity2) Soundboard.start().top();

        // Removing the only custom sound leaves the Custom page on its empty view until undo
        // brings the row back.
        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_remove_edit).performClick();
        Host.idleFor(300);
        assertEquals(main.getString(R.string.snackbar_removed_from_list), MainScreen.snackbar(main));
        assertEquals(View.VISIBLE, main.getFragment(3).getView().findViewById(R.id.emptyLinear).getVisibility());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Host.idleFor(300);
        assertEquals(List.of("My Horn"), Screens.rows(MainScreen.page(main, 3)));

        // Removing again without undo: the file is deleted only after the snackbar is dismissed,
        // so the wait allows up to 8000 ms.
        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_remove_edit).performClick();
        File file = new File(horn.getPath());
        Host.idleUntil(() -> !file.exists(), 8000);
        // A further 300 ms lets the database delete and the widget broadcast that follow the file
        // deletion complete.
        Host.idleFor(300);
        assertTrue("the file goes when the snackbar goes", !file.exists());
        // Reads the app's "MemeSounds" database directly to confirm the CustomSound row for id
        // 10001 is gone.
        SQLiteDatabase db = context.openOrCreateDatabase("MemeSounds", 0, null);
        try (Cursor rows = db.rawQuery("SELECT count(*) FROM CustomSound WHERE soundId = ?", new String[] {"10001"})) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        }
        db.close();
        List<Integer> updated = new ArrayList<>();
        // Collects the widget ids from every APPWIDGET_UPDATE broadcast sent so far; only 7 is
        // expected, so widget 8 must never be updated.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                for (int id : sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                    updated.add(id);
                }
            }
        }
        assertEquals("only the widget that played it", List.of(7), updated);
    }

    @Test
    public void editOpensTheRecorderOnTheSoundsFile() throws Exception {
        Sound horn = MainScreen.addedEarlier("My Horn", 10001);
        MainActivity2 main = (MainActivity2) Soundboard.start().top();

        MainScreen.options(main, 3, "My Horn").findViewById(R.id.option_edit).performClick();
        // A custom sound opens RecordActivity directly on its own file, with the title as the name
        // hint.
        assertRecorderOn(Host.nextStarted(), horn.getPath(), "My Horn");

        View sheet = MainScreen.options(main, 0, "Bruh");
        assertEquals("only a custom sound can be removed", View.GONE, sheet.findViewById(R.id.option_remove_edit).getVisibility());
        // A shipped sound lives in assets, so editing first copies it into the cache import
        // directory under its asset file name, and the recorder opens on that copy.
        sheet.findViewById(R.id.option_edit).performClick();
        Host.idleFor(200);
        File copy = new File(AppDirectories.getCacheImportDir(context), "001_bruh.ogg");
        assertRecorderOn(Host.nextStarted(), copy.getAbsolutePath(), "Bruh");
        assertArrayEquals("a shipped sound is copied out first", asset("soundclips/final/001_bruh.ogg"),
                java.nio.file.Files.readAllBytes(copy.toPath()));

        // a copy that cannot be made is told instead
        File blocked = new File(AppDirectories.getCacheImportDir(context), "006_oof.ogg");
        // A directory with a child already at the copy's target path makes the copy fail.
        assertTrue(new File(blocked, "in the way").mkdirs());
        MainScreen.options(main, 0, "Oof").findViewById(R.id.option_edit).performClick();
        Host.idleFor(200);
        assertEquals(main.getString(R.string.problem_loading_file), ShadowToast.getTextOfLatestToast());
        // After the failure toast, no activity may have been started.
        assertNull(Host.nextStarted());
    }

    /** What the user chose on the system's "modify system settings" screen. */
    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this app's uid and package, which decides whether the
        // app may change the default sounds.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), mode);
    }

    /** The positions in the favourites file, which is written off the main thread. */
    private void assertFavourites(String... positions) {
        // Polls up to 3000 ms and then asserts once more, so a timeout fails with the expected and
        // actual lists shown.
        List<String> expected = List.of(positions);
        Host.idleUntil(() -> expected.equals(storedFavourites()), 3000);
        assertEquals(expected, storedFavourites());
    }

    /**
     * Loads the favourites file as XML Properties; any IOException, including a missing file,
     * returns null, which never equals an expected list, so polling keeps waiting.
     */
    private List<String> storedFavourites() {
        Properties stored = new Properties();
        try (InputStream in = new java.io.FileInputStream(new File(context.getFilesDir(), "userData/favoriteSounds.data"))) {
            stored.loadFromXML(in);
        } catch (java.io.IOException e) {
            return null;
        }
        // Properties has no order, so the keys are sorted to make the comparison stable.
        return sorted(stored.stringPropertyNames().toArray(new String[0]));
    }

    private byte[] asset(String path) throws Exception {
        try (InputStream in = context.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /**
     * Public external directory of the given type, such as Ringtones or Notifications.
     */
    private static File publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    private int mediaRows(String selection, String arg) {
        // Counts rows in external audio that match the selection, such as "_data = ?" with a file
        // path.
        try (Cursor rows = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, new String[] {arg}, null)) {
            return rows.getCount();
        }
    }

    /**
     * Polls up to 3000 ms for the text of the latest toast, then asserts on it.
     */
    private static void assertToast(String text) {
        Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void ok(AlertDialog dialog) {
        // Presses OK, then idles 100 ms so whatever the dialog triggers, such as a warning or a
        // reopened dialog, becomes the latest dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
    }

    private static EditText nameField() {
        // Always reads from the latest alert dialog, so after a warning is confirmed it finds the
        // field of the reopened name dialog.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_filename);
    }

    private static List<String> sorted(String[] names) {
        // Sorted by natural string order: "horn(1).ogg" comes before "horn.ogg" because '(' sorts
        // before '.'.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    private void assertSendsSound(Intent send, String fileName, byte[] bytes) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/ogg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the fileprovider authority and the "memesounds" path, with the file name
        // encoded: "My Horn.ogg" becomes "My%20Horn.ogg".
        assertEquals(Uri.parse("content://com.obletix.memesoundboard.fileprovider/memesounds/" + Uri.encode(fileName)), stream);
        // The read-URI grant must be set, or the receiving app could not open the stream.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading back through the resolver proves the provider serves the same bytes the caller
        // expects.
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    private static void assertRecorderOn(Intent intent, String file, String title) {
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        // The file path and title travel as the string extras "EXTRA_FILE" and
        // "EXTRA_FILENAME_HINT".
        assertEquals(file, intent.getStringExtra("EXTRA_FILE"));
        assertEquals(title, intent.getStringExtra("EXTRA_FILENAME_HINT"));
    }
}
