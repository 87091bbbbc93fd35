/*
 * Exposes app images to other apps through a FileProvider content URI. Each public entry point
 * either copies a source file into the WorkPaths share directory under a timestamp name via
 * copyImage, or uses a file name already in that directory. It then builds the URI with the
 * authority chosen by getAuthority. sharePictureViaProvider sends the URI through a chooser,
 * returnAttachement hands it back as the activity result, and getFileProviderUri just returns it.
 * On devices flagged by isDeviceKindle, read and write permission is also granted explicitly to
 * each receiving package.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.obletix.help.FileHelper;
import com.obletix.help.TextHelper;

import java.io.File;
import java.util.List;

public class FileSharer {

	private static final String CLASS_NAME = "FileSharer";	
	/**
	 * Lazily filled cache for isDeviceKindle; null means the device has not been checked yet.
	 */
	private static Boolean deviceKindle = null;
	
	
	public static Boolean isDeviceKindle() {
		if (deviceKindle == null) {
			// Set before the lookup so that a thrown exception leaves the cached answer false
			// rather than null, and later calls do not retry.
			deviceKindle = false;
			try {
				deviceKindle = Build.MANUFACTURER.contains("Amazon");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return deviceKindle;
	}
	
	
	/**
	 * The authority must match a FileProvider declared for the running build. Free and paid builds
	 * each pick by the store flag, and the FbMsg flag overrides both; for example, free plus FbMsg
	 * still yields the messenger authority.
	 */
	private static String getAuthority(Activity activity) {
		boolean isAmazonversion = AppVersion.isAmazonversion(activity);
		boolean isFreeVersion = AppVersion.isFreeVersion(activity);
		boolean isFbMsgVersion = AppVersion.isFbMsgVersion(activity);
		
		String ath;
		if (isFreeVersion) {
			if (isAmazonversion) {
				ath = "com.obletix.memegeneratoramaz.fileprovider";
			}
			else {
				ath = "com.obletix.memegenerator.fileprovider";
			}
		}
		else if (isAmazonversion) {
			ath = "com.obletix.memegeneratorfull.fileprovider";
		}
		else {
			ath = "com.obletix.memegeneratorfullgplay.fileprovider";
		}
		
		if (isFbMsgVersion) {
			ath = "com.obletix.memefbmessenger.fileprovider";
		}
		
		return ath;
	}
	
	
	public static void sharePictureViaProvider(Activity activity, String filePath, String fileName) {
		Boolean isDeviceKindle = isDeviceKindle();
		String fileSharePath = WorkPaths.getFileProviderPath(activity);
		
		File fileToShare;
		
		// With a source path the image is copied first and the copy's generated name is used;
		// otherwise fileName must already exist in the share directory.
		if (filePath != null) {
			String copyName = copyImage(activity, filePath);
			fileToShare = new File(fileSharePath, copyName);		
		}
		else {
			fileToShare = new File(fileSharePath, fileName);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("image/*");
		
		String FILE_PROVIDER_AUTHORITY = getAuthority(activity);
		Uri fileUri = FileProvider.getUriForFile(activity, 	FILE_PROVIDER_AUTHORITY, fileToShare);
        
		if (isDeviceKindle) {
            intent.setType(activity.getContentResolver().getType(fileUri));
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(null, fileUri));

			List<ResolveInfo> handlers = activity.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo handler : handlers) {
				if (handler.activityInfo != null) {
					activity.grantUriPermission(handler.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
		}
		else {
			intent.setType("image/*");
			Log.i(CLASS_NAME, "uri: " + fileUri.toString());
			
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}		
		
        // A null title gives the system default chooser title.
        Intent chooserIntent = Intent.createChooser(intent, null);
		activity.startActivity(chooserIntent);		
	}

    
	
	
	public static void returnAttachement(Activity activity, String filePath, String fileName) {
		Boolean isDeviceKindle = isDeviceKindle();
		String fileSharePath = WorkPaths.getFileProviderPath(activity);
		
		File fileToShare;

		if (filePath != null) {
			String copyName = copyImage(activity, filePath);
			fileToShare = new File(fileSharePath, copyName);		
		}
		else {
			fileToShare = new File(fileSharePath, fileName);
		}
        
    	String FILE_PROVIDER_AUTHORITY = getAuthority(activity);
        Uri fileUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, fileToShare);
        Log.i(CLASS_NAME, "uri: " + fileUri.toString());
        
		Intent result = new Intent();
  
		if (isDeviceKindle) {
			// getCallingPackage is non-null only when this activity was started for a result, so
			// the grant is skipped otherwise.
			String callingPackage = activity.getCallingPackage();
			if (callingPackage != null) {
				activity.grantUriPermission(callingPackage, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			result.setType(activity.getContentResolver().getType(fileUri));
			result.putExtra(Intent.EXTRA_STREAM, fileUri);
			result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			result.setClipData(ClipData.newRawUri(null, fileUri));
		}
		else {
			// In this branch the URI travels as the intent data rather than as EXTRA_STREAM.
			result.setData(fileUri);
			result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}		
        
        
        result.putExtra("isAttachement", true);
        
		// Sets the result and finishes the passed activity, so calling this ends that screen.
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();

	}
	
	

	
	/**
	 * Returns the generated name of the copy, or null if copying fails or throws. The share
	 * directory is created if needed, and FileHelper.deleteOldFilesInDir runs on it before the new
	 * file is copied in.
	 */
	public static String copyImage(Activity activity, String originalPath) {
		String fileSharePath = WorkPaths.getFileProviderPath(activity);
		File fileShareDir = new File(fileSharePath);
		fileShareDir.mkdirs();
		String copyName = TextHelper.makeTimeStampFileName();
		boolean returnValue = false;
		
		try {
			File destFile = new File(fileShareDir, copyName);

			FileHelper.deleteOldFilesInDir(fileShareDir);		
			
			File originalFile = new File(originalPath);
			returnValue = FileHelper.copyFile(originalFile, destFile);
		} catch (Exception e) {
			e.printStackTrace();
		}	

		if (!returnValue) {
			copyName = null;
		}
		return copyName;
	}		
	
	

	


	    
	
	
	public static Uri getFileProviderUri(Activity activity, String filePath, String fileName) {

		String fileSharePath = WorkPaths.getFileProviderPath(activity);
		
		File fileToShare;

		if (filePath != null) {
			String copyName = copyImage(activity, filePath);
			fileToShare = new File(fileSharePath, copyName);		
		}
		else {
			fileToShare = new File(fileSharePath, fileName);
		}
        
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("image/*");
		
    	String FILE_PROVIDER_AUTHORITY = getAuthority(activity);
        Uri fileUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, fileToShare);
        return fileUri;

	}

}
