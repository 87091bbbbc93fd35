/*
 * Covers adding custom sounds to the soundboard from MainActivity2 and AddSoundActivity. It
 * imports a picked audio file and rejects one the media player cannot open. It holds back a picker
 * result that arrives before the sounds have loaded. It names, previews and saves a clip. Static
 * fields persist across tests in one JVM, so AddSounds.resetStatics runs before each test. An
 * imported or saved sound is expected in filesDir/customSounds and on the custom tab, and that tab
 * is reread after a restart.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.sound.SharedIntentState;
import app.sound.StringUtils;
import app.sounds.Sound;
import app.ui.PlayerRegistry;
import host.AddSounds;
import host.Host;
import host.Soundboard;
import u7.SoundManager;

/** Adding a sound from the main screen: import a file; name, preview and store a sound. */
@RunWith(RobolectricTestRunner.class)
public class AddSoundTest {

    @Before
    public void setUp() throws Exception {
        AddSounds.resetStatics();
    }

    @Test
    public void importedFileIsTestPlayedStoredAndListedAfterRestart() throws Exception {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        File cached = AddSounds.pickFile(main, "002_air_horn.ogg", "horn.ogg");
        // The cached copy is named after the picked file, plus a space and 17 digits before the
        // extension; the prompt must appear within 2 s.
        assertTrue(cached.getName(), cached.getName().matches("horn \\d{17}\\.ogg"));
        assertEquals(main.getString(R.string.msg_recording_prompt), AddSounds.dialogMessage(2000));

        // The negative button chooses a plain import; in AdsTest the positive one leads to
        // RecordActivity instead.
        AddSounds.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // import
        // The import runs in the background; the latest dialog closing marks its end, allowed up
        // to 30 s.
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
        String title = StringUtils.removeExtension(cached.getName());
        assertEquals(List.of(title), AddSounds.customTab(main));
        assertEquals(List.of(cached.getName()), AddSounds.customSoundRows());
        File stored = new File(main.getFilesDir(), "customSounds/" + cached.getName());
        // Equal durations show the stored file is a full copy of the cached one.
        assertEquals(AddSounds.seconds(cached), AddSounds.seconds(stored), 0.0);
        AddSounds.tapCustomRow(main, title);
        // Tapping the row is expected to register the first user sound with PlayerRegistry,
        // meaning it plays.
        assertTrue("it plays", PlayerRegistry.containsItem((Sound) SoundManager.getInstance().getUserSounds(main).get(0)));

        MainActivity2 restarted = (MainActivity2) Soundboard.start().top();
        assertEquals(List.of(title), AddSounds.customTab(restarted));
    }

    @Test
    public void unplayableFileIsNotImported() throws Exception {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        File cached = AddSounds.pickFile(main, "001_bruh.ogg", "bruh.ogg");
        AddSounds.dialogMessage(2000);
        // Registering an IOException for the cached path makes the shadow media player fail to
        // open that file, so the import's test play fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached.getPath()), new IOException("no decoder"));

        AddSounds.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.msg_audio_file_unable_to_play), AddSounds.dialogMessage(3000));
        Host.idleFor(500);
        // The customSounds folder exists but holds no file.
        assertEquals(0, new File(main.getFilesDir(), "customSounds").list().length);
        assertTrue(AddSounds.customTab(main).isEmpty());
    }

    @Test
    public void resultBeforeTheSoundsAreLoadedWaits() throws Exception {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        AddSounds.chooseAddOption(main, R.id.save);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        Uri uri = AddSounds.mediaStoreUri(AddSounds.deviceCopy("006_oof.ogg",
                new File(main.getExternalFilesDir(null), "Download/oof.ogg")), "oof.ogg", "audio/ogg");
        // Resetting singletons after the picker starts mimics process death. The result is then
        // parked in SharedIntentState, with request code 10 and the result code in flags, and no
        // prompt appears within 500 ms.
        Host.resetSingletons(); // the process was gone while the picker was open
        Intent data = new Intent().setData(uri);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);
        assertEquals(data, SharedIntentState.intent);
        assertEquals(10, SharedIntentState.requestCode);
        assertEquals(Activity.RESULT_OK, SharedIntentState.flags);
        assertNull(AddSounds.dialogMessage(500));

        // Starting again through SplashActivity loads the sounds; the main screen then replays the
        // parked result, shows the prompt and clears SharedIntentState.intent.
        MainActivity2 loaded = new Host.Task(Host.launcherIntent(SplashActivity.class)).until(MainActivity2.class, 20000);
        assertEquals(loaded.getString(R.string.msg_recording_prompt), AddSounds.dialogMessage(5000));
        assertNull(SharedIntentState.intent);
    }

    @Test
    public void addScreenPreviewsNamesAndStoresTheSound() throws Exception {
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        File dir = new File(main.getFilesDir(), "customSounds");
        AddSounds.wav(new File(dir, "Horn.wav"), 1);
        // An existing custom "Horn" makes the hint "Horn" collide, so the name field offers
        // "Horn(001)".
        Sound existing = new Sound(dir.getPath(), "Horn.wav", "Horn", ".wav", null);
        existing.kind = Sound.SoundKind.CUSTOM;
        SoundManager.getInstance().addSound(main, existing);
        // A 2 s clip; the last assertion finds the same 2 s in Horn(001).wav.
        File cut = AddSounds.wav(new File(main.getCacheDir(), "cacheImport/20250101120000.wav"), 2);
        main.startActivity(new Intent(main, AddSoundActivity.class).putExtra("EXTRA_FILE", cut.getPath())
                .putExtra("EXTRA_FILENAME_HINT", "Horn"));
        AddSoundActivity add = task.until(AddSoundActivity.class, 5000);
        Host.idleFor(500);
        EditText name = add.findViewById(R.id.menu_save_sound_edit_name);
        assertEquals("a taken name gets a number", "Horn(001)", name.getText().toString());

        add.findViewById(R.id.button_play).performClick();
        Host.idleFor(400);
        add.findViewById(R.id.button_pause).performClick();
        SeekBar seekBar = add.findViewById(R.id.seekbar);
        double shown = AddSounds.parseTime(AddSounds.text(add, R.id.position));
        assertTrue(shown > 0);
        // The seek bar counts hundredths of a second: after about 0.4 s of play the bar reads
        // about 40, within 3.
        assertEquals(shown * 100, seekBar.getProgress(), 3); // the fake player's sound is 1 s long
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Dragging to 75 shows "00:00:75", whose last field is hundredths of a second.
        drag.onProgressChanged(seekBar, 75, true);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("00:00:75", AddSounds.text(add, R.id.position));

        // The colon is a forbidden character. The save shows an error dialog that starts with the
        // forbidden-character message, and after OK the screen stays open.
        name.setText("Horn: loud");
        add.findViewById(R.id.button_save).performClick();
        assertTrue(AddSounds.dialogMessage(1000).startsWith(add.getString(R.string.add_sound_activity_forbidden_char_error_msg)));
        AddSounds.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(add.isFinishing());

        // Saving the taken name "Horn" stores the clip under the next numbered name, Horn(001), as
        // the last two assertions show.
        name.setText("Horn");
        add.findViewById(R.id.button_save).performClick();
        MainActivity2 back = task.until(MainActivity2.class, 5000);
        Host.idleFor(500);
        // Page 3 of the main view pager is the custom tab.
        assertEquals("the main screen reloads on the custom tab", 3,
                ((ViewPager) back.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(List.of("Horn", "Horn(001)"), AddSounds.customTab(back));
        assertEquals(2, AddSounds.seconds(new File(dir, "Horn(001).wav")), 0.01);
    }
}
