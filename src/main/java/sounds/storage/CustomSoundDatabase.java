/*
 * Stores user-added sounds in a SQLite table as a filename plus a soundId taken from the sound's
 * position, and rebuilds Sound objects from those rows. open must run before insertSound,
 * loadSounds or deleteSound, because it creates the helper and the writable database they use.
 * close releases both through the helper. loadSounds resolves each stored filename against the
 * app's custom sounds directory.
 */
package sounds.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sound.StringUtils;
import app.sounds.Sound;

import u7.AppDirectories;

import java.io.File;
import java.util.ArrayList;

public class CustomSoundDatabase {
    private SoundDatabaseHelper helper;
    private SQLiteDatabase database;

    private static class SoundDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "MemeSounds";
        private static final int VERSION = 1;

        SoundDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the primary key and is assigned automatically; nothing keeps soundId unique,
            // and deleteSound matches on it.
            db.execSQL("CREATE TABLE CustomSound (_id INTEGER PRIMARY KEY," +
                    "filename TEXT," +
                    "soundId INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public long insertSound(Sound sound) {
        ContentValues values = new ContentValues();
        values.put("filename", sound.getFileName());
        values.put("soundId", sound.getPosition());

        long rowId;
        try {
            // insertOrThrow raises SQLException when it fails. The exception is logged and turned
            // into -1, so callers test for -1 instead of catching.
            rowId = database.insertOrThrow("CustomSound", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
            rowId = -1;
        }
        return rowId;
    }

    public ArrayList loadSounds(Context context) {
        File directory = AppDirectories.getCustomSoundsDir(context);
        Cursor cursor = database.query("CustomSound",
                new String[] {"filename", "soundId"},
                null,
                null,
                null,
                null,
                null);

        ArrayList<Sound> dbSoundList = new ArrayList<>();
        boolean loop = cursor.moveToFirst();
        while (loop) {
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            int position = cursor.getInt(cursor.getColumnIndex("soundId"));

            // The cursor moves on before the row is used, so loop already tells whether another
            // row follows; the values read above are kept in local variables.
            loop = cursor.moveToNext();

            String fileName = StringUtils.removeExtension(filename);

            // get extension
            String fileExtension = StringUtils.getFileExtension(filename);
            // For clip.mp3 this gives .mp3; a name with no extension leaves null, which is passed
            // to Sound as is.
            if (fileExtension != null) {
                fileExtension = "." + fileExtension;
            }

            Sound sound = new Sound(
                    directory.getAbsolutePath(),
                    filename,
                    fileName,
                    fileExtension,
                    null
            );


            sound.setPosition(position);
            sound.kind = Sound.SoundKind.CUSTOM;

            // Only sounds whose file still exists are returned
            File file = new File(directory, filename);
            if (file.exists()) {
                dbSoundList.add(sound);
            }
        }
        cursor.close();
        return dbSoundList;
    }

    public void open(Context context) {
        helper = new SoundDatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    public int deleteSound(Sound sound) {
        // Removes every row whose soundId equals the formatted position and returns how many rows
        // went.
        String position = StringUtils.formatNumber(sound.getPosition());
        return database.delete(
                "CustomSound",
                "soundId=" + position,
                null
        );
    }

    public void close() {
        helper.close();
    }
}
