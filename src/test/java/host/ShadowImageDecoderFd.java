package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test code only, the host's part: Robolectric's legacy-graphics image decoder reads pictures from
 * bytes but not from a file descriptor, the source a picture from a content provider comes as
 * (the media store's thumbnails, ContentResolver.loadThumbnail), which came out as no decoder at
 * all. This reads the descriptor's bytes and decodes those.
 */
@Implements(ImageDecoder.class)
public class ShadowImageDecoderFd extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(fd); // the descriptor stays its owner's to close
        byte[] buffer = new byte[8192];
        for (int n; (length < 0 || bytes.size() < length) && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        return nCreate(data, 0, length < 0 ? data.length : (int) Math.min(length, data.length), preferAnimation, src);
    }
}
