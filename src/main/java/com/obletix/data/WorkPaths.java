/*
 * Builds the app's working locations. Three folders sit under internal files storage and are
 * created on demand, and a cache import folder is made through FileHelper. The saved-sounds
 * location is only a path string under the public Documents directory.
 */
package com.obletix.data;

import android.content.Context;
import android.os.Environment;

import com.obletix.help.FileHelper;

import java.io.File;

public class WorkPaths {
    private static final String saveLocationSubFolder = "Meme Sounds";

    public static File getCustomSounds(Context context) {
        String root = context.getFilesDir().getAbsolutePath() + "/customSounds/";
        File myDir = new File(root);
        // The result of mkdirs is ignored, so the File is returned whether or not the folder could
        // be created. A folder that already exists is left as it is.
        myDir.mkdirs();
        return myDir;
    }

    public static File getUserData(Context context) {
        String root = context.getFilesDir().getAbsolutePath() + "/userData/";
        File myDir = new File(root);
        myDir.mkdirs();
        return myDir;
    }

    public static File getFileProvider(Context context) {
        String root = context.getFilesDir().getAbsolutePath() + "/memesounds/";
        File myDir = new File(root);
        myDir.mkdirs();
        return myDir;
    }


    public static String getSavedSoundsDefault(Context context) {

        // Builds a path string that ends in a slash; the folder itself is not created here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + saveLocationSubFolder + "/";
    }

    public static String getSavedSounds(Context context) {
        return getSavedSoundsDefault(context);
    }

    public static File getCacheImportFolder(Context context) {
        return FileHelper.createFolder(context.getCacheDir() + "/cacheImport");
    }
}
