/*
 * Defines the callback that receives the sound a user tapped.
 */
package app.soundselect.list;

import app.sounds.Sound;

public interface SoundClickListener {
    public void onSoundClick(Sound sound);
}
