/*
 * Copies, names, deletes and downloads files: content from URIs, assets and URLs is written into
 * folders, with copyStreamToFile as the shared byte pump behind copyUriToFile, copyImage and
 * saveRemoteFile. New file names come from the URI's display name and MIME type, through
 * getDisplayName and getExtensionFromUri. generateFileName makes them unique against the folder's
 * current listing. Folder cleanup is recursive in deleteContents and age-based in
 * deleteOldFilesInDir. All methods are static and keep no state; callers pass the Context or
 * Activity whose content resolver or assets are used.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import com.obletix.memegen6source.WorkPaths;

public class FileHelper {

	/**
	 * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is the age limit in
	 * deleteOldFilesInDir.
	 */
	public final static long time24h = 86400000L;
	/**
	 * Opens sourceUri through the content resolver and copies it to destFile. Any exception yields
	 * false instead of propagating. The input is closed here in finally because copyStreamToFile
	 * leaves it open.
	 */
	public static boolean copyUriToFile(Uri sourceUri, File destFile, Context context) {
        InputStream inputStream = null;
		try {
            ContentResolver resolver = context.getContentResolver();
            inputStream = resolver.openInputStream(sourceUri);

            copyStreamToFile(inputStream, destFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

    /**
     * Overwrites destFile with the rest of inputStream in 1 KB chunks; read returns -1 at end of
     * stream, which ends the loop. Only the output is closed here, even on failure, and exceptions
     * still propagate. The caller owns the input stream and must close it.
     */
    public static void copyStreamToFile(InputStream inputStream, File destFile) throws Exception {
        OutputStream output = new FileOutputStream(destFile);
        try {
            byte[] buffer = new byte[1024];
            int bRead = 0;
            while ((bRead = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, bRead);
            }
            output.flush();
        } finally {
            output.close();
        }
    }


    /**
     * Index 0 holds the display name without its extension. Index 1 holds the extension taken from
     * the MIME type, possibly null, so "image/jpeg" gives "jpeg" even when the name ends in
     * ".jpg".
     */
    public static String[] getFileNameAndExt(Uri sourceUri, Context context) {
        String nameAndExt[] = new String[2];

        String fileName = getDisplayName(sourceUri, context);
        nameAndExt[0] = TextHelper.removeExtension(fileName);
        nameAndExt[1] = getExtensionFromUri(context, sourceUri);

        return nameAndExt;

    }

    /**
     * For content URIs it asks the resolver for the DISPLAY_NAME column of the first row. When
     * that yields nothing, or for other schemes, it falls back to the last segment of the URI
     * path, so "/x/y/pic.png" gives "pic.png".
     */
    private static String getDisplayName(Uri uri, Context context) {
        String displayName = null;

        String scheme = uri.getScheme();
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver()
                    .query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(
                            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
            finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (displayName == null) {
            String path =  uri.getPath();
            displayName = path;
            // Without a slash the whole path stays as the name.
            int cut = path.lastIndexOf('/');
            if (cut != -1) displayName =  path.substring(cut + 1);
        }

        return displayName;
    }

    private static String getExtensionFromUri(Context context, Uri uri) {
        String extension = null;
        // Relies on the resolver's MIME type for the URI; a null type gives a null extension.
        String mimeType = context.getContentResolver().getType(uri);
        extension = getExtensionFromMimeType(mimeType);
        return extension;
    }

    private static String getExtensionFromMimeType(String mimeType) {
        String extension = null;
        if (mimeType != null) {
            try {
                int dotPosition = mimeType.indexOf("/");
                extension = mimeType.substring(dotPosition + 1);
                if (extension.equals("*")) {
                    extension = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extension;
    }

    //copy file from source to destination
	public static boolean copyFile(File sourceFile, File destFile) throws Exception {
	    // The FileOutputStream opened below truncates any existing content of destFile before the
	    // transfer.
	    if(!destFile.exists()) {
		    destFile.createNewFile();
		}
	
	    FileChannel source = null;
	    FileChannel destination = null;
	
	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        // Transfers the whole source size from offset 0 in one call. Both channels are closed
	        // in finally even when it throws.
	        destination.transferFrom(source, 0, source.size());
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	    return true;
	}

	/**
	 * Empties dir depth first but keeps dir itself; a subfolder is emptied before its own delete,
	 * since File.delete fails on non-empty folders. success is ANDed, so one failure anywhere
	 * below makes the result false. A null listing, such as for a plain file, returns true.
	 */
	public static boolean deleteContents(File dir) {
		Log.e("deleteContents","delete: "+dir.getAbsolutePath());
		File[] files = dir.listFiles();
		boolean success = true;
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					success &= deleteContents(file);
				}
				if (!file.delete()) {
					Log.e("deleteContents","Failed to delete " + file);
					success = false;
				}
			}
		}
		return success;
	}
	
	/**
	 * Deletes entries directly inside directory that were last modified more than 24 hours ago. It
	 * does not recurse, so an old subfolder that still holds files stays. Per-entry exceptions are
	 * logged and the loop goes on.
	 */
	public static void deleteOldFilesInDir(File directory) {
		long now = System.currentTimeMillis();
		String files[];
		File tmpFile = null;
		if (directory.isDirectory()) {
			files = directory.list();

			for (int i = 0; i < files.length; i++) {
				try {
					tmpFile = new File(directory, files[i]);
					long diff = now - tmpFile.lastModified();
					if (diff > time24h) {
						tmpFile.delete();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Returns the File whether or not mkdirs created anything, so an existing folder works too.
	 * createCameraImageFile2 checks isDirectory afterwards.
	 */
	public static File createFolder(String folderPath) {
		//create the file
        File fl = new File(folderPath);
        //mkdirs creates the folders
        fl.mkdirs();
        return fl;
	}

	/**
	 * Deletes a file, or a folder with everything in it. True when it is gone.
	 */
	public static boolean deleteFileOrDir(File fileOrDir) {
		if (fileOrDir.isDirectory()) {
			deleteContents(fileOrDir);
		}
		// The exists check keeps the result true when the path was already missing, where delete
		// alone returns false.
		return fileOrDir.delete() || !fileOrDir.exists();
	}

	/**
	 * The last path segment with its extension: "/a/b/meme.jpg" gives "meme.jpg".
	 */
	public static String parseFileName(String path) {
		// With no slash, lastIndexOf gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * fileName itself when dir has no such file, otherwise the next free numbered name:
	 * "meme.jpg" gives "meme(001).jpg", then "meme(002).jpg".
	 */
	public static String generateFileName(File dir, String fileName) {
		if (!new File(dir, fileName).exists()) {
			return fileName;
		}
		String extension = TextHelper.getFileExtentsion(fileName);
		String suffix = (extension == null) ? TextHelper.empty : TextHelper.String_pika + extension;
		// The base is fileName minus the suffix, so the number is inserted before the extension
		// rather than after it.
		String baseName = fileName.substring(0, fileName.length() - suffix.length());

		ArrayList<String> takenNames = new ArrayList<String>();
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				// Only names sharing the same suffix are collected, stripped to their stems, as
				// the names already taken for getNextNumberedName.
				if (name.endsWith(suffix)) {
					takenNames.add(name.substring(0, name.length() - suffix.length()));
				}
			}
		}
		return TextHelper.getNextNumberedName(baseName, takenNames) + suffix;
	}

	/**
	 * Copies the image behind sourceUri into storeDir under its own name (made unique) and returns
	 * the new file's path. Throws when it can't be read or written.
	 */
	public static String copyImage(Uri sourceUri, String storeDir, Activity activity) throws Exception {
		File dir = createFolder(storeDir);
		String displayName = getDisplayName(sourceUri, activity);
		String name = TextHelper.removeExtension(displayName);
		// An empty or missing name falls back to a sortable timestamp.
		if (TextHelper.isEmptyString(name)) {
			name = TextHelper.makeSortableTimeStampMilis();
		}
		// Extension priority: the MIME type first, then the display name's own extension, then
		// "jpg".
		String extension = getExtensionFromUri(activity, sourceUri);
		if (extension == null) {
			extension = TextHelper.getFileExtentsion(displayName);
		}
		if (TextHelper.isEmptyString(extension)) {
			extension = "jpg";
		}
		File destFile = new File(dir, generateFileName(dir, name + TextHelper.String_pika + extension));

		// The destination file is only created from here on, so a null stream throws before
		// anything is written.
		InputStream inputStream = activity.getContentResolver().openInputStream(sourceUri);
		if (inputStream == null) {
			throw new Exception("Can't read " + sourceUri);
		}
		try {
			copyStreamToFile(inputStream, destFile);
		} finally {
			inputStream.close();
		}
		return destFile.getAbsolutePath();
	}

	/**
	 * A new, not yet written file in the hidden custom memes folder for the camera to fill.
	 */
	public static File createCameraImageFile2(Activity activity) throws Exception {
		// Throws unless the folder now exists as a directory.
		File dir = createFolder(WorkPaths.getCustomHiddenMemes(activity));
		if (!dir.isDirectory()) {
			throw new Exception("Can't create " + dir);
		}
		// Only a name is chosen; the file itself is not created. Its uniqueness holds only against
		// the folder listing at this moment.
		return new File(dir, generateFileName(dir, "IMG_" + TextHelper.makeSortableTimeStamp() + TextHelper.String_jpg));
	}

	/**
	 * Decodes an image from the app's assets, e.g. "smallmemes/x_s.jpg"; null when it is missing.
	 */
	public static Bitmap getBitmap(Context context, String assetPath) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assetPath);
			// decodeStream returns null for data it can't decode, so null covers that case as well
			// as a missing asset.
			return BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads url into dir/fileName. False, with nothing left behind, when it fails.
	 */
	public static boolean saveRemoteFile(String url, String dir, String fileName, String userAgent) {
		File destFile = new File(createFolder(dir), fileName);
		InputStream inputStream = null;
		try {
			// The stream comes from HttpHelper.getInputStream2. Deleting destFile in the catch
			// removes a partial download.
			inputStream = HttpHelper.getInputStream2(url, userAgent);
			copyStreamToFile(inputStream, destFile);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			destFile.delete();
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
