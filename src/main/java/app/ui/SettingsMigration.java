/*
 * On Android 9 and later, turns full-screen mode off once and marks that done by raising the reset
 * counter to 1.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

import app.sound.AppPrefs;

public abstract class SettingsMigration {
    public static void migrateSettings(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AppPrefs.getFullScreenReset(ctx) < 1) {
            AppPrefs.setFullScreenReset(ctx, 1);
            AppPrefs.setFullScreenMode(ctx, false);
        }
    }
}
