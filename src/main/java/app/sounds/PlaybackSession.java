/*
 * Pairs a Sound with the MediaPlayer that plays it and gives each session an id from a shared
 * counter.
 */
package app.sounds;

import android.media.MediaPlayer;

public class PlaybackSession {
    private static long counter;

    private MediaPlayer player;
    private Sound sound;
    private long sessionId = -1;

    public PlaybackSession(Sound sound, MediaPlayer player) {
        this.sound = sound;
        this.player = player;
        sessionId = nextId();
    }

    /**
     * Synchronized so that sessions created on different threads get distinct ids. The first id is
     * 1.
     */
    private static synchronized long nextId() {
        return ++counter;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public Sound getSound() {
        return sound;
    }
}
