/*
 * Callback interface that gives a rank for a sound and applies a sound's data to a list item view.
 */
package app.sounds;

import android.view.View;

public interface SoundActionHandler {

    int getRank(Sound sound);

    void applyToView(Sound sound, View itemView);
}
