/*
 * Runs on a background thread to delete the thumbnail rows for one image path and clear its cached
 * local thumbnail. It looks up the thumbnail id through MediaHelper and acts only when that id is
 * positive. It then removes the rows, posts the deleted-row count as a centered toast, and clears
 * the cache. Any exception is logged with the id reached so far and then swallowed.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.ContentResolver;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class DeleteImageThread extends Thread {
	private Activity activity;
	private String imagePath;

	/**
	 * The resolver argument is not stored, because run() gets its own resolver from the activity.
	 */
	public DeleteImageThread(ContentResolver cr, String imagePath, Activity activity) {

		this.activity = activity;
		this.imagePath = imagePath;

	}

	public void run() {

		// Stays -1 if the lookup throws, so the error log then reports -1.
		int imageId = -1;

		try {
			imageId = MediaHelper.findThumbailId(activity, imagePath);
			// Zero or negative ids skip deletion entirely, and no toast is shown.
			if (imageId > 0) {
				ContentResolver cr = activity.getContentResolver();
				// Declared final so the UI-thread runnable below can capture the count.
				final int deletedRows = MediaHelper.removeThumbnails(cr, imageId);
				// A toast needs a looper, which this thread has not, so it shows on the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(activity, "Deleted rows " + deletedRows , Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				// Runs on this background thread right after the toast is posted, without waiting
				// for the toast to appear.
				MediaHelper.removeLocalThumbailFromCache(imageId, activity);
			}
		
		} catch (Exception e) {
			Log.e("DeleteImageThread", "problem deleting: " + imageId);
			e.printStackTrace();
		}

	}

}
