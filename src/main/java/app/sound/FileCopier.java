package app.sound;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obletix.help.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File copies and small file helpers, for the soundboard under the names it calls; copyFile and
 * the rest come from FileHelper. Methods that throw leave error handling to the caller; the
 * others report failure through their return value.
 */
public abstract class FileCopier extends FileHelper {

    /**
     * Overwrites destFile with the rest of the stream. The caller owns the stream and closes it.
     */
    public static void copyStream(InputStream inputStream, File destFile) throws Exception {
        copyStreamToFile(inputStream, destFile);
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
        return getFileNameAndExt(uri, context);
    }

    public static void ensureDirectory(File dir) {
        dir.mkdirs();
    }

    /**
     * Creates the folder when missing and returns it either way.
     */
    public static File getDirectory(String path) {
        return createFolder(path);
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
        return getBitmap(context, assetPath);
    }
}
