/*
 * Static helpers for clip lists: finding a clip by id, picking the playing clip that started
 * earliest, normalizing a search string, and a weighted search. The search wraps each clip in a
 * SoundClipSearchWeight, scores name matches and tag matches, then returns the clips sorted by
 * score.
 */
package com.obletix.data;

import com.obletix.help.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SoundClipHelper {

    public static final String String_soundclips_assets = "soundclips";
    public static final String DELIMITER_SPACE = " ";

    /**
     * Implementations supply the tags and name already in lower case, so the search can compare
     * them directly.
     */
    public interface SearchableSoundClip {
        String[] getSearchTagsLowerCase();
        String getNameForSearchLowerCase();
    }

    public static final int maxChannels = 16;

    /**
     * Linear scan that returns the first clip with a matching id, or null.
     */
    public static SoundClip getSoundClipWithSoundId(List<SoundClip> soundClips, int soundId) {
        for(int i = 0; i < soundClips.size(); i++) {
            SoundClip scTemp = soundClips.get(i);
            if(soundId == scTemp.getSoundId()) {
                return scTemp;
            }
        }
        return null;
    }

    /**
     * Clips whose mediaPlayerKey is -1 are skipped; the smallest timePlayStarted wins, and with
     * the strict < a tie keeps the clip that comes earlier in the list. It returns null when no
     * clip is playing.
     */
    public static SoundClip getSoundOldestPlaying(List<SoundClip> soundClipsPlaying) {
        SoundClip oldestPlayingSound =  null;
        for(int i = 0; i < soundClipsPlaying.size(); i++) {
            SoundClip soundPlayingAt = soundClipsPlaying.get(i);
            if(soundPlayingAt.mediaPlayerKey != -1) {
                if (oldestPlayingSound == null) {
                    oldestPlayingSound = soundPlayingAt;
                    continue;
                }

                if(soundPlayingAt.timePlayStarted <  oldestPlayingSound.timePlayStarted) {
                    oldestPlayingSound = soundPlayingAt;
                }
            }
        }

        return oldestPlayingSound;
    }



    /**
     * Lowercases, removes double spaces through TextHelper, then trims; null comes back as null.
     */
    public static String cleanSerchString(String searchString) {
        if(searchString != null) {
            String tempNewSearchString = searchString.toLowerCase();
            tempNewSearchString = TextHelper.removeDoubleSpaces(tempNewSearchString);
            tempNewSearchString = tempNewSearchString.trim();
            return tempNewSearchString;
        } else {
            return null;
        }
    }

    /**
     * newSearchString must not be null, since the cleaned string is used with contains. Fresh
     * wrappers are made on each call, so scores never carry over between searches.
     */
    public static List<SearchableSoundClip> getWeightedSearchResult(List<SearchableSoundClip> searchableSoundClips, String newSearchString) {
        String searchString = SoundClipHelper.cleanSerchString(newSearchString);
        List<SoundClipSearchWeight> soundClipSearchWeightList = new ArrayList();
        for(SearchableSoundClip searchableSoundClip : searchableSoundClips) {
            soundClipSearchWeightList.add(new SoundClipSearchWeight(searchableSoundClip));
        }

        soundClipSearchWeightList = getSearchResultMemeSearcWeight(soundClipSearchWeightList, searchString);

        List<SearchableSoundClip> resultList = new ArrayList<>();
        for(SoundClipSearchWeight soundClipSearchWeight : soundClipSearchWeightList) {
            resultList.add(soundClipSearchWeight.getSoundClip());
        }

        return resultList;
    }

    /**
     * A name containing the query adds 10 once; each tag/word pair where the tag contains the word
     * adds 1. Example: for the query "air horn", the name "air horn loud" (+10) with tags "horn"
     * (+1) and "airhorn" (+2) scores 13.
     */
    private static List<SoundClipSearchWeight> getSearchResultMemeSearcWeight(List<SoundClipSearchWeight> soundClipSearchWeightList, String searchStringLowerCase) {
        Set<SoundClipSearchWeight> selectedList = new LinkedHashSet<>();

        for(SoundClipSearchWeight soundClipSearchWeight : soundClipSearchWeightList) {
            // For an empty query, contains("") is true for every name, so every clip is selected
            // at weight 10 and the tag pass is skipped.
            if(soundClipSearchWeight.getNameForSearchLowerCase().contains(searchStringLowerCase)) {
                selectedList.add(soundClipSearchWeight);
                soundClipSearchWeight.incrementWeightForNameMatch();
            }
        }

        if(searchStringLowerCase.length() > 0) {
            String[] searchArrayTemp = searchStringLowerCase.toLowerCase().split(DELIMITER_SPACE);
            for (SoundClipSearchWeight soundClipSearchWeight : soundClipSearchWeightList) {
                String[] searchTags = soundClipSearchWeight.getSearchTagsLowerCase();
                for (String searchTag : searchTags) {
                    for (String searchItem : searchArrayTemp) {
                        if (searchTag.contains(searchItem)) {
                            selectedList.add(soundClipSearchWeight);
                            soundClipSearchWeight.incrementWeight();
                        }
                    }
                }
            }
        }

        // LinkedHashSet keeps the first-match order and Collections.sort is stable, so clips with
        // equal weight keep their name-match-then-tag order.
        List<SoundClipSearchWeight> listAll = new LinkedList<SoundClipSearchWeight>(selectedList);  // List from Set
        Collections.sort(listAll);

        return listAll;

    }

}
