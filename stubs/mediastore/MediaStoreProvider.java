/*
 * Stands in for the system media store (content authority "media"), which Robolectric does not
 * have. A small working provider written from the apps' calls: rows for images, image thumbnails,
 * audio and other files in an in-memory SQLite database, for every volume name (external, external_primary,
 * internal...), with insert/query/update/delete, getType, openFile on an item's file and the
 * media scanner's scan_file call.
 * It is the host's part, not the apps': Robolectric registers it, e.g.
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media") in a test or start command.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String COMMON = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
            + " relative_path TEXT, size INTEGER, is_pending INTEGER DEFAULT 0";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + COMMON + ", bucket_display_name TEXT,"
                        + " description TEXT, datetaken INTEGER, orientation INTEGER, width INTEGER, height INTEGER)");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
                db.execSQL("CREATE TABLE audio (" + COMMON + ", artist TEXT, album TEXT, duration INTEGER,"
                        + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE files (" + COMMON + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/<volume>/file[/<id>]: files that are no media, such as those in hidden folders. */
    private static boolean isFiles(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && segments.size() <= 3 && segments.get(1).equals("file");
    }

    /** The table for content://media/<volume>/images|audio/media[/<id>], images/thumbnails or file. */
    private static String table(Uri uri) {
        if (isFiles(uri)) {
            return "files";
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && segments.size() <= 4) {
            String kind = segments.get(1) + "/" + segments.get(2);
            if (kind.equals("images/media")) {
                return "images";
            } else if (kind.equals("images/thumbnails")) {
                return "thumbnails";
            } else if (kind.equals("audio/media")) {
                return "audio";
            }
        }
        throw new IllegalArgumentException("Unknown media URI " + uri);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == (isFiles(uri) ? 3 : 4);
    }

    /** An item URI narrows the selection to its row; its id is passed as a parameter. */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String table = table(uri);
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/" + (table.equals("audio") ? "audio" : "image");
        }
        if (table.equals("thumbnails")) {
            return "image/jpeg";
        }
        try (Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isItem(uri)) {
            throw new IllegalArgumentException("Insert into a directory URI, not " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (!table(uri).equals("thumbnails")) {
            long now = System.currentTimeMillis() / 1000;
            if (!row.containsKey("date_added")) {
                row.put("date_added", now);
            }
            if (!row.containsKey("date_modified")) {
                row.put("date_modified", now);
            }
            String data = row.getAsString("_data");
            if (!row.containsKey("_display_name") && (data != null || row.getAsString("title") != null)) {
                row.put("_display_name", data != null ? new File(data).getName() : row.getAsString("title"));
            }
            if (data != null && !row.containsKey("size")) {
                row.put("size", new File(data).length());
            }
        }
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, row);
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Deleting a row deletes its file too, as the media store does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = whereArgs(uri, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(table(uri), new String[] {"_data"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        int count = db.delete(table(uri), where, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * The media scanner's request (MediaStore.scanFile, which MediaScannerConnection sends): a file
     * gets its row, an audio row for a sound file and an image row otherwise, unless it has one. A
     * file in a hidden folder (a path segment starting with a dot) is no media, as Android's scanner
     * has it: it gets a row among the files only. The answer carries the row's URI as EXTRA_STREAM.
     */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        String mime = java.net.URLConnection.guessContentTypeFromName(file.getName());
        boolean audio = (mime != null && mime.startsWith("audio/")) || arg.matches("(?i).*\\.(ogg|m4a|aac|amr)$");
        boolean hidden = arg.contains("/.");
        Uri table = Uri.parse("content://media/external/" + (hidden ? "file" : audio ? "audio/media" : "images/media"));
        Uri item = null;
        try (Cursor cursor = query(table, new String[] {"_id"}, "_data = ?", new String[] {arg}, null)) {
            if (cursor.moveToFirst()) {
                item = ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        }
        if (item == null && file.isFile()) {
            ContentValues values = new ContentValues();
            values.put("_data", arg);
            values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            values.put("mime_type", mime);
            item = insert(table, values);
        }
        android.os.Bundle result = new android.os.Bundle();
        result.putParcelable(android.content.Intent.EXTRA_STREAM, item);
        return result;
    }

    /**
     * Opens an item's file. A row inserted without a path gets one in the cache directory, under
     * its relative path and display name, as the media store gives one under shared storage.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isItem(uri)) {
            throw new FileNotFoundException("Not an item URI: " + uri);
        }
        boolean thumbnail = table(uri).equals("thumbnails");
        String[] columns = thumbnail ? new String[] {"_data"} : new String[] {"_data", "relative_path", "_display_name"};
        String data;
        String relativePath = null;
        String name = null;
        try (Cursor cursor = query(uri, columns, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No row for " + uri);
            }
            data = cursor.getString(0);
            if (!thumbnail) {
                relativePath = cursor.getString(1);
                name = cursor.getString(2);
            }
        }
        if (data == null) {
            File dir = new File(getContext().getCacheDir(), "media/" + (relativePath != null ? relativePath : table(uri)));
            File file = new File(dir, name != null ? name : uri.getLastPathSegment());
            if (file.exists()) { // another row's file: keep both
                file = new File(dir, uri.getLastPathSegment() + "-" + file.getName());
            }
            dir.mkdirs();
            data = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put("_data", data);
            helper.getWritableDatabase().update(table(uri), values, "_id = ?", new String[] {uri.getLastPathSegment()});
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }
}
