/*
 * Saves which sound clips are marked favorite to an XML properties file in the user-data folder,
 * and reads their ids back. The store pass walks every clip the factory returns and writes one
 * "true" entry per favorite, keyed by the clip's id. The load pass turns each key back into an int
 * and ignores the values. Both methods hold the same static lock, so a load never reads the file
 * while a store in this process is rewriting it.
 */
package com.obletix.data;

import android.app.Activity;

import com.obletix.help.TextHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class SoundClipStorage {
	public static final String favoriteSoundsFile = "favoriteSounds.data";
	private final static Object lockFavorite = new Object();

	
	public static boolean storeFavoriteSoundsIds(Activity activity) {
		synchronized(lockFavorite) {
			boolean success = false;
			try {
				List<SoundClip> soundClipList = SoundClipFactory.getInstance().getSoundClipsAll(activity);
				File workPath = WorkPaths.getUserData(activity);
				File favoriteFile = new File(workPath, favoriteSoundsFile);

				Properties properties = new Properties();

				// Only favorites get an entry. A clip that is not a favorite is left out rather
				// than stored as false, so loading treats every key present as a favorite.
				for (int i = 0; i < soundClipList.size(); i++) {
					SoundClip sc = soundClipList.get(i);
					if (sc.isFavorite()) {
						String value = "true";
						String key = TextHelper.getSimpleIntegerString(sc.getSoundId());
						properties.setProperty(key, value);
					}
				}

				// The old file is removed first and the result of delete is ignored. The stream
				// opened below creates the file again.
				if(favoriteFile.exists()) {
					favoriteFile.delete();
				} 
				
				OutputStream out = new FileOutputStream( favoriteFile );
				try {
					properties.storeToXML(out, null);
					out.flush();
				} finally {
					out.close();
				}
				// Reached only if building, writing and closing all succeed. Any exception,
				// including one from the factory, is printed and leaves the result false.
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return success;
		}
	}

	public static ArrayList<Integer> loadFavoriteSoundIds(Activity activity) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		synchronized(lockFavorite) {
			try {
				File workPath = WorkPaths.getUserData(activity);
				File propertyFile = new File(workPath, favoriteSoundsFile);
				// A missing file is not an error; the method returns an empty list.
				if(propertyFile.exists()) {
					InputStream in = new FileInputStream(propertyFile);
					try {
						Properties properties = new Properties();
						properties.loadFromXML(in);

						Enumeration<?> e = properties.propertyNames();
						while (e.hasMoreElements()) {
							String key = (String) e.nextElement();
							// A key that is not an integer throws here. The catch below then
							// returns the ids parsed before it, in the properties' enumeration
							// order.
							int id = Integer.parseInt(key);
							result.add(id);
						}
					} finally {
						in.close();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
