/*
 * Inserts AD-type SoundClip entries into the given list in place, so the caller's list must be
 * mutable.
 */
package com.obletix.ads;

import com.obletix.data.SoundClip;

import java.util.ArrayList;
import java.util.List;

public class InHouseAds {

    public static void addSavedMemeAds(List<SoundClip> soundClips, int adInterval) {
        if (adInterval > 1) {
            List<SoundClip> newClips = new ArrayList<SoundClip>();
            int cickCount = 1;
            for (int i = 0; i < soundClips.size(); i++) {
                // Each ad takes a count of its own, so ads sit at 1-based positions that are
                // multiples of adInterval. Example with 3 and five clips: c0, c1, AD, c2, c3, AD,
                // c4.
                if (cickCount % adInterval == 0) {
                    SoundClip ad = new SoundClip("",  "", "", "", null);
                    ad.clipType = SoundClip.SoundClipType.AD;
                    newClips.add(ad);
                    cickCount++;
                }
                cickCount++;
                newClips.add(soundClips.get(i));
            }
            if (newClips.size() > 0) {
                soundClips.clear();
                soundClips.addAll(newClips);
            }
        }

    }
}
