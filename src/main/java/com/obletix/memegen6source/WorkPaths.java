/*
 * Builds and caches the paths of the folders that hold memes and caches. Public ones sit under the
 * shared Pictures directory, and private ones under the app's cache and files directories. Each
 * getter builds its string on the first call, stores it in a static field, and returns that same
 * string for the rest of the process. No folder is created here.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class WorkPaths {
	private final static String LOG_TAG = "WorkPaths";

    public final static String memesFolder = "%/Memes/%";
    public final static String memeCustomFolder = "%/Memes/Custom/%";
    public final static String memeCropFolder = "%/Memes/Croped/%";
    public final static String memesShareFolderNotToSearch = "%/Memes Shared/%";

	/**
	 * Null means not yet built. Once set, a value is never rebuilt, so the first call's result
	 * stays even if storage or the context changes.
	 */
	private static String savedMemes = null;
	private static String sharedVisibleMemes = null;
	private static String sharedHiddenMemes = null;
	private static String customHiddenMemes = null;
	private static String previewCache = null;
	private static String customHiddenMemesMessenger = null;
    private static String fileProviderPath = null;
    private static String backupSyncPath = null;
	private static String customThumbnailCache = null;
	private static String stickerThumbnailCache = null;

	public static void cleanTempFolders(Context context) {
        Log.i(LOG_TAG, "cleanTempFolders");
	}

	public static String getSharedVisibleMemes(Context context) {
		if (sharedVisibleMemes == null) {
			// The Context is not used for these public paths. Paths under Pictures end with a
			// slash, so a file name can be appended directly: getSavedMemes plus a name gives
			// .../Pictures/Memes/name.
			sharedVisibleMemes = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Memes/Memes Shared/";
		}
		
		return sharedVisibleMemes;
	}
	
	public static String getSharedHiddenMemes(Context context) {
		if (sharedHiddenMemes == null) {
			sharedHiddenMemes = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Memes/.memeshared/";
		}
		
		return sharedHiddenMemes;
	}
	
	public static String getSavedMemes(Context context) {
		if (savedMemes == null) {
			savedMemes = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Memes/";
		}
		
		return savedMemes;
	}
	
	public static String getCustomHiddenMemes(Context context) {
		if (customHiddenMemes == null) {
			customHiddenMemes = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Memes/.hidenCustom/";
		}
		
		return customHiddenMemes;
	}
	
	public static String getPreviewCache(Context context) {
		if (previewCache == null) {
			// Built from the Context of the first call. This path and the thumbnail and backup
			// paths end without a slash, so callers must add one before a file name.
			previewCache = context.getCacheDir().getAbsolutePath() + "/savedpreview";
		}
		
		return previewCache;
	}

	public static String getCustomHiddenMemesMessenger(Context context) {
		if (customHiddenMemesMessenger == null) {
			customHiddenMemesMessenger = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Memes/.hidenCustomMsg/";
		}
		
		return customHiddenMemesMessenger;
	}

    public static String getFileProviderPath(Context context) {
        if (fileProviderPath == null) {
            // Ends with a slash, unlike getBackupSyndPath, which returns the files directory
            // itself.
            fileProviderPath = context.getFilesDir().getAbsolutePath() + "/memeimages/";
        }

        return fileProviderPath;
    }

    public static String getBackupSyndPath(Context context) {
        if (backupSyncPath == null) {
            backupSyncPath = context.getFilesDir().getAbsolutePath();
        }

        return backupSyncPath;
    }

	public static String getCustomThumbnailCachePath(Context context) {
		if (customThumbnailCache == null) {
			File cacheDir = context.getCacheDir();
			customThumbnailCache = cacheDir.getAbsolutePath() + "/customThumbnails";
		}
		
		return customThumbnailCache;
	}

	public static String getStickerThumbnailCachePath(Context context) {
		if (stickerThumbnailCache == null) {
			File cacheDir = context.getCacheDir();
			stickerThumbnailCache = cacheDir.getAbsolutePath() + "/stickerThumbnails";
		}

		return stickerThumbnailCache;
	}

}
