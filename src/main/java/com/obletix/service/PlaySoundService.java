/*
 * Plays a widget's saved sound as a started service and stops itself when playback ends. Each
 * start intent either carries EXTRA_STOP, which stops all playback and the service, or an
 * EXTRA_WIDGET_ID whose stored SoundWidgetData goes to one SoundPlayer kept for the service's
 * lifetime. After each play request a widget lock check runs at most once a day. On O and above,
 * onCreate posts a silent foreground notification whose tap sends a stop intent back to this
 * service.
 */
package com.obletix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obletix.memesoundboard.R;
import com.obletix.data.SoundWidgetData;

import app.sound.AppPrefs;
import app.sound.SoundPlayer;
import app.sound.WidgetHelper;

import u7.SoundWidgetStorage;

public class PlaySoundService extends Service {

    /**
     * Created on the first play request and reused by later starts, so every widget's sound goes
     * through one player; its listener calls stopSelf when playback finishes.
     */
    private SoundPlayer soundController;
    private SoundPlayer.PlaybackListener soundListener;

    private int widgetId = -1;

    private void checkWidgetLock() {
        Log.i("PlaySoundService", "checkWidgetLockManual");
        long now = System.currentTimeMillis();
        // The threshold is 1000*60*60*24 = 86,400,000 ms and the comparison is strict, so a call
        // exactly 86,400,000 ms after the stored time still skips.
        boolean doCheck = now - AppPrefs.getWidgetCheckTime(this) > 1000 * 60 * 60 * 24; //One day

        if (doCheck) {
            Log.i("PlaySoundService", "doManualCheck = true");
            // The time is stored before refreshWidgetLock runs, so even if that call throws, the
            // next check still waits a full day.
            AppPrefs.setWidgetCheckTime(this, now);
            boolean timeToLock = WidgetHelper.refreshWidgetLock(this);
            Log.i("PlaySoundService", "timeToLock: " + timeToLock);
            if (timeToLock) {
                // When refreshWidgetLock reports true, the widget-added time is cleared to 0
                // first, and only then are all widgets updated.
                AppPrefs.setWidgetAddedTime(this, 0L);
                WidgetHelper.updateAllWidgets(this);
            }
        }
    }

    private PendingIntent createStopIntent() {
        final Intent stopIntent = new Intent(this, PlaySoundService.class);
        stopIntent.putExtra("EXTRA_STOP", true);
        // FLAG_IMMUTABLE needs API 23 (M); below that no intent is built. The only caller runs
        // from onCreate on O and above, so that branch is not reached from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        return null;
    }

    private void playSound(int widgetId) {
        Log.i("PlaySoundService", "playSound widgetId: " + widgetId);
        // Widget data is reloaded on every request, so any change saved for this widget since the
        // last play is used.
        SoundWidgetData data = SoundWidgetStorage.loadSoundWidget(this, widgetId);
        if (soundController == null) {
            soundListener = new SoundPlayer.PlaybackListener() {
                @Override
                public void onPlaybackFinished() {
                    Log.i("PlaySoundService", "noSoundsPlaying()");
                    stopSelf();
                }
            };
            soundController = new SoundPlayer(soundListener);
        }
        soundController.play(this, data);
    }

    private void startForegroundNotice() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "play_sound_001";
            CharSequence channelName = "Widget Sound Player";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            // On O and above the channel's settings decide sound, so clearing it here keeps the
            // notification silent whatever the builder sets.
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        String channelId = "play_sound_001";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        builder
                .setSmallIcon(R.drawable.icon_monochrome)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentIntent(createStopIntent())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.notification_title))
                .setSound(null)
                .setContentText(getString(R.string.notification_view_text));

        // On O and above the channel's minimum importance governs instead of this priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
        }

        // startForeground rejects an id of 0.
        int notificationServiceId = 1;

        startForeground(notificationServiceId, builder.build());
    }

    private void stopPlayback() {
        if (soundController != null) {
            soundController.stopAll();
        }
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("PlaySoundService", "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("PlaySoundService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PlaySoundService", "onStartCommand");
        Bundle extras = intent.getExtras();
        // EXTRA_STOP takes precedence. Otherwise a missing widget id reads as -1 and nothing is
        // played, and an intent without extras neither plays nor stops.
        if (extras != null) {
            if (extras.getBoolean("EXTRA_STOP")) {
                stopPlayback();
            } else {
                int widgetId = extras.getInt("EXTRA_WIDGET_ID", -1);
                if (widgetId != -1) {
                    playSound(widgetId);
                    // The lock check runs only after a valid widget id led to a play request.
                    checkWidgetLock();
                }
            }
        }

        //Do not try to recreate again if the service stops
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers interact only through start intents.
        return null;
    }
}
