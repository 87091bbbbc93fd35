/*
 * Records system sound filenames in a separate SQLite database, in a table that shares the name
 * CustomSound but has no soundId column. Call open before insertSound. insertSound returns the new
 * row id, or -1 when the insert throws. close shuts the database through the helper.
 */
package sounds.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SystemSoundDatabase {

    private SystemSoundDatabaseHelper helper;
    private SQLiteDatabase database;

    private static class SystemSoundDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "SystemSounds";
        private static final int VERSION = 1;

        SystemSoundDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table holds only an auto-assigned _id and a filename; nothing in this class
            // reads rows back.
            db.execSQL("CREATE TABLE CustomSound (_id INTEGER PRIMARY KEY," +
                    "filename TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public long insertSound(String fileName) {
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        long rowId;
        try {
            // Failures are logged and mapped to -1 instead of being passed to the caller.
            rowId = database.insertOrThrow("CustomSound", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
            rowId = -1;
        }
        return rowId;
    }

    public void open(Context context) {
        helper = new SystemSoundDatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

}
