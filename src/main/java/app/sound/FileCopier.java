package app.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.channels.FileChannel;

/**
 * File copies and small file helpers. Methods that throw leave error handling to the caller; the
 * others report failure through their return value.
 */
public abstract class FileCopier {

    /**
     * Overwrites destFile with the whole source file and returns true; any failure throws.
     */
    public static boolean copyFile(File sourceFile, File destFile) throws Exception {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        return true;
    }

    /**
     * Overwrites destFile with the rest of the stream. The caller owns the stream and closes it.
     */
    public static void copyStream(InputStream inputStream, File destFile) throws Exception {
        OutputStream output = new FileOutputStream(destFile);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            output.close();
        }
    }

    /**
     * Copies the content behind uri into destFile. Returns false when it cannot be read or
     * written.
     */
    public static boolean copyUri(Uri uri, File destFile, Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return false;
            }
            copyStream(inputStream, destFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Index 0 is the display name without its extension. Index 1 is the MIME subtype ("mpeg" for
     * "audio/mpeg"), or null when the type is unknown or a wildcard.
     */
    public static String[] queryUriInfo(Uri uri, Context context) {
        String[] nameAndSubtype = new String[2];
        nameAndSubtype[0] = StringUtils.removeExtension(queryDisplayName(uri, context));

        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            String subtype = mimeType.substring(mimeType.indexOf('/') + 1);
            if (subtype.length() > 0 && !subtype.equals("*")) {
                nameAndSubtype[1] = subtype;
            }
        }
        return nameAndSubtype;
    }

    /**
     * Content uris are asked for DISPLAY_NAME. Otherwise, or when none comes back, the last path
     * segment is used.
     */
    private static String queryDisplayName(Uri uri, Context context) {
        String displayName = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column != -1) {
                        displayName = cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getLastPathSegment();
        }
        return displayName;
    }

    public static void ensureDirectory(File dir) {
        dir.mkdirs();
    }

    /**
     * Creates the folder when missing and returns it either way.
     */
    public static File getDirectory(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns the whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readText(File file) {
        try {
            InputStream input = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int offset = 0;
                int read;
                while (offset < data.length && (read = input.read(data, offset, data.length - offset)) != -1) {
                    offset += read;
                }
                return new String(data, 0, offset, StandardCharsets.UTF_8);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites the file with the text as UTF-8. A failure is only logged.
     */
    public static void writeText(String text, File file) {
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                output.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes an image from the app assets, or returns null when it is missing or unreadable.
     */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        InputStream input = null;
        try {
            input = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
