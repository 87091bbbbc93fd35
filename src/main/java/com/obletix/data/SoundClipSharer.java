/*
 * Copies a clip to a target file on a new background thread: custom clips from their file path,
 * built-in clips from the app's assets. saveSoundClip writes into the saved-sounds directory and
 * shows a toast; shareSoundClip writes into the FileProvider directory and then opens a share
 * chooser for the copy's content URI. Listener callbacks come from the background thread, while
 * toasts and the chooser are posted to the UI thread. On devices whose manufacturer contains
 * "Amazon", URI read and write grants are given to every installed app before sharing.
 */
package com.obletix.data;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obletix.help.FileHelper;
import app.sound.MediaScanner;
import com.obletix.help.TextHelper;
import com.obletix.help.ToastCenter;
import com.obletix.memesoundboard.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SoundClipSharer {

    private static final String CLASS_NAME = "SoundClipSharer";

    public static final String String_isPicker = "isPicker";
    public static final int CODE_PICKER = 811;

    /**
     * Cached result: null until the first check, and it stays false if reading the manufacturer
     * throws.
     */
    private static Boolean deviceKindle = null;
    private static Boolean isDeviceKindle() {
        if(deviceKindle == null) {
            deviceKindle = false;
            try {
                String manufacturer = Build.MANUFACTURER;
                // The match is case-sensitive.
                deviceKindle = manufacturer.contains("Amazon");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deviceKindle;
    }

    /**
     * saveStarted runs on the caller's thread before the copy starts; saveSuccess and saveError
     * run on the background thread, not the UI thread.
     */
    public interface SaveOperationListener {
        void saveStarted();
        void saveSuccess();
        void saveError();
    }




    /**
     * fileName is the name inside the saved-sounds directory; an existing file with that name is
     * replaced.
     */
    public static void saveSoundClip(final Activity activity, final SoundClip soundClip, final String fileName, final SaveOperationListener saveOperationListener) {
        if(saveOperationListener != null) {
            saveOperationListener.saveStarted();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String dstDirPath = WorkPaths.getSavedSounds(activity);
                boolean copySuccess = false;
                InputStream inputStream = null;
                try {
                    File dirTemp = new File(dstDirPath);
                    dirTemp.mkdirs();
                    File fileSaved = new File(dstDirPath, fileName);

                    // The old file is removed first, so a failed copy cannot leave the previous
                    // file in place and look like a success.
                    if (fileSaved.exists()) {
                        fileSaved.delete();
                    }

                    if(soundClip.isCustom()) {
                        File fileSoundClip = new File(soundClip.getFilePath());
                        // copyFile reports failure by returning false; throwing turns that into
                        // the same error path an exception takes.
                        if (!FileHelper.copyFile(fileSoundClip, fileSaved)) {
                            throw new IOException("Copy of custom clip failed");
                        }
                    } else {
                        AssetManager am = activity.getAssets();
                        // For built-in clips, getFilePath is a path relative to the assets root.
                        inputStream = am.open(soundClip.getFilePath());
                        FileHelper.copyStreamToFile(inputStream, fileSaved);
                    }

                    // Set before the media scan, so an exception thrown by the scan still counts
                    // as a successful save.
                    copySuccess = true;
                    new MediaScanner(activity, fileSaved);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Only the asset branch opens a stream; it is closed whether or not the copy
                    // succeeded.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(saveOperationListener != null) {
                    if(copySuccess) {
                        saveOperationListener.saveSuccess();
                    } else {
                        saveOperationListener.saveError();
                    }
                }

                // The anonymous Runnable can only capture a final or effectively final local,
                // hence this copy.
                final boolean finalCopySuccess = copySuccess;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCopySuccess) {
                            // The toast shows the directory, not the full path of the file.
                            String savedToPathText = activity.getString(R.string.savedToPath) + " ";
                            savedToPathText = savedToPathText + dstDirPath;
                            ToastCenter.makeText(activity, savedToPathText, Toast.LENGTH_LONG).show();
                        } else {
                            ToastCenter.makeText(activity, activity.getString(R.string.somethingWrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }


    public static void shareSoundClip(final Activity activity, final SoundClip soundClip, final SaveOperationListener saveOperationListener) {
        if(saveOperationListener != null) {
            saveOperationListener.saveStarted();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                final File dstDirFile = WorkPaths.getFileProvider(activity);
                InputStream inputStream = null;

                // The copy keeps the clip's own file name, so sharing the same clip again
                // overwrites the earlier copy.
                final String dstFileName = soundClip.getFileName();
                final File dstFile = new File(dstDirFile, dstFileName);

                // The share directory is pruned through FileHelper before the copy is written into
                // it.
                FileHelper.deleteOldFilesInDir(dstDirFile);
                if (dstFile.exists()) {
                    dstFile.delete();
                }

                // Starts as true; an exception or a failed custom copy marks the share as failed.
                boolean copySuccess = true;

                try {
                    if(soundClip.isCustom()) {
                        File fileSoundClip = new File(soundClip.getFilePath());
                        // Only the custom branch can set this to false without an exception; the
                        // asset branch relies on exceptions alone.
                        copySuccess = FileHelper.copyFile(fileSoundClip, dstFile);
                    } else {
                        AssetManager am = activity.getAssets();
                        inputStream = am.open(soundClip.getFilePath());
                        FileHelper.copyStreamToFile(inputStream, dstFile);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    copySuccess = false;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(saveOperationListener != null) {
                    if(copySuccess) {
                        saveOperationListener.saveSuccess();
                    } else {
                        saveOperationListener.saveError();
                    }
                }

                final boolean finalCopySuccess = copySuccess;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCopySuccess) {
                            // The chooser starts from the UI thread, after the file has been fully
                            // written on the background thread.
                            shareSoundFile(activity, dstFile);
                        } else {
                            ToastCenter.makeText(activity, activity.getString(R.string.somethingWrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends ACTION_SEND with the copy's FileProvider content URI in EXTRA_STREAM, so the receiving
     * app reads the file through the provider rather than by path.
     */
    private static void shareSoundFile(final Activity activity, File fileSaved) {
        Boolean isKindle = isDeviceKindle();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("audio/*");

        Uri uri = SoundClipSharer.getFileProviderUri(activity, fileSaved);

        if(isKindle) {
            // Read and write grants are given to every installed package, so whichever app is
            // chosen can already open the URI.
            List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for(ApplicationInfo packageInfo : packages) {
                activity.grantUriPermission(packageInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            ContentResolver cR = activity.getContentResolver();
            String type = cR.getType(uri);
            sendIntent.setType(type);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces all existing flags; the ClipData carries the URI, so the read
            // grant applies to the receiving app.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setClipData(ClipData.newRawUri(null, uri));
        } else {
            sendIntent.setType("audio/*");
            Log.i(CLASS_NAME, "uri: " + uri.toString());
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant goes to the app that receives the intent.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        activity.startActivity(Intent.createChooser(sendIntent, null));
    }


    /**
     * Returns only the destination file name, not its path, or null when the copy fails. A
     * timestamp prefix is joined directly without a separator: for "clip.ogg" and prefix P the
     * result is "Pclip.ogg".
     */
    private static String copyFileToShareFolder(Activity context, String filePath, boolean addTimestamp) {
        File shareFolder = WorkPaths.getFileProvider(context);

        File dstFile = null;
        File srcFile = new File(filePath);
        String dstFileName = srcFile.getName();

        if(addTimestamp) {
            String prefix = TextHelper.makeTimeStamp();
            dstFileName = prefix + dstFileName;
        }

        boolean copySuccess = false;
        try {
            dstFile = new File(shareFolder, dstFileName);
            // The folder is pruned before the existence check, and any file left with the same
            // name is removed before copying.
            FileHelper.deleteOldFilesInDir(shareFolder);
            if(dstFile.exists()) {
                dstFile.delete();
            }

            copySuccess = FileHelper.copyFile(srcFile, dstFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(copySuccess) {
            return dstFileName;
        } else {
            return null;
        }
    }

    /**
     * Copies the source into the share folder and returns the FileProvider URI of the copy, or
     * null when the copy fails.
     */
    public static Uri getFileProviderUriCopyFile(Activity context, String sourceFile, boolean addTimestamp) {
        File shareFolder = WorkPaths.getFileProvider(context);
        String imageName = copyFileToShareFolder(context, sourceFile, addTimestamp);
        if (imageName == null) {
            return null;
        }
        // The returned name is resolved against the same share folder the copy was written into.
        File fileSaved = new File(shareFolder, imageName);
        return SoundClipSharer.getFileProviderUri(context, fileSaved);
    }


    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the
     * paths configured for this authority.
     */
    private static Uri getFileProviderUri(Activity context, File imageFile) {
        return FileProvider.getUriForFile(context, getAuthority(context), imageFile);
    }

    /**
     * The authority is fixed and does not depend on the context; it must match the FileProvider
     * authority the app declares.
     */
    private static String getAuthority(Activity context) {
        return "com.obletix.memefbmessenger.fileprovider";
    }




}
