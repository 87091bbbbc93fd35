/*
 * Wraps a searchable clip with a mutable score for SoundClipHelper's search, passing the search
 * fields through to the wrapped clip. Its ordering puts the highest score first, so a plain sort
 * yields the best matches at the front.
 */
package com.obletix.data;

public class SoundClipSearchWeight implements Comparable<SoundClipSearchWeight>, SoundClipHelper.SearchableSoundClip {

    private Integer weight =  0;
    private SoundClipHelper.SearchableSoundClip soundClip;

    public SoundClipSearchWeight(SoundClipHelper.SearchableSoundClip soundClip) {
        this.soundClip = soundClip;
        this.weight = 0;
    }

    public SoundClipHelper.SearchableSoundClip getSoundClip() {
        return soundClip;
    }

    public Integer getWeight() {
        return weight;
    }

    public synchronized  void incrementWeight() {
        this.weight++;
    }

    public synchronized void incrementWeightForNameMatch() {
        // A name match counts as much as ten tag matches.
        this.weight = this.weight + 10;
    }

    @Override
    public String[] getSearchTagsLowerCase() {
        return soundClip.getSearchTagsLowerCase();
    }

    @Override
    public String getNameForSearchLowerCase() {
        return soundClip.getNameForSearchLowerCase();
    }

    @Override
    public int compareTo(SoundClipSearchWeight another) {
        // The arguments are reversed so that Collections.sort orders by descending weight.
        return another.getWeight().compareTo(this.getWeight());
    }
}
