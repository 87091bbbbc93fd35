/*
 * Keeps one cached message, made of a title, text, button label and link, as an XML properties
 * file in the app cache, and shows it in an alert dialog at most once per show interval. Callers
 * fill the cache through storeMessageToChache. checkShowEmergencyDialog compares the current time
 * with the last show time kept by NastavitveHelper, loads the cache, and shows the dialog only
 * when the message text is present. deleteStoredData removes the cached file.
 */
package com.obletix.memegen6source;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.obletix.help.IntentHelper;
import com.obletix.help.NastavitveHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmergencyBroadcast {
	private static final String LOG_TAG = "EmergencyBroadcast";
	
	/**
	 * Four hours in milliseconds (3,600,000 × 4 = 14,400,000).
	 */
	public static final long emergencyCheckTimeOut = (long) 3600000 * 4;
	/**
	 * Eight hours in milliseconds (28,800,000); checkShowEmergencyDialog shows the message again
	 * only after more than this has passed since the last show.
	 */
	public static final long emergencyShowTimeOut = (long) 3600000 * 8;

	
	private static final String amaz_free_file = "emer_amaz_free_002.data";
	private static final String amaz_paid_file = "emer_amaz_paid_002.data";
	private static final String gplay_free_file = "emer_gplay_free_002.data";
	private static final String gplay_paid_file = "emer_gplay_paid_002.data";
	
	/**
	 * Name of the single cache file used by the store, load and delete methods.
	 */
	private static final String emerFileName = "EmerMsg.data";
	
	
	private static String KEY_storedTitle = "title";
	private static String KEY_storedMessage = "message";
	private static String KEY_storedButtonText = "button";
	private static String KEY_storedDownloadURL = "download";
	private static final String firstLineCheck = "MemeGenEmerMsg";
	private static final String showYesString = "showYES";
	private static final String showNoString = "showNO";
	private static final String msgURL03 = "http://www.appvendor.example/emergencyv2/";
	private static final String msgURL05 = "http://s3-us-west-2.amazonaws.com/elasticbeanstalk-us-west-2-ACCOUNT_ID/emergencyv2/";
	
	
	
	public static void deleteStoredData(Context context) {
    	
    	File pathToStore = new File(context.getApplicationContext().getCacheDir(), emerFileName);
    	
    	if (pathToStore.exists()) {
    		pathToStore.delete();
    	}
    	
    }
	
	
	
	/**
	 * Returns true only when the dialog was shown. Example: a last show at 0 and a current time of
	 * 28,800,001 give a gap above the eight-hour limit, so the cache is read. If its text is null,
	 * nothing is shown and the stored time stays unchanged, so the check repeats on the next call.
	 */
	public static boolean checkShowEmergencyDialog(Context context) {

		long timeNow = System.currentTimeMillis();
		long timeRead = NastavitveHelper.getEmerTimeShow(context);
		
		if (timeNow - timeRead > emergencyShowTimeOut) {
			EmergencyData tempData = loadMessageFromChache(context);
			
			if (tempData.text != null) {
				// The show time is saved before the dialog is built, so the interval restarts even
				// if the user never taps a button.
				NastavitveHelper.setEmerTimeShow(context, timeNow);
				makeEmergencyDialog(context, tempData);
				return true;
			}
			else {
				Log.i(LOG_TAG, "checkShowEmergencyDialog text==null");
			}			
		}
		
		return false;
	}
	
	
	private static void makeEmergencyDialog(final Context context, final EmergencyData emergencyData) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(emergencyData.title);
		alertDialog.setMessage(emergencyData.text);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		
		// The second button is added only for a real label. The literal text "null" is treated
		// like a missing one, so the dialog then has just OK.
		if (emergencyData.buttonText != null && !emergencyData.buttonText.equals("null")) {
			alertDialog.setButton2(emergencyData.buttonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens linkUrl as loaded; it is null when the cache had no link key.
						IntentHelper.launchBrowser(context, emergencyData.linkUrl);
					}
				});
		}
		
		alertDialog.show();		
	}


	
	
	public static void storeMessageToChache(Context context, EmergencyData emergencyData) {
    	
		try {
	    	File pathToStore = new File(context.getCacheDir(), emerFileName);
	    	
	    	if (pathToStore.exists()) {
	    		pathToStore.delete();
	    		pathToStore = new File(context.getCacheDir(), emerFileName);
	    	}
			
			
			
	    	// The file is fully rewritten, so a field left null in the new message is absent
	    	// afterwards and loads back as null.
	    	Properties dataToStore = new Properties();
	    	
	    	// Properties is a Hashtable and rejects null values, so each field is put only when
	    	// present.
	    	if (emergencyData.title != null) {
	    		dataToStore.put(KEY_storedTitle, emergencyData.title);
	    	}

	    	if (emergencyData.text != null) {
		    	dataToStore.put(KEY_storedMessage, emergencyData.text);
	    	}
	    	
	    	if (emergencyData.buttonText != null) {
		    	dataToStore.put(KEY_storedButtonText, emergencyData.buttonText);
	    	}
	    	
	    	if (emergencyData.linkUrl != null) {
		    	dataToStore.put(KEY_storedDownloadURL, emergencyData.linkUrl);
	    	}
	    	

	    	OutputStream os = new FileOutputStream(pathToStore);
	    	try {
	    		dataToStore.storeToXML(os, null);
	    		os.flush();
	    	}
	    	finally {
	    		os.close();
	    	}
	    	
	    	
		}
		catch (Exception e) {
			// A write failure is only printed; the caller gets no signal, and the old file may
			// already have been deleted.
			e.printStackTrace();
			
		}
    	
    }
	
	
	
	
	
	/**
	 * Returns a fresh EmergencyData filled from the cache. When the file is missing or cannot be
	 * parsed, the fields stay as the EmergencyData constructor set them.
	 */
	private static EmergencyData loadMessageFromChache(Context context) {
		
    	EmergencyData emergencyData = new EmergencyData();
    	
    	
		try {
			File pathToRead = new File(context.getCacheDir(), emerFileName);
			
        	if (pathToRead.exists()) {
	        	InputStream is = new FileInputStream(pathToRead);
	        	try {
	        	
	        	Properties dataRead = new Properties();
	        	dataRead.loadFromXML(is);
	        	
	
		    	emergencyData.title = dataRead.getProperty(KEY_storedTitle);
		    	emergencyData.text = dataRead.getProperty(KEY_storedMessage);
		    	emergencyData.buttonText = dataRead.getProperty(KEY_storedButtonText);
		    	emergencyData.linkUrl = dataRead.getProperty(KEY_storedDownloadURL);
		    	
	
	        	}
	        	finally {
		    		is.close();
	        	}
	    	
        	}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
    	
    	return emergencyData;
    	
    }
}
