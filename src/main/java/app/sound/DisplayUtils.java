package app.sound;

import com.obletix.help.DpiHelper;

/**
 * dpToPx and the other conversions, under the name the soundboard calls: DpiHelper's.
 */
public abstract class DisplayUtils extends DpiHelper {
}
