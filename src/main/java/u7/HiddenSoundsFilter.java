/*
 * Removes sounds listed in a remote config string from the sound map and remembers the config
 * version it saw. When reloadIfChanged later finds a newer version, it drops SoundManager's
 * caches.
 */
package u7;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import app.firebase.RemoteConfigHelper;

public abstract class HiddenSoundsFilter {
	private static long lastCheckedTimestamp = 0;
	
	/**
	 * lastCheckedTimestamp starts at 0, so any positive version seen before the first filter run
	 * clears every cache.
	 */
	public static void reloadIfChanged(Context context){
		long remoteVersion = RemoteConfigHelper.getCensoredSoundsVersion(context);
		if (remoteVersion > lastCheckedTimestamp){
			SoundManager.getInstance().invalidateAll();
		}
	}

	public static void removeHiddenSounds(Context context, Map soundMap) {
		try {
			String hideSounds = RemoteConfigHelper.getCensoredSounds(context);
			if (!TextUtils.isEmpty(hideSounds)) {
				// Positions are dash-separated; "12-40" removes keys 12 and 40, and non-numeric
				// pieces are printed and skipped.
				String[] hideSoundPositions = hideSounds.split("-");
				for (int i = 0; i < hideSoundPositions.length; i++) {
					String soundPositionText = hideSoundPositions[i];
					try {
						int position = Integer.parseInt(soundPositionText);
						soundMap.remove(position);
					} catch (NumberFormatException e) {
                        e.printStackTrace();
					}
				}
			}
            // The version is recorded even when the list is empty.
            lastCheckedTimestamp = RemoteConfigHelper.getCensoredSoundsVersion(context);
		} catch (Exception e){
            e.printStackTrace();
        }
	}

}
