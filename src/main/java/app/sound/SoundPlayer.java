/*
 * Several sounds can overlap: each play call adds a prepared player to the shared players list,
 * and completion or an error removes and releases it through release. The listener fires whenever
 * the list is empty after a play attempt or a release, while stopAll empties it without notifying.
 * All list access runs under the instance lock.
 */
package app.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.obletix.data.SoundWidgetData;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays widget sounds, each on its own MediaPlayer. A built-in sound is opened from the assets, a
 * custom one from its file. The listener hears once no player is left, also after a failed start.
 */
public class SoundPlayer {

    public interface PlaybackListener {
        void onPlaybackFinished();
    }

    private final PlaybackListener listener;
    private final List<MediaPlayer> players = new ArrayList<>();

    public SoundPlayer(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Null data plays nothing.
     */
    public synchronized void play(Context context, SoundWidgetData data) {
        // While other sounds still play nothing is reported; otherwise the listener fires at once.
        if (data == null || data.getFilePath() == null) {
            finishIfIdle();
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        try {
            if (data.isCustom()) {
                player.setDataSource(data.getFilePath());
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd(data.getFilePath());
                // The asset lies inside the app package, so the player reads its slice of the
                // package file by offset and length; the descriptor may be closed once the source
                // is set.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release(mp);
                    // Returning true marks the error handled, so the completion listener is not
                    // called for it as well.
                    return true;
                }
            });
            player.prepare();
            // Added before start so a completion callback finds it in the list.
            players.add(player);
            player.start();
        } catch (Exception e) {
            Log.e("SoundPlayer", "play failed: " + data.getFilePath(), e);
            players.remove(player);
            player.release();
            finishIfIdle();
        }
    }

    public synchronized void stopAll() {
        for (MediaPlayer player : players) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
        }
        players.clear();
    }

    private synchronized void release(MediaPlayer player) {
        // False when stopAll already released and dropped this player, which keeps it from being
        // released twice.
        if (players.remove(player)) {
            player.release();
        }
        finishIfIdle();
    }

    private void finishIfIdle() {
        if (players.isEmpty() && listener != null) {
            listener.onPlaybackFinished();
        }
    }
}
