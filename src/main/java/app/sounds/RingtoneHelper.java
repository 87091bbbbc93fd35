/*
 * Makes a sound the device's default ringtone, notification or alarm; type 0 is ringtone, 1 is
 * notification and 2 is alarm. setAsRingtone reads the current default for the type, then starts a
 * CopyTask thread that copies the file and posts back to saveToMediaStore on the UI thread.
 * saveToMediaStore inserts a MediaStore audio row, sets it as the default, and then shows an undo
 * snackbar or a failure dialog. Undo restores the old URI through setDefaultRingtoneWithToast.
 * Before each normal return, saveToMediaStore records the file name in SystemSoundDatabase on a
 * background thread under a shared lock.
 */
package app.sounds;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.sound.ToastUtils;

import com.google.android.material.snackbar.Snackbar;
import com.obletix.memesoundboard.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import sounds.storage.SystemSoundDatabase;

import ui.dialogs.ShareDialogs;

public abstract class RingtoneHelper {
    /**
     * Shared by all scan threads, so database inserts from overlapping saves run one at a time.
     */
    private static final Object lock = new Object();

    /**
     * Records only the file's name, not its path. The open, insert and close steps are held under
     * the lock, so two of these scans never overlap.
     */
    private static void scanInBackground(final Activity activity, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (RingtoneHelper.getLock()) {
                    String sound = file.getName();
                    SystemSoundDatabase systemSoundDatabase = new SystemSoundDatabase();
                    systemSoundDatabase.open(activity);
                    systemSoundDatabase.insertSound(sound);
                    systemSoundDatabase.close();
                }
            }
        }).start();
    }

    /**
     * Maps .mp4 to .m4a and returns every other value unchanged, including null; for example, .mp3
     * stays .mp3.
     */
    public static String toRingtoneExtension(String extension) {
        String result = extension;
        if (extension != null && extension.equals(".mp4")) {
            result = ".m4a";
        }
        return result;
    }

    private static void setDefaultRingtoneWithToast(Activity activity, Uri soundUri, int type) {
        int ringtoneType;
        // Type 0 maps to TYPE_RINGTONE, 1 to TYPE_NOTIFICATION and 2 to TYPE_ALARM. Any other value
        // falls back to TYPE_RINGTONE.
        if (type != 0) {
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            if (type != 1) {
                ringtoneType = type == 2 ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_RINGTONE;
            }
        } else {
            ringtoneType = RingtoneManager.TYPE_RINGTONE;
        }

        // If setting the default fails, the failure is only logged, and the Done toast is shown
        // either way.
        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, soundUri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ToastUtils.makeCenteredToast(activity, activity.getString(R.string.done), Toast.LENGTH_LONG).show();
    }

    public static void setAsRingtone(Activity activity, View view, Sound sound, int type) {
        Uri oldUri;

        // The current default is read first so that it can be restored via undo.
        try {
            Context applicationContext = activity.getApplicationContext();
            // For a type other than 0, 1 or 2, oldUri stays null, so undo later passes null with
            // TYPE_RINGTONE.
            oldUri = null;

            if (type == 0) {
                oldUri = RingtoneManager.getActualDefaultRingtoneUri(applicationContext, RingtoneManager.TYPE_RINGTONE);
            } else if (type == 1) {
                oldUri = RingtoneManager.getActualDefaultRingtoneUri(applicationContext, RingtoneManager.TYPE_NOTIFICATION);
            } else if (type == 2) {
                oldUri = RingtoneManager.getActualDefaultRingtoneUri(applicationContext, RingtoneManager.TYPE_ALARM);
            }

            Runnable copyTask = new CopyTask(type, sound, activity, view, oldUri);
            // The copy runs off the calling thread. This catch covers only reading the old default
            // and starting the thread, so CopyTask reports copy errors itself.
            new Thread(copyTask).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            ShareDialogs.showMessageDialog(activity.getString(R.string.write_to_media_store_rights), activity);
        }
    }

    /**
     * Called on the UI thread by AssetSaveDone or CustomSaveDone once the file has been copied.
     */
    static void saveToMediaStore(final Activity activity, View view, final Sound sound, final File file,
                                 int type, Uri oldUri) {
        boolean isRingtone = false;
        boolean isNotification = false;
        boolean isAlarm = false;
        // For a type outside 0 to 2, all three IS_ flags stay false, yet TYPE_RINGTONE is still
        // set as the default.
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;

        if (type == 0) {
            isRingtone = true;
        } else if (type == 1) {
            isNotification = true;
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == 2) {
            isAlarm = true;
            ringtoneType = RingtoneManager.TYPE_ALARM;
        }

        String mimeType = sound.getMimeType();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, sound.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.ARTIST, "Meme Sounds");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
        values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri;

        // Before Android 10, the row points at the copied file through the DATA column. From
        // Android 10 on, the row has no path and the bytes are written through the content
        // resolver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 9 and lower
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            uri = activity.getContentResolver().insert(contentUri, values);
            if (uri == null) {
                showFailureDialog(type, activity);
                scanInBackground(activity, file);
                return;
            }
        } else { // Android 10 and higher
            uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            try {
                OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);

                try {
                    // Reads the file into one array of file.length() bytes with a single read
                    // call, then writes it in one write.
                    int fileSize = (int) file.length();
                    byte[] bytes = new byte[fileSize];
                    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                    inputStream.read(bytes, 0, bytes.length);
                    inputStream.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (Throwable error) {
                    // On error, the stream is closed, any close failure is attached as suppressed,
                    // and the original error is rethrown; exceptions land in the outer catch.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }

                    throw error;
                }

                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                showFailureDialog(type, activity);
                scanInBackground(activity, file);
                return;
            }
        }

        // Undo is offered only when setting the default succeeds; otherwise the failure dialog is
        // shown. In both cases the file is scanned afterwards.
        boolean done = false;

        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, uri);
            done = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (done) {
            showUndoSnackbar(view, type, activity, oldUri);
        } else {
            showFailureDialog(type, activity);
        }

        scanInBackground(activity, file);
    }

    /**
     * Uses the same type mapping as saveToMediaStore but shows no toast; a failure is only logged.
     */
    public static void setDefaultRingtone(Activity activity, int type, Uri soundUri) {
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
        if (type != 0) {
            if (type == 1) {
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            } else if (type == 2) {
                ringtoneType = RingtoneManager.TYPE_ALARM;
            }
        }

        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, soundUri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 0 and unknown types use error_on_making_ringtone, while 1 and 2 each pick their own
     * message; the OK button only dismisses the dialog.
     */
    private static void showFailureDialog(int type, Activity activity) {
        String failureMessage = activity.getString(R.string.error_on_making_ringtone);

        if (type == 1) {
            failureMessage = activity.getString(R.string.failure_making_ringtone);
        } else if (type == 2) {
            failureMessage = activity.getString(R.string.assign_alarm_failed);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(failureMessage);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // Show the success message with an undo action that restores the previous sound.
    private static void showUndoSnackbar(View view, int type, Activity activity, Uri oldRingtone) {
        String message = activity.getString(R.string.create_ringtone_success);

        if (type == 1) {
            message = activity.getString(R.string.create_notification_success);
        } else if (type == 2) {
            message = activity.getString(R.string.create_alarm_success);
        }

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View.OnClickListener yesListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the captured type and old URI. setDefaultRingtoneWithToast maps the type
                // again and shows Done even if restoring fails.
                setDefaultRingtoneWithToast(activity, oldRingtone, type);
            }
        };
        snackbar.setAction(R.string.undo, yesListener).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar sb, int event) {
                super.onDismissed(sb, event);
                Log.i("RingtoneHelperL", "snackbar onDismissed");
            }
        }).show();
    }

    /**
     * Package-visible, so the scan thread and other package code lock on the same object.
     */
    static Object getLock() {
        return lock;
    }

    /**
     * Posts to the UI thread itself, so CopyTask can call it from its background thread.
     */
    static void showErrorToast(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeCenteredToast(activity, activity.getString(R.string.write_to_media_store_rights),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
