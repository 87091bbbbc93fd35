/*
 * Lets the user preview an audio file passed in through the launching intent and save a copy of it
 * as a custom sound under a chosen name. onCreate reads the intent and binds the views. The first
 * onStart prepares a MediaPlayer asynchronously and, on a worker thread, gathers the user's
 * existing sound names to prefill a name that does not clash. While the activity is resumed, a
 * background loop posts position updates to the UI thread. The prepared, playing, seeking and
 * updating flags, shared by the listeners, that loop and the lifecycle callbacks, decide which
 * player calls go ahead. Saving copies the file on a worker thread, registers it with SoundManager
 * and finishes the activity.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.sounds.Sound;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.sound.ChangeTracker;
import app.sound.FileCopier;
import app.sound.StringUtils;
import app.sound.ViewUtils;

import u7.AppDirectories;
import u7.SoundManager;

import app.firebase.AnalyticsHelper;

import app.update.ui.BaseActivity;

public class AddSoundActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * Path from EXTRA_FILE; the same path feeds the preview player and the copy made on save.
     */
    private String filePath;
    /**
     * Suggested name from EXTRA_FILENAME_HINT; when it is absent, loadExistingNames builds a
     * timestamped "Rec " name instead.
     */
    private String filenameHint;
    /**
     * Extension-less names of the user's current sounds, filled on a worker thread by
     * loadExistingNames; it stays null until then, and saveSound skips the uniqueness check while
     * it is null.
     */
    private ArrayList existingNames;
    private EditText nameEdit;
    /**
     * Non-null only while a save is in progress; showProgress creates at most one dialog, and
     * hideProgress clears the field so a later save can show a new one.
     */
    private ProgressDialog progressDialog2;

    private View saveButton;
    private View playButton;
    private View pauseButton;
    private SeekBar seekBar;
    private TextView positionText;

    /**
     * True from onResume until onPause; the polling loop in startPositionUpdates keeps running
     * only while it holds.
     */
    private boolean updating;
    /**
     * Position in milliseconds picked by dragging the seek bar; it reaches the player only when
     * the drag ends.
     */
    private int seekPosition;
    /**
     * Lets onStart create the player and look up names once per instance, although onStart repeats
     * after every stop.
     */
    private boolean firstStart;
    /**
     * Set by onPrepared; until then duration is 0, and play, pause, seek and position updates are
     * all skipped.
     */
    private boolean prepared;

    /**
     * Raised by startPlayback, so a completion rewinds the player only after playback was started
     * from the play button.
     */
    private boolean playRequested;
    /**
     * True while a finger is on the seek bar, so the polling loop stops overwriting the bar and
     * the position text in the middle of a drag.
     */
    private boolean seeking;
    private boolean playing;
    /**
     * Length of the sound in milliseconds, read in onPrepared.
     */
    private int duration;
    /**
     * Adds jitter to the polling interval.
     */
    private Random random;

    /**
     * Maps the 0–100 seek bar to a time. With a duration of 8000 ms, progress 25 gives 8000 / 100f
     * * 25 = 2000 ms, shown as "00:02:00".
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (prepared) {
                // Only user drags count; setProgress calls from updateSeekBar arrive with fromUser
                // false and so never move seekPosition.
                if (fromUser) {
                    seekPosition = Math.round(duration / 100f * progress);
                    positionText.setText(formatMillis(seekPosition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // The player gets one seek on release instead of one per progress step, and it is
            // skipped once onDestroy has released the player and nulled mp.
            if (prepared) {
                if (!activity.isDestroyed()) {
                    mp.seekTo(seekPosition);
                }
            }
        }
    };
    /**
     * Preview player created in loadSound; onDestroy releases it and sets it to null.
     */
    private MediaPlayer mp;


    /**
     * Does the copy and registration off the UI thread behind a progress dialog the user cannot
     * dismiss. On success it finishes the activity; on failure it shows a toast.
     */
    private void saveSound(final String soundNameTransfer) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String soundName = soundNameTransfer;
                // The typed name is checked again because the user may have edited the prefilled
                // unique name into one that is already taken.
                if (existingNames != null && existingNames.contains(soundName)) {
                    soundName = StringUtils.makeUniqueName(soundName, existingNames);
                }
                // The copy keeps the source's extension, so a whole imported mp3 or ogg stays one.
                String ext = StringUtils.getFileExtension(new File(filePath).getName());
                // When getFileExtension returns null, the copy is named with ".m4a".
                String extension = ext != null ? "." + ext : ".m4a";
                String fileName = soundName + extension;
                File newFile = AppDirectories.getCustomSoundsDir(activity);
                File destFile = new File(newFile, fileName);
                File sourceFile = new File(filePath);
                // An exception thrown by the copy leaves success false and takes the failure
                // branch.
                boolean success = false;
                try {
                    success = FileCopier.copyFile(sourceFile, destFile);
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                if (success) {
                    // The Sound records the custom sounds directory, the file name with its
                    // extension, the display name without it, and the extension with its dot.
                    Sound sound = new Sound(newFile.getAbsolutePath(), fileName, soundName, extension, null);
                    sound.kind = Sound.SoundKind.CUSTOM;
                    SoundManager.getInstance().addSound(activity, sound);
                    hideProgress();
                    // Set only after the sound is registered; the failure branch leaves it
                    // untouched.
                    ChangeTracker.changed = true;
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                } else {
                    hideProgress();
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * A name containing any character from StringUtils.forbiddenChars only shows the dialog;
     * nothing is saved until the user edits the name and taps save again.
     */
    private void trySave() {
        String soundName = nameEdit.getText().toString();
        if (StringUtils.indexOfForbiddenChar(soundName) > -1) {
            showNameConflict(soundName);
        } else {
            saveSound(soundName);
        }
    }

    /**
     * Builds the message from the localized error text followed by each forbidden character,
     * separated by spaces. The OK button does nothing beyond closing the dialog.
     */
    private void showNameConflict(String soundName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        String msg = activity.getString(R.string.add_sound_activity_forbidden_char_error_msg);
        for (int i = 0; i < StringUtils.forbiddenChars.length; i++) {
            msg = msg + " " + StringUtils.forbiddenChars[i];
        }
        alertDialogBuilder.setMessage(msg);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.show();
    }

    /**
     * Formats seconds as "SS:hh" with hundredths rounded half up. For 3.456, sec is 3 and extra is
     * (int)(45.6 + 0.5) = 46, giving "03:46". For 9.996, extra rounds to 100, which carries into
     * the seconds and yields "10:00".
     */
    private String formatSeconds(double seconds) {
        int sec = (int) seconds;
        double extraFrac = seconds - sec;
        int extra = (int) (extraFrac * 100d +.5);
        if (extra >= 100) {
            sec++;
            extra -= 100;
            if (extra < 10) {
                extra *= 10;
            }
        }

        String secStr = "" + sec;
        if (sec < 10) {
            secStr = "0" + secStr;
        }
        String extraStr = "" + extra;
        if (extra < 10) {
            extraStr = "0" + extra;
        }
        return secStr + ":" + extraStr;
    }

    /**
     * Formats milliseconds as "MM:SS:hh". For 75250 ms, that is 75.25 s, so min is 1 with 15.25 s
     * left, giving "1:15:25" and, after padding, "01:15:25". Minutes of 10 or more are not padded.
     */
    private String formatMillis(int pos) {
        float millis = pos / 1000f;
        int min = (int) (millis / 60f);

        float sec = millis - (min * 60);

        String s = min + ":" + formatSeconds(sec);

        if (min < 10) {
            s = "0" + s;
        }

        return s;
    }

    /**
     * The intent may be null or lack either extra, which leaves the matching field null. The
     * playback flags are reset here so each new instance starts stopped and unprepared.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("EXTRA_FILE");
            filenameHint = intent.getStringExtra("EXTRA_FILENAME_HINT");
        }

        firstStart = true;
        prepared = false;
        playing = false;
        seeking = false;
        seekPosition = 0;
        playRequested = false;
        random = new Random();

    }

    /**
     * Binds the views and routes the play, pause and save clicks to this activity's onClick.
     */
    private void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ViewUtils.setActionBarTitle(activity, actionBar, R.string.add_sound);
        }


        positionText = findViewById(R.id.position);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        playButton = findViewById(R.id.button_play);
        pauseButton = findViewById(R.id.button_pause);
        saveButton = findViewById(R.id.button_save);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        nameEdit = findViewById(R.id.menu_save_sound_edit_name);
    }

    /**
     * Preparation is asynchronous, so this returns at once and the buttons stay inert until
     * onPrepared sets prepared. An exception during setup shows a toast and finishes the activity
     * 100 ms later through a post on positionText.
     */
    private void loadSound() {
        Log.i("AddSoundActivity", "loadSound");
        mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i("AddSoundActivity", "onPrepared");
                    prepared = true;
                    duration = mp.getDuration();

                    Log.i("AddSoundActivity", "duration: " + duration);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i("AddSoundActivity", "onCompletion isDestroyed:" + isDestroyed());
                    Log.i("AddSoundActivity", "onCompletion isPrepared:" + prepared);
                    if (prepared) {
                        if (!isDestroyed()) {
                            // Rewinds the player and clears the flags so the next tap on play
                            // starts again from the beginning.
                            if (playRequested) {
                                mp.seekTo(0);
                                playing = false;
                                playRequested = false;
                            }
                        }
                    }
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            positionText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 100);

        }
    }


    /**
     * mp.pause is issued whenever the player is prepared, even when playing is already false; only
     * the flag change depends on playing.
     */
    private void pausePlayback() {
        if (prepared) {
            if (playing) {
                playing = false;
                Log.i("AddSoundActivity", "mp.pause()");

            }
            mp.pause();
        }
    }

    /**
     * Ignored before preparation, so a tap on play while the sound is loading is dropped rather
     * than queued.
     */
    private void startPlayback() {
        if (prepared) {
            if (!playing) {
                playing = true;
                Log.i("AddSoundActivity", "mp.start()");
            }
            playRequested = true;
            mp.start();
        }
    }

    /**
     * Collects existing names off the UI thread, then prefills the name field on the UI thread.
     * The name is the hint, or "Rec " plus a timestamp, with forbidden characters stripped and
     * made unique against existingNames.
     */
    private void loadExistingNames() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().getDisplaySounds(activity);
                List<Sound> userSounds = SoundManager.getInstance().getUserSounds(activity);
                existingNames = new ArrayList();
                for (int i = 0; i < userSounds.size(); i++) {
                    Sound s = userSounds.get(i);
                    // Names are stored without extensions, so a saved "clip.mp3" blocks the name
                    // "clip".
                    existingNames.add(StringUtils.removeExtension(s.getFileName()));
                }

                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        String soundName = filenameHint;
                        if (soundName == null) {
                            soundName = "Rec " + StringUtils.getTimestampYmdHms();
                        }

                        soundName = StringUtils.stripForbiddenChars(soundName);
                        if (existingNames.contains(soundName)) {
                            soundName = StringUtils.makeUniqueName(soundName, existingNames);
                        }
                        nameEdit.setText(soundName);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the UI thread. The state is checked again because onPause or onDestroy may have run
     * between the post in the polling loop and this run.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (updating) {
                if (prepared) {
                    if (!isDestroyed()) {
                        int pos = mp.getCurrentPosition();
                        positionText.setText(formatMillis(pos));
                        updateSeekBar(pos);
                    }
                }
            }
        }
    };

    /**
     * Converts a position to a 0–100 percentage: 3000 ms of 8000 ms is 37.5, which rounds to 38.
     * Results outside that range, as when getDuration reports -1, are clamped.
     */
    private void updateSeekBar(int pos) {

        int progress = Math.round((float) ((pos * 100.0) / (double) duration));
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        seekBar.setProgress(progress);
    }

    /**
     * Called on the UI thread before the save worker starts; the dialog stays until hideProgress
     * dismisses it.
     */
    private void showProgress() {
        if (progressDialog2 == null) {
            progressDialog2 = new ProgressDialog(activity);
            progressDialog2.setCancelable(false);
            progressDialog2.setMessage(getString(R.string.save));
            progressDialog2.show();
        }
    }

    private void startPositionUpdates() {
        // Polls the player position roughly every 90-100 ms while the activity is resumed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each onResume starts a new loop, which ends after its current sleep once onPause
                // clears updating.
                while (updating) {
                    if (prepared && (!seeking) ) {
                        runOnUiThreadSafely(positionUpdater);
                    }
                    try {
                        Thread.sleep(random.nextInt(10) + 90);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * One listener serves all three buttons; clicks on any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(playButton)) {
            startPlayback();
        } else if (v.equals(pauseButton)) {
            pausePlayback();
        } else if (v.equals(saveButton)) {
            trySave();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.getAnalytics(this);
        enableFullscreen();
        setContentView(R.layout.activity_add_sound);
        activity = this;

        readIntent();
        setupViews();

        initLifecycleDelegate();
    }

    @Override
    protected void onDestroy() {
        // The inner catch lets release run even when stop is not allowed in the player's current
        // state, and the outer catch covers a player that was never created. Clearing prepared
        // makes pending position updates skip the player.
        try {
            try {
                mp.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mp.release();
            mp.setOnCompletionListener(null);
            mp = null;
            prepared = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Pausing here stops the audio when the screen leaves the foreground; clearing updating
        // ends the polling loop.
        super.onPause();
        pausePlayback();
        updating = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updating = true;
        startPositionUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded so the player and the name lookup are set up once, not again after each return
        // from the background.
        if (firstStart) {
            firstStart = false;
            loadSound();
            loadExistingNames();
        }
    }

    /**
     * Posts the dismissal to the UI thread because saveSound calls this from its worker thread.
     */
    private void hideProgress() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                        progressDialog2 = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
