/*
 * Orders Sound objects by file name in descending order, because b's name is compared against a's;
 * compare casts both arguments to Sound.
 */
package app.sounds;

import java.util.Comparator;

public class FileNameComparator implements Comparator {
    public int compareFileNames(Sound a, Sound b) {
        return b.getFileName().compareTo(a.getFileName());
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareFileNames((Sound) a, (Sound) b);
    }
}
