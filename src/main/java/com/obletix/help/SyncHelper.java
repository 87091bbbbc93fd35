/*
 * Backs up selected preferences and the favorite meme IDs as two files in the directory given by
 * WorkPaths.getBackupSyndPath, and restores both from a directory given as a Uri path. Settings
 * travel as a Properties object stored as XML and are limited to the keys in settingsBoolArray and
 * settingsStringArray. Favorites are written as a semicolon-terminated ID list and re-added
 * through DbVmesnik. The import flow goes from showImportDialog to sendImportRequest, which starts
 * an activity in another package for a result. handleImportResult takes that result, restores
 * favorites and then settings from the returned directory, and clears
 * MainActivity.skipPopUpsThisTime when its dialog is confirmed.
 */
package com.obletix.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.obletix.memegen6source.AppVersion;
import com.obletix.memegen6source.MainActivity;
import com.obletix.memegen6source.Meme;
import com.obletix.memegen6source.R;
import com.obletix.memegen6source.WorkPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class SyncHelper {
	
	/**
	 * Request code given to startActivityForResult in sendImportRequest, so the returned result
	 * can be told apart from the results of other requests.
	 */
	public static final int REQUEST_IMPORT_DATA = 947;
	/**
	 * Both the backup and the restore methods build their paths from these names, so renaming one
	 * makes existing backups unreadable.
	 */
	public static final String backupSettingsFilename = "mg_setings.data";
	public static final String backupFavoritesFilename = "mg_favorites.data";

	/**
	 * Only these boolean keys are written to the backup, and restoreSettings ignores any key in a
	 * file that is not listed here or in settingsStringArray. The first entry gets a true default
	 * in backupSettings, so reordering the array changes that default.
	 */
	public static final String[] settingsBoolArray = { 
		"showRandomCheck", 
		"showGridCheck", 
		"showGridCheckNew",
		"showGridCheckPop",
		"showGridCheckFav",
		"showGridCheckRan",
		"fullScreenMode",
		"saveSharedCheck",
	};

	/**
	 * String preference keys that are backed up and restored with their values unchanged.
	 */
	public static final String[] settingsStringArray = { 
		"memeDefaultCategory", 
		"quickScrollSetting",
		"memeLanguage",
	};

	/**
	 * podpicje is taken from podpicjeString, so the writer's separator and the reader's split
	 * always match. split reads this string as a regular expression, so a metacharacter used here
	 * would need escaping.
	 */
	private final static String podpicjeString = ";";
	private final static Character podpicje = podpicjeString.charAt(0);
	
	/**
	 * Every listed key is written, either its stored value or a default, so a restore from this
	 * backup sets each of them. Booleans become the strings "true" or "false". Any I/O failure is
	 * thrown to the caller, and the stream is still closed in finally.
	 */
	public static void backupSettings(Context context) throws Exception {
		Log.i("SyncHelper", "backupSettings()");
		String totalDir = WorkPaths.getBackupSyndPath(context); 
		File dir = new File(totalDir);
		// The result of mkdirs is ignored; if the directory cannot be made, the FileOutputStream
		// below throws.
		dir.mkdirs();

		Properties settingsToStore = new Properties();

    	SharedPreferences sp = NastavitveHelper.vrniNastavitve(context);
    	int i;
    	for (i=0; i<settingsBoolArray.length; i++) {
    		String keyToStore = settingsBoolArray[i];
    		boolean defaultValue = false;
    		// An unset key is backed up with NastavitveHelper's default: true for showRandomCheck
    		// (the first key) and fullScreenMode, false for the others.
    		if (keyToStore.equals(settingsBoolArray[0]) || keyToStore.equals(NastavitveHelper.fullScreenMode)) {
    			defaultValue = true; 
    		}
    		Boolean valueToStoreBoolean = sp.getBoolean(keyToStore, defaultValue);
    		String valueToStore = "false";
    		if (valueToStoreBoolean) {
    			valueToStore = "true";
    		} 
    		settingsToStore.put(keyToStore, valueToStore);
    	}
    	for (i=0; i<settingsStringArray.length; i++) {
    		String stringKey = settingsStringArray[i];
    		// Unset string settings are backed up with NastavitveHelper's default: "2" for the
    		// default category, "0" for the others.
    		String stringValue = sp.getString(stringKey, stringKey.equals(NastavitveHelper.memeDefaultCategory) ? "2" : "0");
    		settingsToStore.put(stringKey, stringValue);
    	}

    	File settingsFile = new File(dir, backupSettingsFilename);
    	if (settingsFile.exists()) {
        	settingsFile.delete();
        	settingsFile = new File(dir, backupSettingsFilename);
      	}

    	
    	OutputStream os = new FileOutputStream(settingsFile);
    	try {
    		settingsToStore.storeToXML(os, null);
    		os.flush();
    	} finally {
    		os.close();
    	}
    
    	// Passing false for ownerOnly grants read permission to every user, not only to this app,
    	// so another app can open the file at this path.
    	settingsFile.setReadable(true, false);

	}
	
	/**
	 * Reads mg_setings.data from the Uri's directory and commits only the keys found in the two
	 * arrays, all in one synchronous commit. A missing file returns without changing anything.
	 */
	public static void restoreSettings(Context context, Uri internalPathUri) throws Exception {
		
		// getPath drops the scheme and authority, so this works only when the path names a local
		// directory this app can read.
		String totalDir = internalPathUri.getPath();
		File settingsFile = new File(totalDir, backupSettingsFilename);
		
		if (settingsFile.exists()) {
			InputStream in = new FileInputStream(settingsFile);
			Properties dataRead = new Properties();
        	dataRead.loadFromXML(in);
        	
    		SharedPreferences sp = NastavitveHelper.vrniNastavitve(context);
    		SharedPreferences.Editor editor = sp.edit();
    		
    		Enumeration<?> keys = dataRead.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = dataRead.getProperty(key);
                int i;
                for (i=0; i<settingsBoolArray.length; i++) {
                	String keyToStore = settingsBoolArray[i];
                	if (keyToStore.equals(key)) {
                		// The comparison is case-sensitive, so a stored "True" or "1" is restored
                		// as false.
                		if (value.equals("true")) {
                			editor.putBoolean(key, true);
                		} else {
                			editor.putBoolean(key, false);
                		}
                	}
                }
                for (i=0; i<settingsStringArray.length; i++) {
                	String stringKey = settingsStringArray[i];
    	    		if (stringKey.equals(key)) {
    	    			editor.putString(key, value);
    	    		}
                }
            }
    		
    		editor.commit();
    		
    		try {
    			in.close();
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
		}
	}

	/**
	 * IDs are written in list order, each followed by the separator; favorites 3 and 17 produce
	 * "3;17;". An empty list writes an empty file.
	 */
	public static void backupFavorites(Context context) throws Exception {
		Log.i("SyncHelper", "backupFavorites()");
		String totalDir = WorkPaths.getBackupSyndPath(context); 
		File dir = new File(totalDir);
		dir.mkdirs();
		
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> favoritesList = Meme.getFavouritesData(context);
		for (Integer favID : favoritesList) {
			String favIdString = Integer.toString(favID);
			sb.append(favIdString); 
			sb.append(podpicje);
		}
		String stringToStore = sb.toString();
    	
    	File settingsFile = new File(dir, backupFavoritesFilename);
    	if (settingsFile.exists()) {
        	settingsFile.delete();
        	settingsFile = new File(dir, backupFavoritesFilename);
      	}

    	// write and then close the file
    	FileWriter out = new FileWriter(settingsFile);
    	out.write(stringToStore);
        out.flush();
        out.close();
    	
    	settingsFile.setReadable(true, false);

	}

	/**
	 * Joins all lines of the favorites file with no separator, splits at each semicolon and adds
	 * each number through DbVmesnik.addFavourite. split drops the trailing empty piece, so "3;17;"
	 * yields "3" and "17". An entry that fails parseInt, such as the single empty string from an
	 * empty file, is logged and skipped while the remaining entries are still added.
	 */
	public static void restoreFavorites(Context context, Uri internalPathUri) throws Exception {
		StringBuilder  stringBuilder = new StringBuilder();
		
		String totalDir = internalPathUri.getPath();
		File settingsFile = new File(totalDir, backupFavoritesFilename);
		
		if (settingsFile.exists()) {
			BufferedReader in = new BufferedReader(new FileReader(settingsFile));
			String line;
			while ((line = in.readLine()) != null) {
				stringBuilder.append(line);
			}
			
			String dataString = stringBuilder.toString();
			String[] parsedData = dataString.split(podpicjeString);
			
			// One database connection serves the whole loop and is closed after it.
			DbVmesnik dbVmesnik = new DbVmesnik();
    		dbVmesnik.open(context);
    		
			for (int i=0; i<parsedData.length; i++) {
				try {
					Integer favId = Integer.parseInt(parsedData[i]);
					if (favId != null) {
						dbVmesnik.addFavourite(favId);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			dbVmesnik.close();
    		
    		try {
    			in.close();
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
		}
	}
	
	/**
	 * getPackageInfo throws when the package is absent, and the empty catch turns that into false.
	 * The alternate package name is used when AppVersion.isAmazonversion returns true.
	 */
	public static boolean isFreeVersionInstalled(Context context) {
		boolean result = false;

		boolean isAmazon = AppVersion.isAmazonversion(context);
		String packagaName = "com.obletix.MemeGenerator";
		if (isAmazon) {
			packagaName = "com.obletix.MemeGeneratorAmaz";
		} 
		
		try {
			context.getPackageManager().
				getPackageInfo
					(packagaName, 0);
			result = true;
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * The lookup matches isFreeVersionInstalled but also requires a versionCode of at least 4000,
	 * so a package found with versionCode 3999 returns false.
	 */
	public static boolean isCompatibleFreeVersionInstalled(Context context) {
		boolean result = false;

		boolean isAmazon = AppVersion.isAmazonversion(context);
		String packagaName = "com.obletix.MemeGenerator";
		if (isAmazon) {
			packagaName = "com.obletix.MemeGeneratorAmaz";
		} 
		
		try {
			PackageInfo packageInfo = context.getPackageManager().
				getPackageInfo
					(packagaName, 0);
			if (packageInfo.versionCode >= 4000) {
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	public static void sendImportRequest(final Activity activity) {
		boolean isAmazon = AppVersion.isAmazonversion(activity);
		String packagaName = "com.obletix.MemeGenerator";
		if (isAmazon) {
			packagaName = "com.obletix.MemeGeneratorAmaz";
		} 
		// The explicit package limits resolution of the action com.obletix.exportmg to activities
		// in that one package.
		Intent intent = new Intent();
		intent.setPackage(packagaName);
		intent.setAction("com.obletix.exportmg");
    	activity.startActivityForResult(intent, REQUEST_IMPORT_DATA);
    	
		// The event is recorded right after the activity is started, not after the import
		// finishes.
		AnalitycsHelper.trackEvent(activity, "Import", "settings from free", null, null);
	}
	
	/**
	 * Yes sets the popup flag and starts the import request; No only dismisses the dialog.
	 */
	public static void showImportDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.mgFreeInstalled));
		builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Set before the import starts; the OK buttons of the dialogs in
	        	// handleImportResult clear it again.
	        	MainActivity.skipPopUpsThisTime = true;
	        	sendImportRequest(activity);
	        }
	    });
		builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
		final AlertDialog alert=builder.create();
	    alert.show();
	    GraficniHelper.setRedButtonsForLoliPop(activity, alert, false);
	}
	
	/**
	 * On RESULT_OK, favorites are restored before settings from the Intent's data Uri, and a
	 * success dialog is shown. Any exception, including a null Intent failing in getData, leads to
	 * the failure dialog, as does a result code other than RESULT_OK. If restoreSettings fails
	 * after restoreFavorites has finished, the favorites already added stay.
	 */
	public static void handleImportResult(int resultcode, Intent intent, final Activity activity) {
		if (resultcode == Activity.RESULT_OK) {
			try {
				Uri internalPathUri = intent.getData();
				restoreFavorites(activity, internalPathUri);
				restoreSettings(activity, internalPathUri);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.mgImportOK));
				builder.setPositiveButton(activity.getString(R.string.Ok), new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	MainActivity.skipPopUpsThisTime = false;
		            	Meme.resetLoadedMemes(activity);
		            	ActivityHelper.restartApp(activity);
		            }
		        });
				// Not cancelable, so OK is the only way to close it, which makes sure the flag
				// reset, the meme reset and the restart all run.
				builder.setCancelable(false);
				final AlertDialog alert=builder.create();
		        alert.show();
				
				
			} catch(Exception e) {
	    		e.printStackTrace();
	    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    		builder.setMessage(activity.getString(R.string.mgImportFailed));
	    		builder.setPositiveButton(activity.getString(R.string.Ok), new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	MainActivity.skipPopUpsThisTime = false;
		            }
		        });
	    		builder.create().show();
	    	}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.mgImportFailed));
			builder.setPositiveButton(activity.getString(R.string.Ok), new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	MainActivity.skipPopUpsThisTime = false;
	            }
	        });
			builder.create().show();
		}
		
	}
}
