/*
 * Reads a bundled CSV asset of sound ids into a list through a lazily created single instance.
 */
package app.sound;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public final class PopularSoundsParser {
	
	private static PopularSoundsParser instance;
	
	private PopularSoundsParser() {
		
	}
	
	public static  PopularSoundsParser getInstance() {
		// Created on first call and reused afterwards; the instance holds no state.
		if (instance == null) {
			instance = new PopularSoundsParser();
		}
		return instance;
	}
	
	public List loadPopularSoundIds(Context context) {
		
		String csvFileName = "csv/popular_souds.csv";
		List ids = new LinkedList();
		BufferedReader csvReader = null;
		
		try {
			
			InputStream csvStream = context.getResources().getAssets().open(csvFileName);
			csvReader = new BufferedReader(new InputStreamReader(csvStream), 16384); // 16kb
			String line = "";
			while ((line = csvReader.readLine()) != null) {
				// Each line must be one integer; an empty or non-numeric line throws, which ends
				// reading at that point.
				ids.add(new Integer(line));
			}
			
		} catch (Exception e) {
			// Any failure, such as a missing asset or a bad line, is logged and reading stops; ids
			// parsed before the failure are kept.
			Log.e("ZDCSVParser", "_error_reading_csv_file");
			e.printStackTrace();
		} finally {
			if (csvReader != null) {
				try {
					csvReader.close();
				} catch (Exception ignored) {
				}
			}
		}
		
		// Returns a possibly partial or empty list of Integer, never null.
		return ids;
	}

}
