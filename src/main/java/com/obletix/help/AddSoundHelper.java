/*
 * Static holder for a shared added-sound flag, two extra key names and milliseconds per hour.
 */
package com.obletix.help;

public class AddSoundHelper {
	public static boolean hasSoundBeenAdded = false;
	public static final String EXTRA_FILE = "EXTRA_FILE";
	public static final String EXTRA_FILENAME_HINT = "EXTRA_FILENAME_HINT";
    public static final int millisInAnHour = 60*60*1000;    // 60sec*60min*1000ms


}
