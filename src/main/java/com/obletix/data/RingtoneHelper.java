/*
 * Copies a sound clip into the public ringtone, notification or alarm folder, registers the copy
 * with MediaStore and makes it the system default of that kind. It can later remove those copies.
 * setAsSound reads the current default, copies the file on a worker thread, then hops to the UI
 * thread, where setAsSystemSound inserts the MediaStore row, sets the default, offers undo or
 * shows a dialog, and records the file name in SystemSoundDb. removeCustomRingtones reads the
 * recorded names and deletes matching files and their MediaStore rows. If the current default was
 * among them, it offers the system ringtone picker. Type codes 0, 1 and 2 mean ringtone,
 * notification and alarm throughout; most mappings treat any other value as ringtone.
 */
package com.obletix.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.obletix.database.SystemSoundDb;
import com.obletix.help.FileHelper;
import com.obletix.help.TextHelper;
import com.obletix.help.ToastCenter;
import com.obletix.memesoundboard.R;
import com.obletix.memesoundboard.SettingsActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class RingtoneHelper {

    private static final String TAG = "RingtoneHelperL";

    /**
     * Serializes the SystemSoundDb writes made by the threads that addToSystemSoundsDb starts;
     * removeCustomRingtones reads the database without taking it.
     */
    private static final Object systemSoundDbLock = new Object();


    /**
     * Returns at once; copying runs on a new thread, and all UI work is posted back to the
     * activity's UI thread.
     */
    public static void setAsSound(final Activity activity, final View parrentView, final SoundClip soundClip, final int type) {

        final Uri finalDefaultSoundUri;

        // The current default is read before anything changes, so the snackbar's undo can restore
        // it; for a type other than 0 to 2 it stays null.
        if (type == 0) { // 0 set as ringtone
            finalDefaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(activity.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        } else if (type == 1) { // 1 set as notification
            finalDefaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(activity.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        } else if (type == 2) { // 2 set as alarm
            finalDefaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(activity.getApplicationContext(), RingtoneManager.TYPE_ALARM);
        } else {
            finalDefaultSoundUri = null;
        }


        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Starts from the ringtones folder and switches only for types 1 and 2, so unknown
                // types land in ringtones.
                File folder = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_RINGTONES);
                if (type == 1) {
                    folder = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_NOTIFICATIONS);
                } else if (type == 2) {
                    folder = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_ALARMS);
                }
                // The mkdirs result is ignored; if the folder cannot be made, the copy below
                // throws and the error toast is shown.
                folder.mkdirs();

                InputStream is = null;
                // The extension carries its own leading dot: a timestamp, then "Bruh", then ".mp3"
                // gives "<timestamp>Bruh.mp3". The prefix gives each set of the same clip its own
                // file.
                String fileName = TextHelper.makeSortableTimeStampMilis() + soundClip.getName() + soundClip.getExtension();
                final File dst = new File(folder, fileName);
                try {
                    // Custom clips are copied from a file path, others are read from the app's
                    // assets using getFilePath as the asset path.
                    if (soundClip.isCustom()) {
                        FileHelper.copyFile(new File(soundClip.getFilePath()), dst);
                        // Posted to the UI thread because setAsSystemSound shows a snackbar or
                        // dialog.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAsSystemSound(activity, parrentView, soundClip, dst, type, finalDefaultSoundUri);
                            }
                        });
                    } else {

                        is = activity.getAssets().open(soundClip.getFilePath());
                        FileHelper.copyStreamToFile(is, dst);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAsSystemSound(activity, parrentView, soundClip, dst, type, finalDefaultSoundUri);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed copy never reaches setAsSystemSound; only the error toast appears,
                    // and a partly written dst may remain.
                    e.printStackTrace();
                    RingtoneHelper.showError(activity);
                } finally {
                    // Only the asset branch opens a stream, so is stays null for custom clips.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        t.start();
    }

    /**
     * Runs on the UI thread after dst has been fully written.
     */
    private static void setAsSystemSound(Activity activity, View parrentView, SoundClip soundClip, File dst, int type, final Uri finalDefaultSoundUri) {
        int ringtoneManagerSoundType;
        // Exactly one flag is true for types 0 to 2; for any other type all stay false, while the
        // default still set is the ringtone.
        boolean isRingtone = false;
        boolean isNotification = false;
        boolean isAlarm = false;

        if (type == 0) { // 0 set as ringtone
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
            isRingtone = true;
        } else if (type == 1) { // 1 set as notification
            isNotification = true;
            ringtoneManagerSoundType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == 2) { // 2 set as alarm
            isAlarm = true;
            ringtoneManagerSoundType = RingtoneManager.TYPE_ALARM;
        } else {
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        }

        String mimeType = soundClip.getMimeType();

        Uri newSoundUri = null;
        ContentValues values = new ContentValues();
        // The DATA path ties this row to the copied file; deleteRintoneFile later finds the row by
        // the same absolute path.
        values.put(MediaStore.MediaColumns.DATA, dst.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, soundClip.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, "Meme Sounds");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
        values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(dst.getAbsolutePath());

        newSoundUri = activity.getContentResolver().insert(baseUri, values);

        boolean setSucceeded = false;
        // Any exception, such as when the app may not write system settings, leaves setSucceeded
        // false, so a dialog is shown instead of the undo snackbar.
        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneManagerSoundType, newSoundUri);
            setSucceeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (setSucceeded) {
            showSnackBar(parrentView, type, activity, finalDefaultSoundUri);
        } else {
            showDialog(type, activity);
        }

        // The file name is recorded whether or not the default was set, so removeCustomRingtones
        // can still find and delete the copy.
        addToSystemSoundsDb(activity, dst);
    }

    /**
     * Applies a URI chosen elsewhere, for example from the picker; failures are only printed, and
     * no message is shown.
     */
    public static void setAsSystemSoundFromPicker(Activity activity, int type, final Uri uri) {

        int ringtoneManagerSoundType;
        if (type == 0) { // 0 set as ringtone
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        } else if (type == 1) { // 1 set as notification
            ringtoneManagerSoundType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == 2) { // 2 set as alarm
            ringtoneManagerSoundType = RingtoneManager.TYPE_ALARM;
        } else {
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        }

        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneManagerSoundType, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addToSystemSoundsDb(final Activity activity, final File dst) {
        // Each write opens its own SystemSoundDb and closes it inside the lock, so concurrent
        // saves run one at a time.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (systemSoundDbLock) {
                    String filename = dst.getName();
                    SystemSoundDb systemSoundsDb = new SystemSoundDb();
                    systemSoundsDb.open(activity);
                    systemSoundsDb.addSystemSound(filename);
                    systemSoundsDb.close();
                }
            }
        });

        t.start();
    }

    /**
     * Message and undo follow the same type codes; undo restores the URI read before the change,
     * which is null for unknown types.
     */
    private static void showSnackBar(View parrentView, final int type, final Activity activity, final Uri finalDefaultSoundUri) {
        String message = activity.getString(R.string.setAsDefRingtone);
        if (type == 1) {
            message = activity.getString(R.string.setAsDefNotification);
        } else if (type == 2) {
            message = activity.getString(R.string.setAsDefAlarm);
        }

        Snackbar snackbar = Snackbar.make(parrentView, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        revertRingtone(activity, finalDefaultSoundUri, type);
                    }
                });

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);

                Log.i(TAG, "snackbar onDismissed");
            }
        });

        snackbar.show();
    }

    /**
     * Shown when setting the default failed; the file has still been copied and registered, and OK
     * only closes the dialog.
     */
    private static void showDialog(final int type, final Activity activity) {
        String message = activity.getString(R.string.ringtoneAdded);
        if (type == 1) {
            message = activity.getString(R.string.notificationAdded);
        } else if (type == 2) {
            message = activity.getString(R.string.alarmAdded);
        }

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activity);
        dialogbuilder.setMessage(message);
        dialogbuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialogbuilder.show();
    }

    /**
     * Called from the copy thread, so the toast is posted to the UI thread.
     */
    private static void showError(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastCenter.makeText(activity, activity.getString(R.string.somethingWrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The toast is shown even when restoring the old default throws.
     */
    private static void revertRingtone(Activity activity, Uri finalDefaultSoundUri, int type) {
        int ringtoneManagerSoundType;
        if (type == 0) { // 0 set as ringtone
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        } else if (type == 1) { // 1 set as notification
            ringtoneManagerSoundType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == 2) { // 2 set as alarm
            ringtoneManagerSoundType = RingtoneManager.TYPE_ALARM;
        } else {
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        }

        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneManagerSoundType, finalDefaultSoundUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastCenter.makeText(activity, activity.getString(R.string.changeUndone), Toast.LENGTH_LONG).show();
    }

    public static void showDeleteSystemSoundPopUp(final Activity activity) {

        // The list positions 0, 1 and 2 match the type codes, so the tapped index is passed
        // straight on.
        android.app.AlertDialog.Builder alertdialogbuilder = new android.app.AlertDialog.Builder(activity);
        alertdialogbuilder.setTitle(R.string.selectSoundToDelete);

        String[] types = new String[3];
        types[0] = activity.getString(R.string.ringtone);
        types[1] = activity.getString(R.string.notification);
        types[2] = activity.getString(R.string.alarm);

        alertdialogbuilder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //which => 0, 1 or 2, depending on what was clicked
                removeCustomRingtones(activity, which);
            }
        });

        android.app.AlertDialog dialog = alertdialogbuilder.create();
        dialog.show();
    }

    /**
     * Deletes, on a new thread, every file in the folder for this type whose name was recorded by
     * addToSystemSoundsDb, then reports on the UI thread.
     */
    public static void removeCustomRingtones(final Activity activity, final int type) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemSoundDb systemSoundsDb = new SystemSoundDb();
                systemSoundsDb.open(activity);
                // The recorded names are read once, before the folder is scanned.
                ArrayList<String> systemSounds = systemSoundsDb.getSystemSounds(activity);
                systemSoundsDb.close();

                String sound = Environment.DIRECTORY_RINGTONES;

                if (type == 0) { // 0 set as ringtone
                    sound = Environment.DIRECTORY_RINGTONES;
                } else if (type == 1) { // 1 set as notification
                    sound = Environment.DIRECTORY_NOTIFICATIONS;
                } else if (type == 2) { // 2 set as alarm
                    sound = Environment.DIRECTORY_ALARMS;
                }
                File folder = Environment.getExternalStoragePublicDirectory(
                        sound);
                folder.mkdirs();

                // listFiles returns null when the folder cannot be listed; an empty array then
                // leads to the "none deleted" toast.
                File[] files = folder.listFiles();
                if (files == null) {
                    files = new File[0];
                }
                boolean wasDefaultDeleted = false;
                int deleteCount = 0;
                // Only plain files whose exact names were recorded are touched; other sounds in
                // the folder stay. The file is deleted before its MediaStore row is looked up by
                // path.
                for (File file : files) {
                    if (!file.isDirectory()) {
                        if (systemSounds.contains(file.getName())) {
                            deleteCount++;
                            file.delete();
                            // One deleted file that was the current default is enough to switch
                            // the outcome to the picker prompt.
                            if (deleteRintoneFile(activity, file, type)) {
                                wasDefaultDeleted = true;
                            }
                        }
                    }
                }

                final boolean finalDefaultWasDeleted = wasDefaultDeleted;
                final int finalDeleteCount = deleteCount;

                // Outcome order: a deleted default takes priority over the count toasts, so the
                // user is asked to choose a new default.
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        if (finalDefaultWasDeleted) {
                            RingtoneHelper.pickRingtone01(activity, type);
                        } else {
                            if (finalDeleteCount > 0) {
                                ToastCenter.makeText(activity, activity.getString(R.string.customSoundsDeleted), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastCenter.makeText(activity, activity.getString(R.string.noCustomSoundsDelete), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        });
        t.start();
    }

    /**
     * Finds the MediaStore row whose DATA equals the file's absolute path, deletes it, and returns
     * true when that row's URI was the current default of this type.
     */
    public static boolean deleteRintoneFile(final Activity activity, final File file, int type) {

        Log.i(TAG, "deleteRintoneFile: " + file.getAbsolutePath());

        int ringtoneManagerSoundType;
        if (type == 0) { // 0 set as ringtone
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        } else if (type == 1) { // 1 set as notification
            ringtoneManagerSoundType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == 2) { // 2 set as alarm
            ringtoneManagerSoundType = RingtoneManager.TYPE_ALARM;
        } else {
            ringtoneManagerSoundType = RingtoneManager.TYPE_RINGTONE;
        }

        // Read before the row is deleted, so the comparison uses the default as it was.
        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(activity.getApplicationContext(), ringtoneManagerSoundType);

        String[] cursorColumn = {MediaStore.Audio.Media._ID};

        String where = MediaStore.Audio.AudioColumns.DATA + " = ?";
        String[] searchArgs = {file.getAbsolutePath()};

        Uri filesUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor c = contentResolver.query(filesUri,
                cursorColumn,
                where,
                searchArgs,
                null);

        int rowsDeleted = 0;
        boolean wasDefultDeleted = false;
        // No matching row gives false without deleting anything; only the first match is handled.
        if (c.moveToFirst()) {

            long _id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
            rowsDeleted = contentResolver.delete(audioUri, null, null);

            Log.i(TAG, "rowsDeleted: " + rowsDeleted);

            if (audioUri.equals(defaultSoundUri)) {
                wasDefultDeleted = true;
            }
        }

        c.close();

        return wasDefultDeleted;
    }

    /**
     * Yes opens the system picker through pickRingtone02; No only closes the dialog.
     */
    public static void pickRingtone01(final Activity activity, final int type) {
        String ringTonelotNotification = activity.getString(R.string.defaultDeleted);


        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(activity);

        alertdialogbuilder.setTitle(R.string.customSoundsDeleted);
        alertdialogbuilder.setMessage(ringTonelotNotification);

        // if Yes is clicked
        alertdialogbuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                pickRingtone02(activity, type);
            }
        });

        alertdialogbuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        alertdialogbuilder.show();
    }

    /**
     * The chosen URI comes back to the activity's onActivityResult under request code 20, not to
     * this method; the type code is kept in SettingsActivity.ringtoneTarget before the picker
     * opens.
     */
    public static void pickRingtone02(Activity activity, int type) {
        SettingsActivity.ringtoneTarget = type;

        String sound = activity.getString(R.string.ringtone);
        int ringerTonedMethod = RingtoneManager.TYPE_RINGTONE;
        if (type == 0) { // 0 set as ringtone
            sound = activity.getString(R.string.ringtone);
            ringerTonedMethod = RingtoneManager.TYPE_RINGTONE;
        } else if (type == 1) { // 1 set as notification
            sound = activity.getString(R.string.notification);
            ringerTonedMethod = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == 2) { // 2 set as alarm
            ringerTonedMethod = RingtoneManager.TYPE_ALARM;
            sound = activity.getString(R.string.alarm);
        }

        // The picker title joins the pickDefault text and the localized kind with a space, such as
        // "<pickDefault> Alarm".
        String pickDefautl = activity.getString(R.string.pickDefault) + " " + sound;
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringerTonedMethod);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, pickDefautl);
        activity.startActivityForResult(intent, 20);
    }


}
