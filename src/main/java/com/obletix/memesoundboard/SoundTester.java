/*
 * Checks whether an audio file can be prepared by MediaPlayer and reports the result through a
 * callback. play prepares synchronously on the calling thread. Success is reported from the
 * prepared listener and failure from the catch block, and each path releases the player after
 * calling back.
 */
package com.obletix.memesoundboard;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

public abstract class SoundTester {
    /**
     * Receives true when the file prepared and false otherwise.
     */
    public interface PlaybackCallback {
        void onResult(boolean success);
    }

    // Reports whether the file can be prepared for playback, then releases the player
    public static void play(String filePath, final PlaybackCallback callback) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("SoundTester", "onCompletion");
                callback.onResult(false);
                mediaPlayer.release();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("SoundTester", "onPrepared");
                callback.onResult(true);
                mediaPlayer.release();
            }
        });
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare blocks until the file is parsed, so a missing or unreadable file throws here
            // and is reported as false.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
            mediaPlayer.release();
        }
    }
}
