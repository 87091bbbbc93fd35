package app.sound;

/**
 * Process-wide flag: set when a custom sound was added, so the recorder closes and the main
 * screen reloads its lists on its next resume, which clears it.
 */
public abstract class ChangeTracker {

    public static boolean changed = false;
}
