package app.sound;

import android.content.Intent;

/**
 * An activity result that arrived before the sounds were loaded, kept until the main screen can
 * handle it. flags holds the result code; intent is null when nothing is pending.
 */
public abstract class SharedIntentState {

    public static Intent intent = null;
    public static int requestCode = 0;
    public static int flags = 0;
}
