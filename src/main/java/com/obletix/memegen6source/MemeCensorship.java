/*
 * Filters memes against a list of hidden ids and persists newer id lists. Ids are read from a file
 * under the app files directory when it exists, otherwise from a bundled asset. Both use a
 * three-line header (a marker, a version number and a separator) followed by one id per line.
 * prepareToStore only stashes a new list in shared static fields. checkForStoring later writes it
 * on a background thread and records the written version through NastavitveHelper.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.obletix.help.NastavitveHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MemeCensorship {

	private static final String LOG_TAG = "MemeCensorship";
	
	
	private static final String cesnorAssetsFilePath = "xml/hiddenidsV2.data";
	private static final String censorDataFile = "hiddenidsV2.data";
	/**
	 * Pending list and version set by prepareToStore; both are read and cleared together under the
	 * class lock.
	 */
	private static ArrayList<Integer> hiddenIdsToStore = null;
	private static Integer hiddenIdsVersionToStore = null;
	private static final String censorSubFolder= "/hiddenids";
	
	
	/**
	 * Returns a new list that keeps the input order and drops each meme whose favouriteIndex is
	 * among the hidden ids. The ids are reloaded from storage on every call. If the header is
	 * invalid, the id list is empty and nothing is dropped.
	 */
	public static ArrayList<Meme> returnSafeMemeList(Context context, ArrayList<Meme> originalList) {
		
		ArrayList<Integer> censoredIds = loadCensoredIds(context);
		ArrayList<Meme> safeList = new ArrayList<Meme>();
		
		for (int i=0; i<originalList.size(); i++) {
			Meme tempMeme = originalList.get(i);
			
			Integer tempId = tempMeme.favouriteIndex;
			
			if (!censoredIds.contains(tempId)) {
				safeList.add(tempMeme);				
			}
			
		}
		
		
		return safeList;		
	}
    
    
	
	private static ArrayList<Integer> loadCensoredIds(Context context) {
		ArrayList<Integer> censoredIds = new ArrayList<Integer>();

		InputStream is = null;

		try {
			
			File internalFile = getInternalFile(context);
			// The written file takes precedence over the asset, so once checkForStoring has stored
			// a list, the asset is no longer read.
			if (internalFile != null) {
				is = new FileInputStream(internalFile);
			}
			else {
				Resources resources = context.getApplicationContext().getResources();
				AssetManager assetManager = resources.getAssets();

				is = assetManager.open(cesnorAssetsFilePath);
			}



			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;


			int lineCounter = 0;
			Integer fileVersion = -1;
			boolean isFileOk = true;
			// Blank lines are skipped but still advance lineCounter, so the header must be the
			// first three lines. Example: "isHiddenFile", "5", "---", "12", "40" yields ids 12 and
			// 40 and version 5. A bad header line ends the loop before any id line is processed,
			// so the list comes back empty.
			while ((line = br.readLine()) != null && isFileOk) {
				if (!line.isEmpty()) {
					if (lineCounter <= 2) {
						switch(lineCounter) {
						case 0:
							if (!line.contains("isHiddenFile")) {
								isFileOk = false;
							}

							break;
						case 1:
							try {
							    fileVersion = Integer.parseInt(line);
							}
							catch (NumberFormatException e) {
								isFileOk = false;
								e.printStackTrace();
							}												

							break;
						case 2:
							if (!line.contains("---")) {
								isFileOk = false;
							}
							break;
						}
					}
					else {
						// A non-numeric id line is printed and skipped; the remaining ids still
						// load.
						try {
							Integer tempId = Integer.parseInt(line);
							censoredIds.add(tempId);
						}
						catch (NumberFormatException e) {
							e.printStackTrace();
						}						
					}
				}

				lineCounter++;
			}

			// Only a parsed version of 1 or more is recorded. The value -1, left when no version
			// line was parsed, is not recorded.
			if (fileVersion >= 1) {
				NastavitveHelper.setCensorVersionUsed(context, fileVersion);
			}
			
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return censoredIds;
    }
	
	
	/**
	 * Returns the stored file only when it exists, otherwise null.
	 */
	private static File getInternalFile(Context context) {
		
		String filesDir = context.getFilesDir().getAbsolutePath() + censorSubFolder;
		File internalFile = new File(filesDir, censorDataFile);
    	if (!internalFile.exists()) {
    		internalFile = null;
    	}
    	
    	return internalFile;
	}
	
	
	/**
	 * Builds the same header the loader checks (marker, version and separator), followed by one id
	 * per line.
	 */
	private static void saveCensorFile01(Context context, ArrayList<Integer> idsToSave, Integer fileVersion) {	
		
			String line01 = "isHiddenFile";
			String line02 = fileVersion.toString();
			String line03 = "---";

			ArrayList<String> linesToSave = new ArrayList<String>();
			linesToSave.add(line01);
			linesToSave.add(line02);
			linesToSave.add(line03);
			
			for (int i=0; i<idsToSave.size(); i++) {
				String tempLine = idsToSave.get(i).toString();
				linesToSave.add(tempLine);
			}
			
			saveCensorFile02(context, linesToSave, fileVersion);

	}

	
	private static void saveCensorFile02(Context context,ArrayList<String> linesToSave, Integer fileVersion) {
		
			FileWriter out = null;
			
			try {
				String filesDir = context.getFilesDir().getAbsolutePath() + censorSubFolder;
				File dir = new File(filesDir);
				dir.mkdirs();
				File internalFile = new File(filesDir, censorDataFile);
		    	// An existing file is deleted before the writer opens it.
		    	if (internalFile.exists()) {
		    		internalFile.delete();
		    		internalFile = new File(filesDir, censorDataFile);
		    	}
		    	
		        out = new FileWriter(internalFile);
		        try {
			        for (int i=0; i<linesToSave.size(); i++) {
			        	String tempLine = linesToSave.get(i);
			        	out.write(tempLine + "\n");
			        }
			        
			        out.flush();
			        
			        
			        // The loaded version is recorded only after every line has been written and
			        // flushed without an exception.
			        NastavitveHelper.setCensorVersionLoaded(context, fileVersion);
			       
			        
		        }
		        catch(Exception ex1) {
		        	ex1.printStackTrace();
		        }

			    
			    
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Closing sits in its own try, so a close failure is only printed.
				try {
					out.close();
				}
				catch (Exception ex2) {
					ex2.printStackTrace();
				}

			}
	}

	
	
	
    /**
     * Only stashes the list and version; nothing is written until checkForStoring runs. A second
     * call before then replaces the first pair.
     */
    public static void prepareToStore(Context context, ArrayList<Integer> hiddenIds, Integer hiddenIdsVersion) {
		synchronized (MemeCensorship.class) {
			hiddenIdsToStore = hiddenIds;
			hiddenIdsVersionToStore = hiddenIdsVersion;
		}
	}


	/**
	 * On a background thread, takes and clears both pending fields, then writes them if both were
	 * set, so each prepareToStore is used by at most one checkForStoring.
	 */
	public static void checkForStoring(final Context context) {


		Thread thr = new Thread(new Runnable() {
		@Override
		public void run() {
			ArrayList<Integer> ids;
			Integer version;
			// Taking both fields under the same lock that prepareToStore holds keeps a list and a
			// version from different calls from being mixed.
			synchronized (MemeCensorship.class) {
				ids = hiddenIdsToStore;
				version = hiddenIdsVersionToStore;
				hiddenIdsToStore = null;
				hiddenIdsVersionToStore = null;
			}
			if (ids != null && version != null) {
				saveCensorFile01(context, ids, version);
			}
		}
		});
		
		thr.start();
		
		
	}
    
    
}
