/*
 * Supplies search suggestions from a history of past queries, kept in a static list and stored as
 * an XML properties file in the app cache directory. When the search view filters,
 * runQueryOnBackgroundThread builds a SuggestionsCursor. The cursor copies each stored query that
 * contains the typed text, publishes that list for getResult and asks MainActivity to resize the
 * dropdown. addSearchString normalizes new queries and puts them at the front, with a cap of 100,
 * and both it and clearSeachHistory rewrite the file on a new thread. loadSearchSuggestions
 * appends the file's entries to whatever the list already holds.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

import com.obletix.help.TextHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class SearchAdapter extends SimpleCursorAdapter {
	private static final String LOG_TAG = "SearchAdapter";
	/**
	 * Column 0 is _id, taken from the row position, and column 1 is result; only result is bound
	 * to the row's text1 view.
	 */
	private static final String[] mFields = { "_id", "result"};
	private static final String[] mVisible = { "result"};
	private static final int[] mViewIds = { android.R.id.text1 };
	/**
	 * Points at the result list of the most recently built cursor, so positions given to getResult
	 * refer to that list.
	 */
	private static ArrayList<String> localResults = null;
	/**
	 * The newest query is at index 0.
	 */
	private static ArrayList<String> recentSearches = new ArrayList<String>();

	public static final String searcSuggestionsFile = "searcSuggestions.data";
	public static final int maxResults = 100;

	public static boolean isSearchHistoryEnabled = true;
	public static MainActivity mainActivity = null;
	
	public SearchAdapter(final Context context) {
		// There is no cursor at first; rows arrive when filtering calls
		// runQueryOnBackgroundThread.
		super(context, R.layout.search_list_item_02, null, mVisible, mViewIds, 0);

	}


	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

	    return new SuggestionsCursor(constraint);
	 
	}
    
    private static class SuggestionsCursor extends AbstractCursor {

    	private final ArrayList<String> results = new ArrayList<String>();

    	/**
    	 * Matching is a case-insensitive substring test, and results are stored lowercased: with
    	 * history [funny cat, dog] and input Cat, the cursor holds the single row funny cat. An
    	 * empty constraint or disabled history gives zero rows and skips the dropdown resize.
    	 */
    	public SuggestionsCursor(CharSequence constraint) {
    		localResults = results;

    		if (!TextUtils.isEmpty(constraint) && isSearchHistoryEnabled) {
    			//populate local results
    			String constraintLowered = constraint.toString().toLowerCase(Locale.getDefault());
    			// The class lock keeps this iteration from overlapping the insertions in
    			// addSearchString and the copy in saveSearchSuggestions.
    			synchronized (SearchAdapter.class) {
    			Iterator<String> iter = recentSearches.iterator();
    			while (iter.hasNext()) {
    				String tempString = iter.next().toLowerCase();
    				if (tempString.contains(constraintLowered)) {
    					results.add(tempString);
    				}
    			}
    			}


    			// Runs on the filtering thread with the match count, so mainActivity must be set
    			// before any nonempty query is filtered.
    			mainActivity.fixSearchDropDownHeight(results.size());
    		}
    	}

        @Override
        public int getCount() {
            return results.size();
        }
 
        @Override
        public String[] getColumnNames() {
            return mFields;
        }
 
        @Override
        public long getLong(int column) {
            // The _id column reports the row position, which the cursor adapter uses as the item
            // id.
            if (column == 0) {
                return mPos;
            }
            throw new UnsupportedOperationException("unimplemented");
        }
 
        @Override
        public String getString(int column) {
            if (column == 1) {
                return results.get(mPos);
            }
            throw new UnsupportedOperationException("unimplemented");
        }
 
        @Override
        public short getShort(int column) {
            throw new UnsupportedOperationException("unimplemented");
        }
 
        @Override
        public int getInt(int column) {
            throw new UnsupportedOperationException("unimplemented");
        }
 
        @Override
        public float getFloat(int column) {
            throw new UnsupportedOperationException("unimplemented");
        }
 
        @Override
        public double getDouble(int column) {
            throw new UnsupportedOperationException("unimplemented");
        }
 
        @Override
        public boolean isNull(int column) {
            // No column reports null, since each row has a position and a string.
            return false;
        }
    }
    
    /**
     * Returns null before any cursor has been built; a position outside the latest results throws
     * IndexOutOfBoundsException.
     */
    public static String getResult(int position) {
    	String result = null;
    	if (localResults != null) { 
    		result = localResults.get(position);
    	}
        return result;    	
    }
    
	public static String addSearchString(final Context context, final String newSearchString2) {
		
		String newSearchString = null;
		
		if (newSearchString2 != null) {
			
			//lower, remove double spaces, trim
			String loweredString = newSearchString2.toLowerCase();
			String removedSpacesString = TextHelper.removeDoubleSpaces(loweredString);
			newSearchString = removedSpacesString.trim();


			//check if list contains string
			if (isSearchHistoryEnabled && !recentSearches.contains(newSearchString)) {
				synchronized (SearchAdapter.class) {
				recentSearches.add(0, newSearchString);

				int resultCount = recentSearches.size();
				// Each addition drops at most one entry, the oldest at the end, so adding a 101st
				// query removes the last one.
				if (resultCount > maxResults) {
					recentSearches.remove(resultCount - 1);
				}
				}

				//save data to file
				new Thread( new Runnable() {
					public void run() {
						Thread.yield();
						saveSearchSuggestions(context);
					}
				}).start();
			}
		} 
		return newSearchString;
	}

	public static void clearSeachHistory(final Context context) {
		// The list is replaced with a new one rather than cleared, and the file is then rewritten
		// with no entries.
		recentSearches = new ArrayList<String>();
		
		//save data to file
		new Thread( new Runnable() {
			public void run() {
				Thread.yield();
				saveSearchSuggestions(context);
			}
		}).start();		
	}
	
	public static void loadSearchSuggestions(Context context) {
        File pathToRead = new File(context.getCacheDir(), searcSuggestionsFile);
        
        //open old file
        Properties dataRead = new Properties();	
        if (pathToRead.exists()) {
			try {
		        InputStream in = new FileInputStream(pathToRead);
		        try {
		        	dataRead.loadFromXML(in);
		        } finally {
		        	in.close();
		        }
		        // Keys are read as 0, 1, 2 and so on up to the number of properties, so the order
		        // follows the index keys written by saveSearchSuggestions; the enumerated name
		        // itself is ignored.
		        Enumeration<?> en = dataRead.propertyNames();
		        int index = 0;
		        while ( en.hasMoreElements()) {
		          en.nextElement();
		          String nextEl = String.valueOf(index++);
		          String stringRead = dataRead.getProperty( nextEl );
		          recentSearches.add(stringRead);
		        }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	public static void saveSearchSuggestions(Context context) {


		try {
	        //replace the old file
	        File pathToStore = new File(context.getCacheDir(), searcSuggestionsFile);
	        // Any old file is deleted before the new content is written.
	        if (pathToStore.exists()) {
	        	pathToStore.delete();
	        	pathToStore = new File(context.getCacheDir(), searcSuggestionsFile);
	        }

	        
	        Properties dataToStore = new Properties();
	        // The list is copied into Properties under the lock, keyed by index, so the file write
	        // itself runs without holding the lock.
	        synchronized (SearchAdapter.class) {
	        for (int i = 0; i < recentSearches.size(); i++) {
	        	String key = String.valueOf(i);
	        	String value = recentSearches.get(i);
	        	dataToStore.put(key, value);
	        }
	        }
	        
	        OutputStream os = new FileOutputStream(pathToStore);
	        try {
	        	dataToStore.storeToXML(os, null);
	        	os.flush();
	        } finally {
	        	os.close();
	        }
		}
		catch (Exception e) {
			// Write failures are only printed, and the in-memory history stays unchanged.
			e.printStackTrace();
		}
	}
}
