/*
 * Resolves storage locations for the app. Cache import and widget data directories go through
 * FileCopier.getDirectory. Custom sounds, meme sounds and user data are created with mkdirs under
 * the internal files directory. The external location is returned only as a path string under the
 * public Documents directory, and nothing is created there.
 */
package u7;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.sound.FileCopier;

public abstract class AppDirectories {

	public static File getCacheImportDir(Context context){
		// The File is concatenated through its string form, so this path has no trailing slash,
		// unlike the paths under the files directory.
		String cacheImportPath = context.getCacheDir() + "/cacheImport";
		return FileCopier.getDirectory(cacheImportPath);
	}

	public static File getCustomSoundsDir(Context context){
		String customSoundsPath = context.getFilesDir().getAbsolutePath() + "/customSounds/";
		File customSoundsDir = new File(customSoundsPath);
		// The mkdirs result is ignored, so the File comes back even if the directory could not be
		// made.
		customSoundsDir.mkdirs();
		return customSoundsDir;
	}

	public static File getMemeSoundsDir(Context context) {
		String tempMemePath = context.getFilesDir().getAbsolutePath() + "/memesounds/";
		File tempMemeDir = new File(tempMemePath);
		tempMemeDir.mkdirs();
		return tempMemeDir;
	}

	public static File getUserDataDir(Context context) {
		String userDataPath = context.getFilesDir().getAbsolutePath() + "/userData/";
		File userDataDir = new File(userDataPath);
		userDataDir.mkdirs();
		return userDataDir;
	}

	public static File getWidgetDataDir(Context context) {
		String widgetDataPath = context.getFilesDir().getAbsolutePath() + "/widgetData/";
		return FileCopier.getDirectory(widgetDataPath);
	}

	public static String getExternalDirPath(Context context){
		// Same result as getExternalDir.
		return AppDirectories.getExternalDir(context);
	}

    public static String getExternalDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/Meme Sounds/";
    }

}
