/*
 * Stores favourite meme ids in a single-table SQLite database named MemeFav. open must be called
 * before anything else, since it creates the helper and the writable database that every other
 * method uses; close releases them. Each favourite is a row holding one integer xmlid, and the
 * helper creates the table the first time the database is opened.
 */
package com.obletix.help;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class DbVmesnik {	
	
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	
	private static final String 
	
	
	TABLE_Favourites ="Favourites",
	COLUM_xmlid ="xmlid";
		
	/**
	 * _ID is the row key. xmlid has no unique constraint, so adding the same id twice stores two
	 * rows.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE " + TABLE_Favourites+" (" +
					BaseColumns._ID + " INTEGER PRIMARY KEY, " +
					COLUM_xmlid  +" INTEGER" +
					");";
	
	
	
	public static final String DATABASE_NAME= "MemeFav";
	public static final int DATABASE_VERSION= 2; 
		

	
	/**
	 * Reads xmlid from every row in the order the query returns them; an empty table gives an
	 * empty list.
	 */
	public ArrayList<Integer> getFavourites(Context context) {
				
		Cursor c = mDb.query(TABLE_Favourites, new String[]{COLUM_xmlid}, null, null, null, null, null);
		
		ArrayList<Integer> seznamZapisov = new ArrayList<Integer>();
		
		if (c.moveToFirst()) {
			boolean gremo = true;
			while (gremo) {
				int zapis = c.getInt(c.getColumnIndex(COLUM_xmlid));
				seznamZapisov.add(zapis);
				gremo = c.moveToNext();
			}
		}
		c.close();
		
		return seznamZapisov;
	}
	
	
	public long addFavourite(int xmlid) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUM_xmlid, xmlid);
		// Stays -1 if the insert throws, in which case the error is only logged.
		long returnID = -1;
		
		try {
			returnID = mDb.insertOrThrow(TABLE_Favourites, null, initialValues);
		} catch (SQLException e) {
			Log.e("MemeGen", e.toString());
		}
		
		return returnID;
	}
	
	public int removeFavourite(int xmlid) {
		
		// Deletes every row with that xmlid, including duplicates, and returns the number of rows
		// removed.
		return mDb.delete(TABLE_Favourites, COLUM_xmlid + "=" + xmlid, null);
	}
	
	public int removeAllFavourites() {
		// The where clause "1" matches every row, and passing it instead of null makes delete
		// return the count of removed rows.
		return mDb.delete(TABLE_Favourites, "1", null);
	}
	
	
	public DbVmesnik open(Context context) throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}
	
	
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

    	DatabaseHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase db) {
    		db.execSQL(DATABASE_CREATE);
    	}

    	/**
    	 * A version change runs no migration, so an existing table is kept as it is.
    	 */
    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    	}
    
	}	

}
