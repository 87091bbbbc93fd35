/*
 * Asks the system media scanner to index one file: the constructor connects at once, the
 * connection callback starts the scan, and the completion callback disconnects, so each instance
 * handles a single file.
 */
package app.sound;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scannerConnection;
    private File scannedFile;

    public MediaScanner( Context context, File fileToBeScanned ) {
        scannedFile = fileToBeScanned;
        scannerConnection = new MediaScannerConnection( context, this );
        scannerConnection.connect();
    }

    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scannerConnection.scanFile( scannedFile.getAbsolutePath(), null );
    }

    public void onScanCompleted( String path, Uri uri ) {
        scannerConnection.disconnect();
    }
}
