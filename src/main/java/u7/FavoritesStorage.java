/*
 * Persists favorite sounds as the keys of an XML Properties file named favoriteSounds.data in the
 * user data directory. saveFavorites writes the position of every selected sound in SoundManager's
 * display list, each with the value "true". loadFavorites reads those keys back as Integers. Both
 * methods hold the static storageLock, so a load and a save in this process never interleave.
 */
package u7;

import android.app.Activity;

import app.sounds.Sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import app.sound.StringUtils;

public abstract class FavoritesStorage {

    private static final Object storageLock = new Object();


    /**
     * Returns an empty list when the file is missing. Any exception is printed and stops the read,
     * leaving only the positions parsed up to that point.
     */
    public static ArrayList loadFavorites(Activity activity) {
        ArrayList favoritesIds = new ArrayList();

        synchronized (storageLock) {
            try {
                File userDataDir = AppDirectories.getUserDataDir(activity);
                File file = new File(userDataDir, "favoriteSounds.data");
                if (file.exists()) {
                    InputStream dataStream = new FileInputStream(file);
                    try {
                    Properties props = new Properties();
                    props.loadFromXML(dataStream);
                    Enumeration names = props.propertyNames();
                    while (names.hasMoreElements()) {
                        String name = (String) names.nextElement();
                        // Only the key matters, and the value is ignored. Boxed Integers let
                        // SoundManager.markFavorites match positions with contains.
                        int position = Integer.parseInt(name);
                        favoritesIds.add(position);
                    }

                    } finally {
                        dataStream.close();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return favoritesIds;
    }

    public static boolean saveFavorites(Activity activity) {
        synchronized (storageLock) {
            try {
                List soundList = SoundManager.getInstance().getDisplaySounds(activity);

                File userDataDir = AppDirectories.getUserDataDir(activity);
                File file = new File(userDataDir, "favoriteSounds.data");

                Properties favorites = new Properties();

                for (int i = 0; i < soundList.size(); i++) {
                    Sound sound = (Sound) soundList.get(i);
                    if (sound.isSelected()) {
                        // loadFavorites reads these keys back with Integer.parseInt, so
                        // formatNumber must produce plain decimal digits; a key that fails to
                        // parse ends that load.
                        favorites.setProperty(StringUtils.formatNumber(sound.getPosition()), "true");
                    }
                }

                // The old file is removed and the full favorites set is written fresh, so
                // unselected sounds disappear from storage.
                if (file.exists()) {
                    file.delete();
                }

                OutputStream os = new FileOutputStream(file);
                try {
                    favorites.storeToXML(os, null);
                    os.flush();
                } finally {
                    os.close();
                }

                // True only after the stream was written and closed; any exception, including from
                // building the display list, gives false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

}
