/*
 * Orders clips by file name in reverse lexicographic order, by comparing the second clip's name
 * with the first's.
 */
package com.obletix.data;

import java.util.Comparator;

public class SoundClipNewCompare implements Comparator<SoundClip> {


    @Override
    public int compare(SoundClip soundClip01, SoundClip soundClip02) {
        return soundClip02.getFileName().compareTo(soundClip01.getFileName());
    }
}
