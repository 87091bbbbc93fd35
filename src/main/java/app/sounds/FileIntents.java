package app.sounds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obletix.memesoundboard.R;

import java.io.File;
import java.io.InputStream;

import app.sound.FileCopier;
import app.sound.IntentHelper;
import app.sound.MediaScanner;
import app.sound.StringUtils;
import app.sound.ToastUtils;
import u7.AppDirectories;

/**
 * Copies sounds out of the app: saved to the device's Documents/Meme Sounds folder, or shared
 * through the FileProvider from files/memesounds. The copies run on a worker thread; onStarted
 * runs on the caller's thread, onFailed and onFinished on the worker.
 */
public abstract class FileIntents {

    public interface Callback {
        void onStarted();

        void onFailed();

        void onFinished();
    }

    /**
     * Writes the sound under fileName, replacing a file of that name, has the media scanner index
     * it and tells the user where it went.
     */
    public static void saveSoundFile(final Activity activity, final Sound sound, final String fileName, final Callback callback) {
        callback.onStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String dirPath = AppDirectories.getExternalDir(activity);
                File dir = new File(dirPath);
                FileCopier.ensureDirectory(dir);
                File file = new File(dir, fileName);
                final boolean copied = copySound(activity, sound, file);
                if (copied) {
                    new MediaScanner(activity, file);
                    callback.onFinished();
                } else {
                    callback.onFailed();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (copied) {
                            ToastUtils.makeCenteredToast(activity, activity.getString(R.string.savedToPath) + " " + dirPath, Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtils.makeCenteredToast(activity, R.string.somethingWrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the sound into the share folder under its file name and opens the share screen.
     */
    public static void showSoundSetPrompt(final Activity activity, final Sound sound, final Callback callback) {
        callback.onStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(AppDirectories.getMemeSoundsDir(activity), sound.getFileName());
                final boolean copied = copySound(activity, sound, file);
                if (copied) {
                    callback.onFinished();
                } else {
                    callback.onFailed();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (copied) {
                            IntentHelper.shareFile(activity, file);
                        } else {
                            ToastUtils.makeCenteredToast(activity, R.string.somethingWrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A send intent for the file through the FileProvider, typed by the file's extension.
     */
    public static Intent createShareIntent(Activity activity, File file) {
        Uri uri = getProviderUri(activity, file);
        String extension = StringUtils.getFileExtension(file.getName());
        Sound typed = new Sound(file.getParent(), file.getName(), file.getName(), extension != null ? "." + extension : null, null);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(typed.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The same send intent inside the system chooser.
     */
    public static Intent createSystemShareIntent(Activity activity, File file) {
        return Intent.createChooser(createShareIntent(activity, file), activity.getString(R.string.shareSongTitle));
    }

    /**
     * Copies the file into the share folder, its name prefixed by a timestamp when addTimestamp
     * is set, and returns the FileProvider uri of the copy, or null when the copy fails.
     */
    public static Uri getFileUri(Context context, String filePath, boolean addTimestamp) {
        File source = new File(filePath);
        String name = source.getName();
        if (addTimestamp) {
            name = StringUtils.getTimestampMillis() + name;
        }
        File copy = new File(AppDirectories.getMemeSoundsDir(context), name);
        try {
            FileCopier.copyFile(source, copy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getProviderUri(context, copy);
    }

    private static Uri getProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Custom sounds are copied from their file, bundled ones from the assets.
     */
    private static boolean copySound(Activity activity, Sound sound, File file) {
        InputStream input = null;
        try {
            if (sound.isCustom()) {
                FileCopier.copyFile(new File(sound.getPath()), file);
            } else {
                input = activity.getAssets().open(sound.getPath());
                FileCopier.copyStream(input, file);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
