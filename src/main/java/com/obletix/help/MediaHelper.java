package com.obletix.help;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obletix.memegen6source.WorkPaths;

import java.io.File;

/**
 * Clean-up around a media-store image: its id by path, its system thumbnails and the app's own
 * cached preview (savedpreview/<id>.jpg).
 */
public class MediaHelper {

	/**
	 * The media-store image id for a file path, or -1 when there is none.
	 */
	public static int findThumbailId(Activity activity, String imagePath) {
		int imageId = -1;
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ? ",
				new String[] { imagePath }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				imageId = cursor.getInt(0);
			}
			cursor.close();
		}
		return imageId;
	}

	/**
	 * Deletes the thumbnail rows of the image and returns how many went; 0 where the store keeps
	 * no thumbnails.
	 */
	public static int removeThumbnails(ContentResolver contentResolver, int imageId) {
		int deletedRows = 0;
		try {
			deletedRows = contentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Thumbnails.IMAGE_ID + " = ? ", new String[] { "" + imageId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedRows;
	}

	public static boolean removeLocalThumbailFromCache(int imageId, Context context) {
		File thumbnailFile = new File(WorkPaths.getPreviewCache(context), imageId + ".jpg");
		return thumbnailFile.exists() && thumbnailFile.delete();
	}
}
