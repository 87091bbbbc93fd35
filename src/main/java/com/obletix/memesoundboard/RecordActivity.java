/*
 * Records audio through SoundFile.record, or decodes the file named by the "EXTRA_FILE" extra, and
 * shows it as a waveform with start and end markers. The user can play, trim and save the
 * selection, and the resulting path is handed to AddSoundActivity. Loading, recording and cutting
 * each run on their own background thread and hand their result back to the UI thread, where
 * onSoundFileLoaded sets up the waveform state. The fields startPos, endPos, scrollOffset and
 * maxPos are pixel positions at the waveform's current zoom, and they are converted to seconds,
 * milliseconds or frames through WaveformView. A 100 ms polling thread runs uiUpdater to refresh
 * the time labels, while updateDisplay animates scrolling and places the markers on every touch,
 * marker, draw and playback event. recordState decides which buttons updateControls shows, and
 * onCreate must call initState before setupViews because the views read the mode and sizes it
 * sets.
 */
package com.obletix.memesoundboard;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ringdroid.MarkerView;
import com.ringdroid.WaveformView;
import com.ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.ads.InterstitialAdLauncher;
import audio.SamplePlayer;
import audio.TrackInfo;
import app.update.ui.BaseActivity;
import ui.dialogs.TimePickerDialog;
import app.ui.IntentRelay;
import u7.AppDirectories;
import app.firebase.AnalyticsHelper;
import app.firebase.CrashlyticsHelper;
import app.sound.ChangeTracker;
import app.sound.DisplayUtils;
import app.sound.FileCopier;
import app.sound.StringUtils;
import app.sound.ToastUtils;
import app.sound.ViewUtils;

