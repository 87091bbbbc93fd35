/*
 * Runs on a background thread to copy a sound into the public ringtones, notifications or alarms
 * directory, chosen by type: 1 means notifications, 2 means alarms and any other value means
 * ringtones. Custom sounds are copied from their path as a file, while other sounds are opened
 * from the app's assets. On success it posts a UI-thread runnable that calls
 * RingtoneHelper.saveToMediaStore. On any exception it shows an error toast instead.
 */
package app.sounds;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.InputStream;

import app.sound.FileCopier;
import app.sound.StringUtils;

class CopyTask implements Runnable {
    final int type;
    final Sound sound;
    final Activity activity;
    final View view;
    /**
     * Holds the default URI read before the change, which is passed on for the undo action. It is
     * null for a type outside 0 to 2.
     */
    final Uri uri;

    CopyTask(int type, Sound sound, Activity activity, View view, Uri uri) {
        this.type = type;
        this.sound = sound;
        this.activity = activity;
        this.view = view;
        this.uri = uri;
    }

    @Override
    public void run() {
        File ringtoneDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

        if (type == 1) {
            ringtoneDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
        } else if (type == 2) {
            ringtoneDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
        }

        // Creates the target directory if it does not exist yet.
        ringtoneDir.mkdirs();
        StringUtils.stripForbiddenChars(sound.getTitle());
        String extension = RingtoneHelper.toRingtoneExtension(sound.getExtension());
        String date = StringUtils.getTimestampMillis();
        // The name is the timestamp followed by the mapped extension, so a .mp4 sound saved at
        // timestamp 12345 becomes 12345.m4a.
        String filename = date + extension;
        File file = new File(ringtoneDir, filename);
        Log.i("RingtoneHelperL", "dst: " + file.getAbsolutePath());
        // Declared outside the try so that finally can close it; it stays null on the custom-file
        // path.
        InputStream inputStream = null;

        try {
            if (sound.isCustom()) {
                FileCopier.copyFile(new File(sound.getPath()), file);
                // Completion is posted to the UI thread because saveToMediaStore shows a dialog or
                // a snackbar.
                activity.runOnUiThread(new CustomSaveDone(this, file));
            } else {
                inputStream = activity.getAssets().open(sound.getPath());
                FileCopier.copyStream(inputStream, file);
                activity.runOnUiThread(new AssetSaveDone(this, file));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            RingtoneHelper.showErrorToast(activity);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
