/*
 * Moves images whose media-store path contains a Memes/Custom folder into the app's hidden custom
 * memes folder, showing a progress dialog while it works. checkIfThereAreMemesToImport runs the
 * same LIKE query and only reports whether any rows exist. importCustomMemes works on a background
 * thread: it collects up to 500 entries and copies each file. After each successful copy it
 * deletes the media-store row and thumbnails, and at the end it reports the error flag and success
 * count to the ImportCustomListener on the UI thread. Static flags, shared with the dialog's
 * buttons, block a second concurrent run and let the user cancel between items.
 */
package com.obletix.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obletix.memegen6source.MainActHelper;
import com.obletix.memegen6source.R;
import com.obletix.memegen6source.SavedMeme;
import com.obletix.memegen6source.WorkPaths;

import java.io.File;
import java.util.ArrayList;

public class CustomMemesImporter {

	
	/**
	 * SQL LIKE pattern that matches any path with a Memes/Custom segment, for example
	 * /sdcard/Memes/Custom/a.jpg.
	 */
	private static String oldMemeCustomFolder = "%/"+ "Memes" + "/"+ "Custom"+"/%";
	/**
	 * Set when a run starts and cleared at the end of the worker thread; a call made while it is
	 * true starts no new thread.
	 */
	private static boolean isRunning = false;
	/**
	 * Cleared by the dialog's cancel button or cancel event; both loops check it after each item
	 * and stop when it is false.
	 */
	private static boolean doImport = false;
	private static ProgressDialog progressDialog;

	/**
	 * Any exception thrown by the query or the count leaves the result false.
	 */
	public static boolean checkIfThereAreMemesToImport(Activity activity) {
		boolean memesAvailable = false;
		
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			Cursor imagecursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "( " + MediaStore.Images.Media.DATA + " like ? ) ", new String[] { oldMemeCustomFolder }, MediaStore.Images.ImageColumns._ID + " DESC");
			if (imagecursor.getCount() > 0) {
				memesAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return memesAvailable;
	}
	
	
	public static void importCustomMemes(final Activity activity, final ImportCustomListener importCustomListener) {
		
		if (!isRunning) {
			isRunning = true;

			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The dialog is posted to the UI thread, so it may appear after the query has
					// already started.
					showProgressDialog(activity);
					doImport = true;
					
					boolean errors = false;

					ArrayList<SavedMeme> savedMemesSeznamTemp = new ArrayList<SavedMeme>();
					
					String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
					Cursor imagecursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "( " + MediaStore.Images.Media.DATA + " like ? ) ", new String[] { oldMemeCustomFolder }, MediaStore.Images.ImageColumns._ID + " DESC");
					int count = imagecursor.getCount();
					
					// Limits one run to the first 500 rows, which are the highest _ID values
					// because the query sorts descending; any remaining images need another run.
					if (count > 500) {
						count = 500;
					}
					
					for (int i = 0; i < count; i++) {
						try {
							if (imagecursor != null && imagecursor.moveToPosition(i)) {
								SavedMeme smTemp = new SavedMeme();
								
					            int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
					            int id = imagecursor.getInt(image_column_index);
					            smTemp.id = id;
					            
					            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					            smTemp.path = imagecursor.getString(dataColumnIndex);
					            smTemp.parseName();
					            
					            savedMemesSeznamTemp.add(smTemp);
							}
						} catch (Exception e) {
							errors = true;
							e.printStackTrace();
						}
						
						if (!doImport) {
							break;
						}
					}
					
					// Created up front so that every copy has a target folder.
					File newCustomFolder = new File(WorkPaths.getCustomHiddenMemes(activity));
					newCustomFolder.mkdirs();

					int successCounter = 0;
					int customMemesCount = savedMemesSeznamTemp.size();
					
					for (int i = 0; i < customMemesCount; i++) {
						try {
							updateProgressDialog(activity, i + 1, customMemesCount);
							
							SavedMeme customMeme = savedMemesSeznamTemp.get(i);
							String fileName = FileHelper.parseFileName(customMeme.path);
							File sourceFile = new File(customMeme.path);
							File destFile = new File(newCustomFolder, fileName);
							
							// check if filename exists already in destination folder
							if (destFile.exists()) {
								// generate a new, unused filename
								String newFileName = FileHelper.generateFileName(newCustomFolder, fileName);
								destFile = new File(newCustomFolder, newFileName);
							}
							
							// The media-store entry is deleted only after a successful copy. A
							// failed copy leaves the original in place and is not counted.
							boolean copySuccess = FileHelper.copyFile(sourceFile, destFile);
							if (copySuccess) {
								deleteCustomMeme(activity, customMeme);
								successCounter++;
							}
						} catch (Exception e) {
							errors = true;
							e.printStackTrace();
						}
						
						if (!doImport) {
							break;
						}
					}
					
					// Flags MainActHelper that new custom memes exist when at least one was moved.
					if (successCounter > 0) {
						MainActHelper.newCustomMemes = true;
					}
					
					final boolean errorsC = errors;
					final int successCounterC = successCounter;
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							importCustomListener.importFinished(errorsC, successCounterC);
						}
					});
					
					// Cleared on the worker thread right after the result is posted, so a new run
					// can start before the listener has fired.
					isRunning = false;
				}
			});

			thread.start();
		}
		
		// Tracked on every call, including calls that start nothing because a run is already in
		// progress.
		AnalitycsHelper.trackEvent(activity, "Import", "custom", null, null);

	}
	
	private static void showProgressDialog(final Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only one dialog exists at a time. The null checks here and in the handlers work
				// because every access to the dialog happens on the UI thread.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setTitle(activity.getString(R.string.pleaseWait));
					progressDialog.setMessage(activity.getString(R.string.importing) + "...");
					progressDialog.setCancelable(false);
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doImport = false;
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							doImport = false;
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
					progressDialog.show();
				}
			}
		});

	}
	
	/**
	 * Shows progress as now/all, for example 3/40, and does nothing once a cancel has dismissed
	 * the dialog.
	 */
	private static void updateProgressDialog(final Activity activity, final int now, final int all) {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.setMessage(activity.getString(R.string.importing) + " " + now + "/" + all);
				}
			}
		});
	}
	
	/**
	 * Removes the media-store row by its _ID, then the system thumbnails and the app's cached
	 * thumbnail for the same id.
	 */
	private static void deleteCustomMeme(Activity activity, SavedMeme customMeme) {

		ContentResolver cr = activity.getContentResolver();
		int imageId = customMeme.id;
		cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[] { "" + imageId });

		// DELETE THUMBANIL
		MediaHelper.removeThumbnails(activity.getContentResolver(), imageId);
		// DELETE / REMOVE LOCAL THUMBNAILS FROM CACHE IF EXISTS
		MediaHelper.removeLocalThumbailFromCache(imageId, activity);

	}

	/**
	 * errors is true if any item threw; successCount counts files that were copied and removed
	 * from the media store.
	 */
	public interface ImportCustomListener {
		void importFinished(boolean errors, int successCount);
	}
	
	
}
