/*
 * Keeps a SQLite table of user-added sounds, one row per file name and sound id, and turns those
 * rows back into SoundClip objects. open must run before any query, insert or delete, because
 * those use the database handle it sets; close releases the helper afterwards. Reading joins each
 * row with the custom-sounds folder and drops any row whose file is no longer there, without
 * deleting the row.
 */
package com.obletix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.obletix.data.SoundClip;
import com.obletix.data.WorkPaths;
import com.obletix.help.TextHelper;

import java.io.File;
import java.util.ArrayList;

public class CustomSoundDb {

    public static final String DATABASE_NAME = "MemeSounds";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "CustomSound";
    public static final String COLUMN_NAME_filename = "filename";
    public static final String COLUMN_NAME_soundId = "soundId";

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME_filename + " TEXT,"
            + COLUMN_NAME_soundId +" INTEGER"
            + ")";

    /**
     * Runs onCreate to create the table the first time the database file is opened.
     */
    private static class CustomSoundDbHelper extends SQLiteOpenHelper {

        CustomSoundDbHelper(Context context) {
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

    private CustomSoundDbHelper mDbHelper;
    private SQLiteDatabase mDb;

    public void open(Context ctx) throws SQLException {
        mDbHelper = new CustomSoundDbHelper(ctx);
        // On first use, getWritableDatabase creates the file and runs onCreate. It throws
        // SQLException if the database cannot be opened.
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    public ArrayList<SoundClip> getCustomSounds(Context context) {
        File customSoundsDir = WorkPaths.getCustomSounds(context);

        String[] selectColumns = new String[] {
                COLUMN_NAME_filename, COLUMN_NAME_soundId};
        Cursor cursor = mDb.query(TABLE_NAME, selectColumns, null, null, null, null, null);

        ArrayList<SoundClip> customSounds = new ArrayList<SoundClip>();

        // If moveToFirst returns false, the table is empty and the result is an empty list. Each
        // pass reads the current row, then advances before building the clip, so moreMoveNext
        // decides whether another pass follows.
        if (cursor.moveToFirst()) {
            boolean moreMoveNext = true;
            while (moreMoveNext) {
                String filename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_filename));
                int soundId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_soundId));

                moreMoveNext = cursor.moveToNext();

                String fileNameNoExt = TextHelper.removeExtension(filename);
                String fileExtension = TextHelper.getFileExtentsion(filename);

                // When TextHelper returns an extension, a leading dot is added to it; a null
                // extension stays null.
                if (fileExtension != null) {
                    fileExtension = "." + fileExtension;
                }

                SoundClip customClip = new SoundClip(customSoundsDir.getAbsolutePath(), filename, fileNameNoExt, fileExtension, null);
                customClip.setSoundId(soundId);
                customClip.clipType = SoundClip.SoundClipType.CUSTOM;
                File file = new File(customSoundsDir, filename);
                // A row whose file is gone from the folder is skipped but stays in the table.
                if (file.exists()) {
                    customSounds.add(customClip);
                }
            }
        }
        cursor.close();

        return customSounds;
    }

    public long addCustomSound(SoundClip soundClip) {
        ContentValues newValues = new ContentValues();
        newValues.put(CustomSoundDb.COLUMN_NAME_filename, soundClip.getFileName());
        newValues.put(CustomSoundDb.COLUMN_NAME_soundId, soundClip.getSoundId());

        long rowId = -1;

        try {
            // insertOrThrow returns the new row id. A failed insert is printed and reported as -1,
            // the same failure value SQLiteDatabase.insert uses.
            rowId = mDb.insertOrThrow(CustomSoundDb.TABLE_NAME, null, newValues);
        } catch (SQLException e) {
            rowId = -1;
            e.printStackTrace();
        }

        return rowId;
    }


    public int removeCustomSound(SoundClip soundClip) {
        String soundId = TextHelper.getSimpleIntegerString(soundClip.getSoundId());
        // Deletes every row with this soundId, so duplicates all go, and returns how many rows
        // were removed. The id text from TextHelper is placed directly in the where clause.
        return mDb.delete(CustomSoundDb.TABLE_NAME, COLUMN_NAME_soundId + "=" +soundId, null);
    }

}
