/*
 * Keeps a process-wide list of playback sessions, letting callers add one, remove the one wrapping
 * a given MediaPlayer, ask whether any session holds a given sound, or clear them all. Every
 * method synchronizes on the class, and the list is private, so it is never touched by two callers
 * at once.
 */
package app.ui;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Iterator;

import app.sounds.PlaybackSession;
import app.sounds.Sound;

public abstract class PlayerRegistry {
    private static ArrayList<PlaybackSession> players = new ArrayList<>();

    public static synchronized void addPlayer(PlaybackSession PlayerItem) {
        players.add(PlayerItem);
    }

    public static synchronized void removePlayer(MediaPlayer player) {
        // Only the first session whose player equals the argument is removed; if none matches,
        // removeIndex stays -1 and the list is unchanged.
        int removeIndex = -1;
        int i = 0;
        while (true) {
            if (i < players.size()) {
                PlaybackSession playItem = players.get(i);
                if (!playItem.getPlayer().equals(player)) {
                    i++;
                } else {
                    removeIndex = i;
                    break;
                }
            } else {
                break;
            }
        }
        if (removeIndex >= 0) {
            players.remove(removeIndex);
        }
    }

    public static synchronized boolean containsItem(Sound clipItem) {
        boolean containsItem;
        Iterator<PlaybackSession> it = players.iterator();
        while (true) {
            if (it.hasNext()) {
                PlaybackSession playItem = it.next();
                if (playItem.getSound().equals(clipItem)) {
                    containsItem = true;
                    break;
                }
            } else {
                containsItem = false;
                break;
            }
        }
        return containsItem;
    }

    public static synchronized void clearPlayers() {
        players.clear();
    }
}
