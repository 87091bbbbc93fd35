/*
 * Exercises the sound editor under Robolectric. The editor is reached from the main screen's add
 * menu once the microphone is granted, or opened directly from an intent. The tests record a
 * synthetic tone, load an imported file, move the selection by dragging a marker or picking times,
 * zoom, play and save. A save hands the cut to the add screen, and its save returns to the main
 * screen. There the tests read the custom tab and the stored Sound to check the title, length,
 * type and file header. The third test checks refusals: an over-long selection and a file that is
 * not audio.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.ringdroid.WaveformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.sounds.Sound;
import audio.SamplePlayer;
import host.AddSounds;
import host.Host;
import host.Soundboard;
import u7.SoundManager;

/** Recording a new sound and trimming a file in the editor, from the main screen's add menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so helper state from an earlier test does not carry over.
        AddSounds.resetStatics();
    }

    @Test
    public void recordedSoundIsCutBetweenTheMarkersAndStored() throws Exception {
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        // The permission is denied first, so choosing the record option must request the
        // microphone, with request code 3.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AddSounds.chooseAddOption(main, R.id.share);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission prompt. The test grants the permission on the
        // application shadow and calls onRequestPermissionsResult itself with the same code 3.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(3, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        RecordActivity editor = task.until(RecordActivity.class, 5000);
        assertNotNull("the granted microphone opens the recorder", editor);

        // The fake microphone delivers a 440 Hz sine at amplitude 8000, sampled at 44100 Hz. n
        // keeps counting across reads, so the wave stays continuous from one buffer to the next.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) { // the microphone hears a tone
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 44100.0));
                }
                // Reports the whole request as filled, so each read returns size samples.
                return size;
            }
        });
        // Records for 2 s of looper time before stopping. The 1 s idle lets the editor load the
        // take into the waveform.
        editor.findViewById(R.id.record).performClick();
        Host.idleFor(2000);
        editor.findViewById(R.id.stop).performClick();
        Host.idleFor(1000);
        WaveformView waveform = editor.findViewById(R.id.waveform);
        assertTrue(waveform.isInitialized());
        // After recording, the end marker sits at the waveform's last position, so the selection
        // spans the whole take.
        assertEquals("the whole recording is selected", waveform.maxPos(), waveform.getEnd());
        assertTrue(editor.findViewById(R.id.startmarker).isShown() && editor.findViewById(R.id.endmarker).isShown());
        double recorded = AddSounds.parseTime(AddSounds.text(editor, R.id.time));
        // About 2 s were recorded, so a length over 1.5 s shows that recording ran for most of the
        // idle.
        assertTrue(recorded > 1.5);

        // Moving the end marker by -60 must shorten the shown selection by more than 0.3 s.
        AddSounds.drag(editor.findViewById(R.id.endmarker), -60);
        double selected = AddSounds.parseTime(AddSounds.text(editor, R.id.time));
        assertTrue(selected < recorded - 0.3);
        editor.findViewById(R.id.save_button).performClick();
        AddSoundActivity add = task.until(AddSoundActivity.class, 20000);
        // The editor writes its cut into the cacheImport directory under a name beginning with
        // Recording, and passes that path on to the add screen.
        assertTrue(add.getIntent().getStringExtra("EXTRA_FILE").contains("/cacheImport/Recording "));
        Host.idleFor(500);
        String name = AddSounds.text(add, R.id.menu_save_sound_edit_name);
        // A recording's default name is Rec followed by 14 digits.
        assertTrue(name, name.matches("Rec \\d{14}"));

        add.findViewById(R.id.button_save).performClick();
        MainActivity2 back = task.until(MainActivity2.class, 5000);
        Host.idleFor(500);
        assertEquals(List.of(name), AddSounds.customTab(back));
        Sound sound = (Sound) SoundManager.getInstance().getUserSounds(back).get(0);
        // The stored file's length matches the selection to within 0.03 s, so the save cut between
        // the markers instead of keeping the whole take.
        assertEquals(selected, AddSounds.seconds(new File(sound.getPath())), 0.03);
        assertEquals("the type told to other apps fits the data", "audio/wav", sound.getMimeType());
        // The first four bytes, read as text, must spell RIFF, the WAV header, which agrees with
        // the audio/wav type.
        assertEquals("RIFF", new String(Files.readAllBytes(new File(sound.getPath()).toPath()), 0, 4));
    }

    @Test
    public void importedFileIsTrimmedInTheEditor() throws Exception {
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        // Metadata is attached to the cached copy's exact path, so the retriever shadow returns
        // that title and artist when the editor opens it.
        File cached = AddSounds.pickFile(main, "008_dramatic_sting.ogg", "sting.ogg");
        ShadowMediaMetadataRetriever.addMetadata(cached.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Sting");
        ShadowMediaMetadataRetriever.addMetadata(cached.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Meme Band");
        // Waits up to 2000 ms for the dialog that follows the pick, before its button is pressed.
        AddSounds.dialogMessage(2000);
        AddSounds.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // edit first
        RecordActivity editor = task.until(RecordActivity.class, 5000);
        Host.idleFor(1000);
        // The editor's title joins the title and artist tags with a dash.
        assertEquals("Sting - Meme Band", editor.getTitle().toString());
        // The last shown dialog is the loading progress dialog. By this point loading has ended,
        // and the dialog is closed.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals(editor.getString(R.string.loading), shadowOf(loading).getTitle().toString());
        assertFalse(loading.isShowing());

        WaveformView waveform = editor.findViewById(R.id.waveform);
        // For a width w, zooming out once is expected to give (w + 1) / 2, within 1. Zooming back
        // in must restore w exactly and leave the time text unchanged.
        int width = waveform.maxPos();
        String whole = AddSounds.text(editor, R.id.time);
        assertEquals(AddSounds.seconds(cached), AddSounds.parseTime(whole), 0.03);
        editor.findViewById(R.id.zoom_out).performClick();
        assertEquals((width + 1) / 2, waveform.maxPos(), 1);
        editor.findViewById(R.id.zoom_in).performClick();
        assertEquals(width, waveform.maxPos());
        Host.idleFor(300);
        assertEquals(whole, AddSounds.text(editor, R.id.time));

        editor.findViewById(R.id.start_time).performClick();
        // pickTime(0, 30) yields 0.3 s and pickTime(1, 0) yields 1.0 s. The arguments are whole
        // seconds and hundredths, so the selection becomes 0.7 s long.
        AddSounds.pickTime(0, 30);
        editor.findViewById(R.id.end_time).performClick();
        AddSounds.pickTime(1, 0);
        Host.idleFor(500);
        assertEquals(0.3, AddSounds.parseTime(AddSounds.text(editor, R.id.starttime)), 0.03);
        assertEquals(1.0, AddSounds.parseTime(AddSounds.text(editor, R.id.endtime)), 0.03);

        editor.findViewById(R.id.play).performClick();
        // player is a private field of the editor, so it is read by reflection.
        SamplePlayer player = ReflectionHelpers.getField(editor, "player");
        assertTrue("the selection plays", player.isPlaying());
        // Playback starts at the selection start, 300 ms within 30 ms, and the record button is
        // hidden while playing.
        assertEquals(300, player.getPositionMs(), 30);
        assertEquals(View.GONE, editor.findViewById(R.id.record).getVisibility());
        editor.findViewById(R.id.stop).performClick();
        assertFalse(player.isPlaying());

        editor.findViewById(R.id.save_button).performClick();
        AddSoundActivity add = task.until(AddSoundActivity.class, 20000);
        Host.idleFor(500);
        assertEquals("the file's name is the hint", "sting", AddSounds.text(add, R.id.menu_save_sound_edit_name));
        add.findViewById(R.id.button_save).performClick();
        MainActivity2 back = task.until(MainActivity2.class, 5000);
        Host.idleFor(500);
        assertEquals(List.of("sting"), AddSounds.customTab(back));
        Sound sound = (Sound) SoundManager.getInstance().getUserSounds(back).get(0);
        // 0.7 s is the 0.3 to 1.0 selection, checked to within 0.05 s.
        assertEquals(0.7, AddSounds.seconds(new File(sound.getPath())), 0.05);
    }

    @Test
    public void editorRefusesTooLongSelectionsAndUnreadableFiles() throws Exception {
        Host.prepare(Soundboard.GRANTED);
        File file = AddSounds.wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cacheImport/long.wav"), 50);
        // The editor is launched directly from an intent, without the main screen in front of it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("EXTRA_FILE", file.getPath());
        Host.Task task = new Host.Task(intent);
        RecordActivity editor = (RecordActivity) task.top();
        Host.idleFor(1500);
        assertEquals("an untagged file is titled by its name", "long", editor.getTitle().toString());
        // The editor shows 30 s for this file, within 0.1 s.
        assertEquals(30, AddSounds.parseTime(AddSounds.text(editor, R.id.time)), 0.1);
        editor.findViewById(R.id.end_time).performClick();
        AddSounds.pickTime(46, 0);
        editor.findViewById(R.id.save_button).performClick();
        // Setting the end to 46 s makes save refuse with the length-limit dialog, and afterwards
        // no activity is started.
        assertEquals(editor.getString(R.string.length_exceeds_limit), AddSounds.dialogMessage(1000));
        Host.idleFor(300);
        assertEquals(null, Host.nextStarted());

        File text = new File(file.getParentFile(), "notes.mp3");
        // A text file with an audio extension: loading it fails, a toast says so, and the waveform
        // stays uninitialized.
        Files.write(text.toPath(), "not a sound".getBytes());
        // The same intent is reused, because putExtra replaces the EXTRA_FILE value under the same
        // key.
        RecordActivity broken = (RecordActivity) new Host.Task(intent.putExtra("EXTRA_FILE", text.getPath())).top();
        Host.idleFor(1000);
        assertEquals(broken.getString(R.string.error_load_sound_file), ShadowToast.getTextOfLatestToast());
        assertFalse(((WaveformView) broken.findViewById(R.id.waveform)).isInitialized());
    }
}
