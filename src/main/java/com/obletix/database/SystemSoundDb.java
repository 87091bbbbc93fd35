/*
 * Keeps a separate SQLite database that holds only file names in one table, with methods to list,
 * add and delete them by name. As with CustomSoundDb, open must run before the other methods,
 * because they use the handle it sets, and close releases the helper. No schema change is handled,
 * since onUpgrade does nothing.
 */
package com.obletix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class SystemSoundDb {

    public static final String DATABASE_NAME = "SystemSounds";
    public static final int DATABASE_VERSION = 1;
    /**
     * This table has the same name as the one in CustomSoundDb. They live in different database
     * files, so they do not collide.
     */
    public static final String TABLE_NAME = "CustomSound";
    public static final String COLUMN_NAME_filename = "filename";


    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME_filename + " TEXT"
            + ")";

    private static class SystemSoundDbHelper extends SQLiteOpenHelper {

        SystemSoundDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }


    }

    private SystemSoundDbHelper mDbHelper;
    private SQLiteDatabase mDb;

    public void open(Context ctx) throws SQLException {
        mDbHelper = new SystemSoundDbHelper(ctx);
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    public ArrayList<String> getSystemSounds(Context context) {
        String[] selectColumns = new String[] {
                COLUMN_NAME_filename};
        Cursor cursor = mDb.query(TABLE_NAME, selectColumns, null, null, null, null, null);

        ArrayList<String> systemSoundFileNames = new ArrayList<String>();

        // An empty table gives an empty list. Rows are returned in query order with no sorting,
        // and a null filename in a row is added to the list as null.
        if (cursor.moveToFirst()) {
            boolean moreMoveNext = true;
            while (moreMoveNext) {
                String filename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_filename));
                moreMoveNext = cursor.moveToNext();

                systemSoundFileNames.add(filename);
            }
        }
        cursor.close();

        return systemSoundFileNames;
    }

    public long addSystemSound(String filename) {
        ContentValues newValues = new ContentValues();
        newValues.put(SystemSoundDb.COLUMN_NAME_filename, filename);

        long rowId = -1;

        try {
            // The filename column has no unique constraint, so adding the same name twice stores
            // two rows. A failed insert is printed and returns -1.
            rowId = mDb.insertOrThrow(SystemSoundDb.TABLE_NAME, null, newValues);
        } catch (SQLException e) {
            rowId = -1;
            e.printStackTrace();
        }

        return rowId;
    }


    public int removeCustomSound(String filename) {
        // a null filename never matches a row
        if (filename == null) {
            return 0;
        }
        // The name is passed as a bound argument. Every row with exactly that name is deleted, and
        // the count of deleted rows is returned.
        return mDb.delete(SystemSoundDb.TABLE_NAME, COLUMN_NAME_filename + "=?", new String[]{filename});
    }

}
