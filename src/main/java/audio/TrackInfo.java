package audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

import app.sound.StringUtils;

/**
 * Title and artist of an audio file, read from its tags. A file without a title tag is titled by
 * its file name without the extension; artist stays null when the file names none.
 */
public class TrackInfo {
    public String title;
    public String artist;

    public TrackInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (title == null || title.trim().length() == 0) {
            title = StringUtils.removeExtension(new File(path).getName());
        }
    }
}