public class RecordActivity extends BaseActivity
        implements
        View.OnClickListener,
        MarkerView.MarkerListener,
        WaveformView.WaveformListener {
    /**
     * Moves the marker chosen by timeEditTarget (0 for start, anything else for end) to the picked
     * time. A time past durationMs is clamped to the full duration, so 90000 ms on a 60000 ms
     * sound gives 60.0 s. The label text changes 200 ms later on the view's own queue, while
     * updateDisplay repositions the marker at once.
     */
    private TimePickerDialog.TimeSetListener timeChangeListener = new TimePickerDialog.TimeSetListener() {
        @Override
        public void onTimeSet(int timeMillis) {
            double seconds = timeMillis > durationMs ? durationMs / 1000D : timeMillis / 1000D;

            if (timeEditTarget == 0) {
                startPos = waveform.secondsToPixels(seconds);
                startTimeView.postDelayed(new Runnable() {
                    public void run() {
                        startTimeView.setText(formatTime(seconds));
                    }
                }, 200);
            } else {
                endPos = waveform.secondsToPixels(seconds);
                endTimeView.postDelayed(new Runnable() {
                    public void run() {
                        endTimeView.setText(formatTime(seconds));
                    }
                }, 200);
            }
            updateDisplay();
        }
    };

    /**
     * Stores markerId so timeChangeListener knows which marker to move, then opens the picker at
     * that marker's last known millisecond value, which uiUpdater keeps current. The hour field
     * appears only for sounds of at least 3,600,000 ms. A markerId other than 0 or 1 sets the
     * target but opens no picker.
     */
    private void showTimePicker(int markerId) {
        timeEditTarget = markerId;
        Activity activity = this;

        boolean showHour = false;
        if (durationMs >= 3600000) { //1h
            showHour = true;
        }
        if (markerId == 0) {
            TimePickerDialog.showTimePicker(activity, timeChangeListener, startTimeMs, showHour);
        } else if (markerId == 1) {
            TimePickerDialog.showTimePicker(activity, timeChangeListener, endTimeMs, showHour);
        }
    }

    /**
     * Shrinks timeView's text from 60 to 30 over 600 ms, one setTextSize per animation frame.
     * onSoundFileLoaded runs it only for new recordings, so the large size from recording settles
     * to the size an existing file starts with.
     */
    private void animateTimeText() {
        ValueAnimator animator = ValueAnimator.ofFloat(60, 30);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeView.setTextSize(value);
            }
        });
        animator.start();
    }

    /**
     * NONE means nothing recorded or loaded yet, RECORDING means the record thread is capturing,
     * STOPPED means a sound is loaded and idle, and PLAYING means playback is running.
     * updateControls maps each state to a button layout, and onBackPressed uses the state to
     * choose whether to ask before leaving.
     */
    enum RecordState { NONE, RECORDING, STOPPED, PLAYING };

    /**
     * Created on the load or record thread once soundFile exists; it stays null until then, which
     * startPlayback checks before playing.
     */
    private SamplePlayer player;
    private boolean isPlaying;
    /**
     * Returned by the record progress listener; setting it false makes SoundFile.record stop at
     * its next progress report.
     */
    private boolean isRecording;
    private int timeEditTarget;
    /**
     * Returned by the load progress listener; setting it false (dialog cancel or onDestroy) makes
     * SoundFile.create stop decoding.
     */
    private boolean keepLoading;
    /**
     * Set by the load dialog's cancel listener, in which case the finishing load thread closes the
     * activity instead of showing the sound. startRecording clears it.
     */
    private boolean loadCancelled;
    /**
     * prevEndPos and prevStartPos hold the positions uiUpdater last wrote to the labels; -1 forces
     * the next refresh.
     */
    private int prevEndPos;
    private int prevStartPos;
    /**
     * Written on the record thread and read by the posted runnable, which shows whatever value is
     * current when it runs.
     */
    private double recordedSeconds;
    private ProgressDialog saveProgressDialog;
    /**
     * Loop condition of the polling thread from startUiUpdates; onPause clears it to end that
     * thread.
     */
    private boolean updateRunning;
    /**
     * True while markerLeft or markerRight move a marker; while it is set, waveformDraw does not
     * call updateDisplay just to ease toward targetOffset.
     */
    private boolean markerDragging;
    private Activity activity;
    private long checkStartTime;
    private RecordState recordState;
    /**
     * Pixel sizes from 80 dp and 100 dp; updateControls gives the large size to the main action
     * button and the small size to the side buttons.
     */
    private int sideButtonSize;
    private int recordButtonSize;

    // controls
    private View saveView;
    private Button playButton;
    private Button recordButton;
    private Button stopButton;
    private View zoomOutButton;
    private View zoomInButton;
    private RelativeLayout controlsLayout;
    private View bottomBar;
    private TextView timeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private View startTimeEdit;
    private View endTimeEdit;
    private FirebaseAnalytics analytics;

    // audio source file
    private String title;
    private String artist;
    private String inputPath;
    private File inputFile;
    private int durationMs; // total duration of audio
    /**
     * endTimeMs and startTimeMs are the marker positions in milliseconds as last computed by
     * uiUpdater; they are used as the picker's starting value and by handleSave.
     */
    private int endTimeMs;
    private int startTimeMs;
    private SoundFile soundFile;
    private ProgressDialog loadProgressDialog;
    private Thread cutThread;
    private Thread loadThread;
    private Thread recordThread;
    /**
     * isCheckingReady is true while ReadyCheckThread waits for an interstitial; openAfterCheck
     * joins that thread before opening the next screen.
     */
    private ReadyCheckThread readyCheckThread;
    private boolean isCheckingReady;

    // position display
    private WaveformView waveform;
    private MarkerView startMarker;
    private MarkerView endMarker;
    /**
     * Pixel length of the whole sound at the current zoom; it is 0 until a sound is loaded, and
     * clampPosition keeps positions within 0..maxPos.
     */
    private int maxPos;
    private int startPos;
    private int endPos;
    /**
     * scrollOffset is the pixel at the waveform's left edge; updateDisplay moves it step by step
     * toward targetOffset unless a fling is running.
     */
    private int scrollOffset;
    private int targetOffset;
    /**
     * Pixels per second of the current fling; updateDisplay spends it in steps and shrinks it by
     * 80 per frame until it reaches 0.
     */
    private int flingVelocity;
    /**
     * playbackStart and playbackEnd are in milliseconds; updateDisplay stops playback once the
     * player position reaches playbackEnd.
     */
    private int playbackStart;
    private int playbackEnd;
    /**
     * Vertical insets in pixels: the start marker hangs this far below the top, and the end marker
     * sits this far above the waveform's bottom.
     */
    private int markerTopOffset;
    private int markerBottomOffset;

    /**
     * Measured width of the waveform from waveformDraw; it is 0 before the first draw, so centring
     * before then uses half of 0.
     */
    private int viewWidth;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;

    private float density;
    /**
     * dragDownX is the x of the last touch down, used by both marker and waveform drags and by tap
     * playback; dragStartPos and dragEndPos snapshot the markers at that moment.
     */
    private float dragDownX;
    private int dragStartPos;
    private int dragEndPos;
    private boolean isDragging;
    private int scrollStartOffset;
    private long touchDownTime;
    /**
     * lastLoadUpdateTime and recordStartLastUpdate are nowMillis stamps used to throttle progress
     * updates.
     */
    private long lastLoadUpdateTime;
    private long recordStartLastUpdate;

    // will load file when on start
    private boolean firstStart;

    /**
     * Created in initState on the main thread, so the runnables posted from worker threads run on
     * the UI thread.
     */
    private Handler uiHandler;

    /**
     * Horizontal pixel offsets between a marker's position and its view's left margin, derived
     * from 46 dp and 48 dp in setupWaveform.
     */
    private int markerStartOffset;
    private int markerEndOffset;

    // edited item filename
    private String filenameHint;

    /**
     * True when an "EXTRA_FILE" extra is given. It hides the record button, loads the file in
     * onStart and sends saving through handleSave.
     */
    private boolean isEditingExisting;
    private boolean initialized;

    // Called with the activity is first loaded.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initState must run before setupViews, since setupViews reads isEditingExisting, the
        // button sizes and recordState through updateControls.
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        enableFullscreen();
        setContentView(R.layout.activity_record);
        activity = this;
        initState();
        setupViews();
        initLifecycleDelegate();
    }

    // Called when the activity is finally destroyed.
    @Override
    protected void onDestroy() {
        // Clearing keepLoading and isRecording makes the load and record threads stop at their
        // next progress report. The joins then block the main thread until each thread has ended,
        // before the player below is released.
        Log.v("Ringdroid", "EditActivity OnDestroy");
        keepLoading = false;
        isRecording = false;
        joinThread(loadThread);
        joinThread(recordThread);
        joinThread(cutThread);
        loadThread = null;
        recordThread = null;
        cutThread = null;
        if (saveProgressDialog != null) {
            saveProgressDialog.dismiss();
            saveProgressDialog = null;
        }
        // A playing or paused player is stopped before release, and the field is cleared so later
        // checks see no player.
        if (player != null) {
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it gets the same stop or discard handling as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Clearing updateRunning ends the polling thread, and stopAll ends any recording or
        // playback so nothing runs while paused.
        super.onPause();
        updateRunning = false;
        stopAll();
    }

    @Override
    protected void onResume() {
        // updateRunning is set before handleResume so the polling thread it may start keeps
        // looping.
        super.onResume();
        updateRunning = true;
        handleResume();
    }

    @Override
    protected void onStart() {
        // firstStart limits loading to the first onStart. Loading is skipped when
        // ChangeTracker.changed is set, because handleResume then finishes the activity, and for
        // new recordings, which begin from the record button instead.
        super.onStart();
        if (firstStart) {
            firstStart = false;
            if (!ChangeTracker.changed) {
                if (isEditingExisting) {
                    loadSoundFile();
                }
            }
        }
    }

    /**
     * Reads title and artist through TrackInfo for the title bar, shows a cancellable progress
     * dialog, and decodes on loadThread with SoundFile.create. The progress listener updates the
     * dialog at most once per 100 ms, scaling the fraction to the dialog's maximum (0.42 of 100
     * gives 42), and returns keepLoading so a cancel stops decoding.
     */
    private void loadSoundFile() {
        inputFile = new File(inputPath);
        TrackInfo trackInfo = new TrackInfo(this, inputPath);
        title = trackInfo.title;
        artist = trackInfo.artist;
        // The title becomes "title - artist" when the artist is non-empty, for example "Song -
        // Band", and just the title otherwise.
        setTitle(artist != null && artist.length() > 0 ? title + " - " + artist : title);
        lastLoadUpdateTime = nowMillis();
        keepLoading = true;
        loadCancelled = false;
        loadProgressDialog = new ProgressDialog(activity);
        loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadProgressDialog.setTitle(R.string.loading);
        loadProgressDialog.setCancelable(true);
        loadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {keepLoading = false; loadCancelled = true; };
        });
        loadProgressDialog.show();

        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    @Override
                    public boolean reportProgress(double fractionComplete) {
                        long now = nowMillis();
                        if (now - lastLoadUpdateTime > 100) {
                            loadProgressDialog.setProgress((int) (loadProgressDialog.getMax() * fractionComplete));
                            lastLoadUpdateTime = now;
                        }
                        return keepLoading;
                    }
                };

        // Load the sound file in a background thread
        loadThread = new Thread() {
            public void run() {
                try {
                    // A null result means decoding produced no sound. The dialog is closed and a
                    // centred toast is posted, and player stays null, so play does nothing.
                    soundFile = SoundFile.create(inputFile.getAbsolutePath(), listener);
                    if (soundFile == null) {
                        loadProgressDialog.dismiss();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast errorToast = ToastUtils.makeCenteredToast(activity, R.string.error_load_sound_file, Toast.LENGTH_LONG);
                                errorToast.show();
                            }
                        });
                        return;
                    }
                    player = new SamplePlayer(soundFile);
                } catch (final Exception e) {
                    loadProgressDialog.dismiss();
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            showError(e);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                }
                // keepLoading still true means nothing cancelled, so the sound is shown on the UI
                // thread. A cancel from the dialog closes the activity, and a stop from onDestroy
                // does neither.
                loadProgressDialog.dismiss();
                if (keepLoading) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    uiHandler.post(runnable);
                } else if (loadCancelled) {
                    // close edit activity
                    activity.finish();
                }
            }
        };
        loadThread.start();
    }

    /**
     * Keeps a pixel position within 0..maxPos, so -5 gives 0 and, with maxPos 800, 820 gives 800.
     */
    private int clampPosition(int pos) {
        if (pos < 0)
            return 0;
        if (pos > maxPos) {
            return maxPos;
        }
        return pos;
    }

    /**
     * Clears the input-file details because the result is a new sound, then captures through
     * SoundFile.record on recordThread. The listener receives elapsed seconds, posts them to
     * timeView at most once per 5 ms, and returns isRecording so the stop button, stopAll or
     * onDestroy end the capture. The finished sound then goes through onSoundFileLoaded just like
     * a loaded file.
     */
    private void startRecording() {
        inputFile = null;
        title = null;
        artist = null;
        recordStartLastUpdate = nowMillis();
        isRecording = true;
        loadCancelled = false;

        final SoundFile.ProgressListener prodListener =
                new SoundFile.ProgressListener() {
                    @Override
                    public boolean reportProgress(double seconds) {
                        final long now = nowMillis();
                        if (now - recordStartLastUpdate > 5) {
                            recordedSeconds = seconds;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                     setRecordTimeText(recordedSeconds);
                                }
                            });
                            recordStartLastUpdate = now;
                        }
                        return isRecording;
                    }
        };

        // Record the sound in a background thread
        recordThread = new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.record(prodListener);
                    // A null result is shown with the same generic error toast as an exception,
                    // and no player is created.
                    if (soundFile == null) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                showError(new Exception());
                            }
                        };
                        uiHandler.post(runnable);
                        return;
                    }

                    player = new SamplePlayer(soundFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            showError(e);
                        }
                    };
                    uiHandler.post(runnable);
                    return;
                }
                // loadCancelled was cleared at the start of recording, so this branch finishes the
                // activity only if it was set again while the thread ran.
                if (loadCancelled) {
                    // close edit activity
                    activity.finish();
                } else {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    uiHandler.post(runnable);
                }
                setKeepScreenOn(false);
            }
        };
        recordThread.start();
        // Keeps the screen on while recording; the thread turns it off again after handing over
        // the sound.
        setKeepScreenOn(true);
    }

    /**
     * Builds and shows the save dialog only when none exists, so calling it again while one is
     * shown adds nothing. When the dialog is cancellable, its cancel and dismiss listeners clear
     * the field so the next call builds a new dialog.
     */
    private void showProgress(boolean isCancellable) {
        if (saveProgressDialog == null) {
            saveProgressDialog = new ProgressDialog(activity);
            saveProgressDialog.setCancelable(isCancellable);
            if (isCancellable) {
                saveProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        saveProgressDialog = null;
                    }
                });
                saveProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        saveProgressDialog = null;
                    }
                });
            }
            saveProgressDialog.setMessage(getString(R.string.please_wait));
            saveProgressDialog.show();
        }

    }

    /**
     * Blocks until the thread ends; an interruption is swallowed and the method simply returns.
     */
    private void joinThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs on the UI thread after a load or recording and binds the sound to the waveform. It
     * resets scroll and fling, selects the first 30 s with resetRange and switches to STOPPED.
     * Setting prevStartPos and prevEndPos to -1 makes uiUpdater rewrite both labels on its next
     * pass.
     */
    private void onSoundFileLoaded() {
        waveform.setSoundFile(soundFile);
        waveform.recomputeHeights(density);
        maxPos = waveform.maxPos();
        prevStartPos = -1;
        prevEndPos = -1;
        isDragging = false;
        scrollOffset = 0;
        targetOffset = 0;

        flingVelocity = 0;

        resetRange();

        // A sound shorter than 30 s ends the default range at its end, so a 12 s recording selects
        // all of it.
        if (endPos > maxPos) {
            endPos = maxPos;
        }

        recordState = RecordState.STOPPED;
        refreshControls();
        // A failure while drawing the first frame is logged through CrashlyticsHelper and reported
        // with showErrorDialog(true) rather than thrown.
        try {
            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsHelper.logException(activity, e);
            showErrorDialog(true);
        }


        // durationMs is derived from the waveform's length, so a maxPos that converts to 12.5 s
        // gives 12500.
        double duration = positionToSeconds(maxPos);
        durationMs = (int) (duration * 1000);

        if (!isEditingExisting) {
            animateTimeText();
        }
    }

    /**
     * Copies the positions the waveform recomputed, for example after a zoom. If targetOffset now
     * lies past the shorter maxPos, it is pulled back to the start marker.
     */
    private void readStateFromWaveform() {
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPos = waveform.maxPos();
        scrollOffset = waveform.getOffset();
        if (targetOffset > maxPos) {
            targetOffset = startPos;
        }
    }

    /**
     * The action bar title is picked by mode, and every button shares this activity's onClick. An
     * existing file starts with 30 dip time text. updateControls applies the initial NONE layout
     * before setupWaveform binds the marker views.
     */
    private void setupViews() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0.0f);
            ab.setDisplayHomeAsUpEnabled(true);

            int titleResId = R.string.audio_editor_activity_title_edit;
            if (!isEditingExisting) {
                titleResId = R.string.audio_editor_activity_title_record;
            }

            ViewUtils.setActionBarTitle(activity, ab, titleResId);
        }

        // buttons
        playButton = (Button) findViewById(R.id.play);
        recordButton = (Button) findViewById(R.id.record);
        stopButton = (Button) findViewById(R.id.stop);
        zoomOutButton = findViewById(R.id.zoom_out);
        zoomInButton = findViewById(R.id.zoom_in);
        startTimeEdit = findViewById(R.id.start_time);
        endTimeEdit = findViewById(R.id.end_time);
        saveView = findViewById(R.id.save_button);

        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        startTimeEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);
        saveView.setOnClickListener(this);
        timeView = findViewById(R.id.time);

        if (isEditingExisting) {
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        }

        controlsLayout = findViewById(R.id.controls_layout);
        bottomBar = findViewById(R.id.bottom_bar);

        updateControls();

        setupWaveform();
    }

    private void setupWaveform() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Offsets scale with screen density, so at density 2.0 the start offset is 92 px, the end
        // offset 96 px, and the top and bottom offsets 20 px each.
        markerStartOffset = (int) (46.0f * density);
        markerEndOffset = (int) (48.0f * density);
        markerTopOffset = (int) (10.0f * density);
        markerBottomOffset = (int) (10.0f * density);

        startTimeView = (TextView) findViewById(R.id.starttime);

        endTimeView = (TextView) findViewById(R.id.endtime);


        waveform = (WaveformView) findViewById(R.id.waveform);
        waveform.setListener(this);

        maxPos = 0;
        prevStartPos = -1;
        prevEndPos = -1;

        // Both markers start fully opaque, with their visibility flags set to match, so
        // updateDisplay only changes alpha when a marker crosses the left edge.
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
    }

    /**
     * Shows the time as MM:SS:hh. Outside recording it turns to the secondary colour above 45 s,
     * the limit checkLengthAndSave enforces, so a 46.2 s selection shows that colour while 30 s
     * stays white. While recording the text is always white.
     */
    private void setRecordTimeText(double seconds) {
        timeView.setText(formatTime(seconds));

        if (recordState != RecordState.RECORDING) {
            if (seconds > 45) {
                timeView.setTextColor(getResources().getColor(R.color.secondary_color));
            }
            else {
                timeView.setTextColor(getResources().getColor(R.color.white));
            }
        }
        else {
            timeView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Resets fields to their starting state and converts the 80 dp and 100 dp button sizes to
     * pixels. An "EXTRA_FILE" extra switches to editing that file, and the optional
     * "EXTRA_FILENAME_HINT" is later forwarded to AddSoundActivity.
     */
    private void initState() {
        firstStart = true;
        initialized = true;
        sideButtonSize = DisplayUtils.dpToPx(activity, 80);
        recordButtonSize = DisplayUtils.dpToPx(activity, 100);
        recordState = RecordState.NONE;

        isPlaying = false;
        // A Handler made with no arguments binds to the current thread's looper, here the main
        // thread.
        uiHandler = new Handler();
        markerDragging = false;
        saveProgressDialog = null;
        soundFile = null;
        updateRunning = true;
        isEditingExisting = false;

        Intent intent = getIntent();
        if (intent != null) {
            inputPath = intent.getStringExtra("EXTRA_FILE");
            if (inputPath != null) {

                filenameHint = intent.getStringExtra("EXTRA_FILENAME_HINT");
                isEditingExisting = true;
            }
        }
    }

    /**
     * The default selection runs from 0 to 30 s, converted to pixels at the current zoom.
     */
    private void resetRange() {
        startPos = waveform.secondsToPixels(0.0);
        endPos = waveform.secondsToPixels(30.0);
    }

    /**
     * Computes one display frame. While playing, it moves the cursor, aims the scroll at centring
     * it, and stops once playbackEnd is reached. When not dragging, it either spends the fling or
     * eases scrollOffset toward targetOffset. It then pushes the positions to the waveform and
     * places both marker views.
     */
    private synchronized void updateDisplay() {
        if (isPlaying) {
            int now = player.getPositionMs();
            int frames = waveform.millisecsToPixels(now);
            waveform.setPlayback(frames);
            setTargetOffset(frames - viewWidth / 2);
            if (now >= playbackEnd) {
                stopPlayback();
            }
        }

        if (!isDragging) {
            if (flingVelocity != 0) {
                // Each frame moves by a thirtieth of the velocity and cuts 80 from it. For
                // example, 400 moves 13 px, then 320 moves 10, 240 moves 8, 160 moves 5 and 80
                // moves 2, and then the fling stops. The offset is clamped so the view's centre
                // stays within the sound and the offset never goes below 0.
                int offsetDelta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                scrollOffset += offsetDelta;
                if (scrollOffset + viewWidth / 2 > maxPos) {
                    scrollOffset = maxPos - viewWidth / 2;
                    flingVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    flingVelocity = 0;
                }
                targetOffset = scrollOffset;
            } else {
                // Moves a tenth of the remaining distance when it is more than 10 px, else 1 px
                // per frame. So a gap of 55 moves 5 and a gap of 7 moves 1, and integer division
                // makes a gap of -15 move -1.
                int delta = targetOffset - scrollOffset;
                if (delta > 10) {
                    delta /= 10;
                } else if (delta > 0) {
                    delta = 1;
                } else if (delta < -10) {
                    delta /= 10;
                } else if (delta < 0) {
                    delta = -1;
                } else {
                    delta = 0;
                }
                scrollOffset += delta;
            }
        }

        waveform.setParameters(startPos, endPos, scrollOffset);
        waveform.invalidate();

        // When the start marker's right edge passes left of the view, it is hidden with alpha 0
        // and its margin is pinned at 0. It is shown again through a post with no delay once it
        // comes back into view.
        int startX = startPos - scrollOffset - markerStartOffset;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                // Delay marker show so it doesn't jump in visible view
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker's x subtracts its own width and adds markerEndOffset, and it is hidden
        // and pinned at 0 under the same rule as the start marker.
        int endX = endPos - scrollOffset - endMarker.getWidth() + +markerEndOffset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                // Delay marker show so it doesn't jump in visible view
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        RelativeLayout.LayoutParams startRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        startRL.setMargins(startX, markerTopOffset, -startMarker.getWidth(), -startMarker.getHeight());
        startMarker.setLayoutParams(startRL);

        // The end marker sits markerBottomOffset above the waveform's measured bottom, so it
        // follows the waveform's height.
        int clientHeight = waveform.getMeasuredHeight();
        RelativeLayout.LayoutParams endRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        endRL.setMargins(endX, clientHeight - endMarker.getHeight() - markerBottomOffset, -startMarker.getWidth(), -startMarker.getHeight());
        endMarker.setLayoutParams(endRL);
    }

    /**
     * Acts as a toggle: if already playing it stops, and before a player exists it returns
     * quietly. The end depends on where playback starts: before the start marker it plays up to
     * that marker, past the end marker it plays to the sound's end, and inside the selection it
     * plays to the end marker. For example, with markers at 100 and 400 px, starting at 50 plays
     * 50..100 px converted to milliseconds.
     */
    private synchronized void startPlayback(int wavePos) {
        if (isPlaying) {
            stopPlayback();
            return;
        }

        if (player == null) {
            // Not initialized yet
            return;
        }

        try {
            playbackStart = waveform.pixelsToMillisecs(wavePos);
            if (wavePos < startPos) {
                playbackEnd = waveform.pixelsToMillisecs(startPos);
            } else if (wavePos > endPos) {
                playbackEnd = waveform.pixelsToMillisecs(maxPos);
            } else {
                playbackEnd = waveform.pixelsToMillisecs(endPos);
            }
            // Reaching the end of the audio also goes through stopPlayback, so state and controls
            // reset the same way as at playbackEnd.
            player.setCompletionListener(new SamplePlayer.CompletionListener() {
                @Override
                public void onCompletion() {
                    stopPlayback();
                }
            });
            isPlaying = true;
            recordState = RecordState.PLAYING;
            refreshControls();
            player.seekTo(playbackStart);
            player.play();
            updateDisplay();
            refreshControls();
        } catch (Exception e) {
            showError(e);
            return;
        }
    }

    /**
     * Pauses only when the player is actually playing. setPlayback(-1) removes the cursor, and the
     * state returns to STOPPED.
     */
    private synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveform.setPlayback(-1);
        isPlaying = false;
        recordState = RecordState.STOPPED;
        refreshControls();
    }

    private void stopIfPlaying() {
        if (isPlaying) {
            stopPlayback();
        }
    }

    // Waits up to 10 seconds for the interstitial to be loaded
    class ReadyCheckThread extends Thread {

        /**
         * Loops until InterstitialAdLauncher reports a loaded interstitial or 10000 ms pass, then
         * clears isCheckingReady and sleeps one more second before ending. openAfterCheck joins
         * this thread, so the save flow waits for that whole time.
         */
        @Override
        public void run() {
            try {
                isCheckingReady = true;
                checkStartTime = System.currentTimeMillis();
                while (isCheckingReady) {
                    if (System.currentTimeMillis() - checkStartTime > 10000) { // 10 seconds
                        isCheckingReady = false;
                        continue;
                    }
                    if (InterstitialAdLauncher.isInterstitialLoaded(activity)) {
                        isCheckingReady = false;
                    }
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshControls() {
        updateControls();
    }

    /**
     * Recording is ended by clearing isRecording; the record thread notices at its next report and
     * hands over what it captured. Playback is paused, and the NONE and STOPPED states are left
     * untouched.
     */
    private void stopAll() {

        if (recordState == RecordState.RECORDING) { // recording
            isRecording = false;
            recordState = RecordState.STOPPED;
            refreshControls();
        } else if (recordState == RecordState.PLAYING) { // playing
            stopIfPlaying();
            recordState = RecordState.STOPPED;
            refreshControls();
        }
    }

    /**
     * nanoTime is monotonic, so these millisecond stamps are unaffected by wall-clock changes when
     * used for throttling and tap timing.
     */
    private long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * On the UI thread, closes the save dialog and starts AddSoundActivity through
     * IntentRelay.startActivityOrDefer. A null path passes inputPath, which handleSave uses when
     * the whole file is selected, and the filename hint is added when present.
     */
    private void openAddSound(String path) {

        runOnUiThreadSafely(new Runnable() {
            public void run() {
                dismissProgress();

                Intent intent = new Intent(activity, AddSoundActivity.class);
                if (path != null) {
                    intent.putExtra("EXTRA_FILE", path);
                }
                else {
                    intent.putExtra("EXTRA_FILE", inputPath);
                }
                if (filenameHint != null) {
                    intent.putExtra("EXTRA_FILENAME_HINT", filenameHint);
                }
                IntentRelay.startActivityOrDefer(activity, intent);
            }
        });
    }

    /**
     * Writes the selected frames to a new WAV in the cache import directory on cutThread, behind a
     * save dialog that cannot be cancelled. On success openAfterCheck continues to
     * AddSoundActivity. On failure the partial file is deleted, the stack trace is logged, an
     * error toast is shown and the dialog is closed.
     */
    private void cutAndSave() {

        // Positions are converted with waveform.pixelsToSeconds and then waveform.secondsToFrames
        // to get the frame range passed to SoundFile.writeFile.
        final double startTimeS = waveform.pixelsToSeconds(startPos);
        final double endTimeS = waveform.pixelsToSeconds(endPos);
        final int startFrame = waveform.secondsToFrames(startTimeS);
        final int endFrame = waveform.secondsToFrames(endTimeS);

        showProgress(false);

        // Save the sound file in a background thread
        cutThread = new Thread() {
            public void run() {

                // The directory is created if needed before the output file is named inside it.
                File dir = AppDirectories.getCacheImportDir(activity);
                FileCopier.ensureDirectory(dir);
                String ts = StringUtils.getTimestampYmdHms();
                // The name is a timestamp plus ".wav", the format SoundFile.writeFile writes, so the
                // sound's MIME type fits its data. New recordings get a "Recording " prefix.
                String fileName = ts + ".wav";
                if (!isEditingExisting) {
                    fileName = "Recording " + fileName;
                }

                File outFile = new File(dir, fileName);

                final String outPath = outFile.getAbsolutePath();

                try {
                    // The third argument is a frame count, the difference between the end and
                    // start frames computed above.
                    soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
                } catch (Exception e) {
                    // Writing the file failed: remove the partial output and show an error message.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    Log.e("Ringdroid", "Error: Failed to create " + outPath);
                    Log.e("Ringdroid", writer.toString());
                    showError(e);
                    dismissProgress();
                    return;
                }

                // openAfterCheck starts its own thread, so waiting for the ready check never
                // blocks the UI thread.
                runOnUiThreadSafely(new Runnable() {
                    public void run() {
                        openAfterCheck(outPath);
                    }
                });
            }
        };
        cutThread.start();
    }

    /**
     * If a ready check is running, a new thread waits for ReadyCheckThread to end before opening
     * AddSoundActivity. Every branch ends in openAddSound, which posts itself back to the UI
     * thread.
     */
    private void openAfterCheck(final String path) {
        // ready check thread
        new Thread(new Runnable() {

            public void run() {
                if (isCheckingReady) {
                    if (readyCheckThread.isAlive()) {
                        try {
                            readyCheckThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        openAddSound(path);
                    }
                    else {
                        openAddSound(path);
                    }
                }
                else {
                    openAddSound(path);
                }
            }
        }).start();
    }

    /**
     * Can be called from cutThread; the dismissal runs on the UI thread and does nothing when no
     * save dialog exists.
     */
    private void dismissProgress() {
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                try {
                    if (saveProgressDialog != null) {
                        saveProgressDialog.dismiss();
                        saveProgressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sets the flag through timeView on the UI thread; Android keeps the screen on while a visible
     * view has keepScreenOn set.
     */
    private void setKeepScreenOn(final boolean keepScreenOn) {
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                timeView.setKeepScreenOn(keepScreenOn);
                Log.i("RecordActivity", "keepScreenOn: " + keepScreenOn);
            }
        });
    }

    /**
     * Used when editing an existing file. If the selection covers the whole sound, the file is
     * passed on unchanged through openAfterCheck(null); otherwise the range is cut to a new file.
     * The whole sound counts as selected when the markers sit at 0 and maxPos, or when the
     * millisecond length is within 10 ms of durationMs, so with a duration of 12500 ms, 0..12495
     * counts as whole.
     */
    private void handleSave() {
        int selectedTime = endTimeMs - startTimeMs;
        boolean isWholeSelected = false;
        if (endPos == maxPos && startPos == 0) {
            isWholeSelected = true;
        }
        else if (Math.abs(selectedTime - durationMs) < 10) {
            isWholeSelected = true;
        }
        if (isWholeSelected) {
            openAfterCheck(null);
        }
        else {
            cutAndSave();
        }

        Log.i("RecordActivity", "isWholeSelected: " + isWholeSelected);
        Log.i("RecordActivity", "mStartPos: " + startPos);
        Log.i("RecordActivity", "mEndPos: " + endPos + " mMaxPos: " + maxPos);
        Log.i("RecordActivity", "duration: " + durationMs + " endTime: " + endTimeMs);
    }

    /**
     * Playback and recording stop first, then the selection length is measured in seconds from the
     * pixel positions. Over the limit, a dialog with only an OK button is shown and nothing is
     * saved, so 45.2 s proceeds while 46.0 s is refused.
     */
    private void checkLengthAndSave() {
        stopAll();

        final double startTimeS = waveform.pixelsToSeconds(startPos);
        final double endTimeS = waveform.pixelsToSeconds(endPos);

        double selectedLength = endTimeS - startTimeS;
        // The value is compared with the same waveform.pixelsToSeconds difference that uiUpdater
        // shows in timeView, where 45 is the colour threshold.
        final double LENGTH_LIMIT_MS = 45.3;

        if (selectedLength > LENGTH_LIMIT_MS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.length_exceeds_limit);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else {
            proceedSave();
        }
    }

    /**
     * When checkInterstitialStatus reports true, the save dialog appears and ReadyCheckThread
     * starts, and openAfterCheck later waits for it. Existing files go through handleSave, while
     * new recordings are always cut, so even a full selection is written to a new WAV.
     */
    private void proceedSave() {
        stopAll();

        if (InterstitialAdLauncher.checkInterstitialStatus(activity)) {
            showProgress(false);
            readyCheckThread = new ReadyCheckThread();
            readyCheckThread.start();
        }

        if (isEditingExisting) {
            handleSave();
            return;
        }

        cutAndSave();
    }

    /**
     * The waveform rescales and reports new pixel positions. targetOffset is set to the new
     * scrollOffset so no easing scroll follows the zoom.
     */
    public void zoomIn() {
        waveform.zoomIn();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPos = waveform.maxPos();
        scrollOffset = waveform.getOffset();
        targetOffset = scrollOffset;
        readStateFromWaveform();
        updateDisplay();
    }

    /**
     * Copies the rescaled positions like zoomIn, but without the targetOffset check in
     * readStateFromWaveform.
     */
    public void zoomOut() {
        waveform.zoomOut();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPos = waveform.maxPos();
        scrollOffset = waveform.getOffset();
        targetOffset = scrollOffset;

        updateDisplay();
    }

    /**
     * Formats seconds as "SS:hh", a two-digit whole part and rounded hundredths. For example,
     * 5.257 gives 05:26. A fraction that rounds to 100 carries into the whole part, so 5.996 gives
     * 06:00.
     */
    private String formatDecimal(double x) {
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 100) {
            xWhole++;
            xFrac -= 100;
            if (xFrac < 10) {
                xFrac *= 10;
            }
        }

        String whole = "" + xWhole;
        if (xWhole < 10) {
            whole = "0" + whole;
        }

        StringBuilder frac = new StringBuilder("" + xFrac);

        if (xFrac < 10) {
            frac.insert(0, "0");
        }

        return whole + ":" + frac;
    }

    /**
     * Prefixes minutes, padded to two digits below 10, so 75.5 s becomes 1 minute plus 15.5 s,
     * giving "01:15:50".
     */
    private String formatTime(double seconds) {
        int minutes = (int) (seconds / 60d);
        String min = minutes + ":" + formatDecimal((float) (seconds - (minutes * 60)));
        if (minutes < 10) {
            min = "0" + min;
        }

        return min;
    }

    private int positionToMillis(int position) {
        // Returns 0 when the waveform is null or its isInitialized() is false.
        if (waveform == null || !waveform.isInitialized()) {
            return 0;
        }

        return waveform.pixelsToMillisecs(position);
    }

    /**
     * Returns 0 before the waveform is ready, like positionToMillis, so uiUpdater shows 00:00:00
     * then.
     */
    private double positionToSeconds(int position) {
        if (waveform == null || !waveform.isInitialized()) {
            return 0;
        }

        return waveform.pixelsToSeconds(position);
    }

    /**
     * Ignored while isDragging. Otherwise the target is clamped so the view's centre stays within
     * the sound and the offset is never negative. For example, with maxPos 1000 and viewWidth 600,
     * a target of 900 becomes 700.
     */
    private void setTargetOffset(int targetOffset) {
        if (isDragging) {
            return;
        }

        this.targetOffset = targetOffset;
        if (this.targetOffset + viewWidth / 2 > maxPos)
            this.targetOffset = maxPos - viewWidth / 2;
        if (this.targetOffset < 0)
            this.targetOffset = 0;
    }

    /**
     * setOffsetToStart and setOffsetToEnd aim to centre the view on a marker, leaving the scroll
     * to later updateDisplay frames.
     */
    private void setOffsetToStart() {
        setTargetOffset(startPos - viewWidth / 2);
    }

    private void setOffsetToEnd() {
        setTargetOffset(endPos - viewWidth / 2);
    }

    /**
     * Unlike the setOffsetTo methods, these also run updateDisplay at once through scrollToFrame.
     */
    private void scrollToStartMarker() {
        scrollToFrame(startPos - viewWidth / 2);
    }

    private void scrollToEndMarker() {
        scrollToFrame(endPos - viewWidth / 2);
    }

    private void scrollToFrame(int i) {
        setTargetOffset(i);
        updateDisplay();
    }

    /**
     * A set ChangeTracker.changed closes the activity. Otherwise polling restarts unless
     * IntentRelay resumed a pending intent.
     */
    private void handleResume() {
        if (ChangeTracker.changed) {
            activity.finish();
        }
        else {
            if (IntentRelay.resumePendingIntent(activity)) {
                // a pending intent was resumed, no UI updates are started
            }
            else {
                startUiUpdates();
            }
        }
    }

    /**
     * A background thread posts uiUpdater to the UI thread every 100 ms while updateRunning is
     * true. onPause ends it, and each qualifying onResume starts a new one.
     */
    private void startUiUpdates() {
        // Set the thread (updater) that will touch all the ui updates
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (updateRunning) {
                    activity.runOnUiThread(uiUpdater);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Rewrites a marker's label only when its position changed since the last write and the label
     * has no focus, and records its milliseconds for the picker and handleSave. When either label
     * changed, timeView shows the selection length, end minus start in seconds.
     */
    private Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
            boolean timeUpdated = false;

            // Updating start marker
            if (startPos != prevStartPos && !startTimeView.hasFocus()) {
                double startTimeS = positionToSeconds(startPos);
                String startTimeStr = formatTime(startTimeS);
                startTimeView.setText(startTimeStr);
                timeUpdated =  true;
                prevStartPos = startPos;
                startTimeMs = positionToMillis(startPos);
            }

            //Updating end marker
            if (endPos != prevEndPos && !endTimeView.hasFocus()) {
                double endTimeS = positionToSeconds(endPos);
                String endTimeStr = formatTime(endTimeS);
                endTimeView.setText(endTimeStr);
                timeUpdated =  true;
                prevEndPos = endPos;
                endTimeMs = positionToMillis(endPos);

            }

            // Updating time
            if (timeUpdated) {
                double startTimeS = positionToSeconds(startPos);
                double endTimeS = positionToSeconds(endPos);
                double selectedTime = endTimeS - startTimeS;
                setRecordTimeText(selectedTime);
            }
        }
    };

    /**
     * Whatever the exception, the user sees the same load-error toast; the stack trace goes to
     * standard error.
     */
    private void showError(final Exception exception) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, R.string.error_load_sound_file, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        exception.printStackTrace();
    }

    /**
     * While recording, back only stops the recording, and the record thread then delivers the
     * sound. With nothing recorded, it leaves at once. Otherwise it asks before discarding, and
     * "no" just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (recordState == RecordState.RECORDING) {
            stopAll();
        } else if (recordState == RecordState.NONE) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.audio_editor_discard_message);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    RecordActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Play sets PLAYING and plays from the start marker, and record shows the stop layout before
     * the record thread starts. Stop pauses playback or clears isRecording, then shows the STOPPED
     * layout. The time labels open the picker for marker 0 or 1, and save runs the length check.
     */
    @Override
    public void onClick(View sender) {
        if (sender.equals(playButton)) {
            recordState = RecordState.PLAYING;
            updateControls();
            startPlayback(startPos);
        } else if (sender.equals(recordButton)) {
            recordState = RecordState.RECORDING;
            updateControls();
            startRecording();
        } else if (sender.equals(stopButton)) {
            if (recordState == RecordState.PLAYING) {
                stopIfPlaying();
            }
            else if (recordState == RecordState.RECORDING) {
                isRecording = false;
            }
            recordState = RecordState.STOPPED;
            updateControls();
        } else if (sender.equals(zoomOutButton)) {
            zoomOut();
        } else if (sender.equals(zoomInButton)) {
            zoomIn();
        }
        else if (sender.equals(startTimeEdit)) {
            showTimePicker(0);
        }
        else if (sender.equals(endTimeEdit)) {
            showTimePicker(1);
        }
        else if (sender.equals(saveView)) {
            checkLengthAndSave();
        }
    }

    /**
     * Lays out controls per state. NONE shows only a large record button, and RECORDING shows only
     * a large stop button with 60 dip time text. STOPPED shows small play and stop with a large
     * record button, and PLAYING enlarges stop and hides record. When editing an existing file,
     * the record button is hidden in every state.
     */
    private void updateControls() {
        if (recordState == RecordState.NONE) {
            controlsLayout.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            saveView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            recordButton.getLayoutParams().height = recordButtonSize;
            recordButton.getLayoutParams().width = recordButtonSize;
        }
        else if (recordState == RecordState.RECORDING) {
            controlsLayout.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            saveView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.getLayoutParams().height = recordButtonSize;
            stopButton.getLayoutParams().width = recordButtonSize;
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
        }
        else if (recordState == RecordState.STOPPED) {
            controlsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            playButton.getLayoutParams().height = sideButtonSize;
            playButton.getLayoutParams().width = sideButtonSize;
            recordButton.getLayoutParams().height = recordButtonSize;
            recordButton.getLayoutParams().width = recordButtonSize;
            stopButton.getLayoutParams().height = sideButtonSize;
            stopButton.getLayoutParams().width = sideButtonSize;
        }
        else if (recordState == RecordState.PLAYING) {
            controlsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            playButton.getLayoutParams().height = sideButtonSize;
            playButton.getLayoutParams().width = sideButtonSize;
            stopButton.getLayoutParams().height = recordButtonSize;
            stopButton.getLayoutParams().width = recordButtonSize;
        }
        if (isEditingExisting) {
            recordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void markerEnter(MarkerView marker) {}

    /**
     * The start marker moves the whole selection right, keeping its width, with both ends capped
     * at maxPos; start 100 and end 300 with delta 50 become 150..350. The end marker moves alone.
     * The view then scrolls to centre the moved marker.
     */
    @Override
    public void markerRight(MarkerView marker, int delta) {
        markerDragging = true;

        if (marker == startMarker) {
            int width = endPos - startPos;
            startPos += delta;
            if (startPos > maxPos) {
                startPos = maxPos;
            }
            endPos = startPos + width;
            if (endPos > maxPos) {
                endPos = maxPos;
            }

            scrollToStartMarker();
        }

        if (marker == endMarker) {
            endPos += delta;
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            scrollToEndMarker();
        }

        updateDisplay();
    }

    /**
     * Ends marker dragging and aims to centre the focused marker. The redraw runs 100 ms later
     * through uiHandler.
     */
    @Override
    public void markerFocus(MarkerView marker) {
        markerDragging = false;

        if (marker == startMarker) {
            setOffsetToStart();
        } else {
            setOffsetToEnd();
        }

        // Delay the refresh so the new target offset is applied
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    /**
     * The start marker shifts the end by exactly as far as the start really moved after clamping,
     * so start 20 with delta 50 lands at 0 and the end moves 20. The end marker pushes both left
     * when it sits on the start; otherwise it moves alone, clamped at 0.
     */
    @Override
    public void markerLeft(MarkerView marker, int delta) {
        markerDragging = true;

        if (marker == startMarker) {
            int oldStartPos = startPos;
            startPos = clampPosition(startPos - delta);
            endPos = clampPosition(endPos - (oldStartPos - startPos));
            scrollToStartMarker();
        }

        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos -= delta;
                startPos = clampPosition(startPos);
                endPos = startPos;
            } else {
                endPos -= delta;
                endPos = clampPosition(endPos);
            }

            scrollToEndMarker();
        }

        updateDisplay();
    }

    // waveform
    @Override
    public void waveformTouchStart(float x) {
        // Saves the down x and offset for waveformTouchMove and waveformTouchEnd, stops any fling,
        // and stamps the time for tap detection.
        isDragging = true;
        dragDownX = x;
        scrollStartOffset = scrollOffset;
        flingVelocity = 0;
        touchDownTime = nowMillis();
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        // Movement is measured from the x and positions saved in markerTouchStart.
        float delta = x - dragDownX;

        // Dragging the start translates both markers by the same distance, each clamped
        // separately, so the width can shrink at the edges. Dragging the end cannot go before the
        // start.
        if (marker == startMarker) {
            startPos = clampPosition((int) (dragStartPos + delta));
            endPos = clampPosition((int) (dragEndPos + delta));
        } else {
            endPos = clampPosition((int) (dragEndPos + delta));
            if (endPos < startPos) {
                endPos = startPos;
            }
        }

        updateDisplay();
    }

    /**
     * Snapshots the touch x and both positions, so markerTouchMove measures from the same origin
     * throughout the drag.
     */
    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        isDragging = true;
        dragDownX = x;
        dragStartPos = startPos;
        dragEndPos = endPos;
    }

    /**
     * After release, the view is centred on the released marker and redrawn.
     */
    @Override
    public void markerTouchEnd(MarkerView marker) {
        isDragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public void waveformZoomOut() {
        markerDragging = false;
        updateDisplay();
    }

    /**
     * Each draw records the measured width, and while easing, playing or flinging it runs
     * updateDisplay, whose invalidate triggers the next draw. This keeps the animation going
     * without a timer.
     */
    @Override
    public void waveformDraw() {
        viewWidth = waveform.getMeasuredWidth();
        if (targetOffset != scrollOffset && !markerDragging) {
            updateDisplay();
        }
        else if (isPlaying) {
            updateDisplay();
        }
        else if (flingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformZoomIn() {}

    /**
     * The velocity is negated, so swiping left (negative velocity) raises the offset and moves
     * later audio into view.
     */
    @Override
    public void waveformFling(float velocityX) {
        isDragging = false;
        targetOffset = scrollOffset;

        flingVelocity = (int) (-velocityX);

        updateDisplay();
    }

    /**
     * The drag distance is added to the saved offset, so down at 300, now at 250, with a starting
     * offset of 100 gives 150, clamped to 0..maxPos.
     */
    @Override
    public void waveformTouchMove(float x) {
        scrollOffset = clampPosition((int) (scrollStartOffset + (dragDownX - x)));

        updateDisplay();
    }

    /**
     * A touch shorter than 300 ms counts as a tap at pixel dragDownX plus scrollOffset; with
     * offset 200 and x 150 that is pixel 350. While playing, a tap inside the playing range seeks
     * there and a tap outside stops playback. Otherwise playback starts from the tapped pixel.
     */
    @Override
    public void waveformTouchEnd() {
        isDragging = false;
        targetOffset = scrollOffset;

        long elapsedMs = nowMillis() - touchDownTime;
        if (elapsedMs < 300) {
            if (isPlaying) {

                int offsetClick = (int) (dragDownX + scrollOffset);
                int seekMs = waveform.pixelsToMillisecs(offsetClick);
                if (seekMs >= playbackStart && seekMs < playbackEnd) {
                    player.seekTo(seekMs);
                } else {
                    stopPlayback();
                }
            } else {
                startPlayback((int) (dragDownX + scrollOffset));
            }
        }
    }
}
