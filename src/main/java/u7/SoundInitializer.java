/*
 * Drops stale caches if the hidden-sound config changed, builds the display list, then migrates
 * settings.
 */
package u7;

import android.app.Activity;

import app.ui.SettingsMigration;

public abstract class SoundInitializer {

	public static void initialize(Activity context) {
		HiddenSoundsFilter.reloadIfChanged(context);
		SoundManager.getInstance().getDisplaySounds(context);
		SettingsMigration.migrateSettings(context);
	}
}
