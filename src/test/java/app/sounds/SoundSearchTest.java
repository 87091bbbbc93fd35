package app.sounds;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** How the search ranks sounds: the name outweighs tags, each tag hit counts, ties keep the list order. */
public class SoundSearchTest {

    private static final List<Sound> SOUNDS = List.of(
            sound("Airhorn Remix", "party", "loud"),
            sound("Party Mix", "horn", "horns", "dj"),
            sound("Horn", "car"),
            sound("Honk", "horn", "car"),
            sound("Silence"));

    @Test
    public void nameMatchOutranksTagHitsWhichAddUp() {
        assertEquals(List.of("Airhorn Remix", "Horn", "Party Mix", "Honk"), search("horn"));
    }

    @Test
    public void queryIsNormalisedAndEachTermCountsOnTags() {
        // the whole query must stand in a name; on tags each term counts, ties keep the list order
        assertEquals(List.of("Party Mix", "Honk", "Horn"), search("  CAR   horn "));
        assertEquals(List.of(), search("quiet"));
    }

    private static List<String> search(String query) {
        List<String> titles = new ArrayList<>();
        for (SoundSearch.Searchable found : SoundSearch.searchNames(new ArrayList<>(SOUNDS), query)) {
            titles.add(((Sound) found).getTitle());
        }
        return titles;
    }

    private static Sound sound(String title, String... tags) {
        return new Sound("soundclips/final", title + ".ogg", title, ".ogg", tags);
    }
}
