/*
 * Checks the sound list that the soundboard's start builds on, using a bare Activity as context.
 * It covers the entries that ZDXmlParser reads from the shipped list and the display list from
 * SoundManager, sorted by title without regard to case. It also checks that ids named in the
 * remote value censoredSounds drop out of the display list. Finally it checks that custom sounds
 * move from the end to the front once the perfCustomTop preference is set and the manager's cached
 * lists are invalidated.
 */
package u7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.remoteconfig.RemoteValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.firebase.RemoteConfigHelper;
import app.sound.AppPrefs;
import app.sounds.Sound;
import app.sounds.SoundEntry;
import com.obletix.help.ZDXmlParser;
import host.Host;
import host.ShadowPlayServices;

/** The rules the start rests on: the shipped list, hidden sounds and the order of the lists. */
@RunWith(RobolectricTestRunner.class)
public class SoundListTest {

    private Activity activity;

    @Before
    public void setUp() {
        // No permissions are named here, since these rules need only the app's files and
        // preferences.
        Host.prepare();
        // setup drives the plain Activity through create, start and resume, so it can serve as a
        // live context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loaderReadsEveryShippedEntry() {
        List<SoundEntry> entries = ZDXmlParser.getInstance().getSoundList(activity);
        // The shipped list has 12 entries, and its positions start at 1, not 0.
        assertEquals(12, entries.size());
        SoundEntry first = entries.get(0);
        assertEquals(1, first.getPosition());
        assertEquals("Bruh", first.getTitle());
        // The entry keeps the bare file name, while the display Sound checked below carries the
        // folder in front of it.
        assertEquals("001_bruh.ogg", first.getPath());
        assertTrue(first.getTags().contains("bruh"));
    }

    @Test
    public void displayListIsSortedByTitle() {
        List<String> titles = titles(SoundManager.getInstance().getDisplaySounds(activity));
        assertEquals(12, titles.size());
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles);
        // The sound is fetched by its index in the sorted titles, which works because
        // getDisplaySounds gives the same order on both calls.
        Sound bruh = (Sound) SoundManager.getInstance().getDisplaySounds(activity).get(titles.indexOf("Bruh"));
        assertEquals("soundclips/final/001_bruh.ogg", bruh.getPath());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void remoteHiddenIdsLeaveTheLists() {
        RemoteConfigHelper.checkRemoteConfig(activity);
        // The value is set after checkRemoteConfig and is expected to be read when the list is
        // built. Of the ids it names, just one shipped sound, Censor Beep, leaves, so 12 titles
        // become 11.
        RemoteValues.set("censoredSounds", "12-40-x");
        List<String> titles = titles(SoundManager.getInstance().getDisplaySounds(activity));
        assertEquals(11, titles.size());
        assertFalse(titles.contains("Censor Beep"));
    }

    @Test
    public void customSoundsComeFirstWhenPreferred() throws Exception {
        SoundManager manager = SoundManager.getInstance();
        // The first call loads the shipped sounds before the custom file exists, so addSound adds
        // to a list that is already built.
        manager.getDisplaySounds(activity);
        File dir = AppDirectories.getCustomSoundsDir(activity);
        new File(dir, "Zebra.m4a").createNewFile();
        Sound custom = new Sound(dir.getAbsolutePath(), "Zebra.m4a", "Zebra", ".m4a", null);
        custom.kind = Sound.SoundKind.CUSTOM;
        manager.addSound(activity, custom);
        List<?> shown = manager.getDisplaySounds(activity);
        assertEquals("custom sounds go last by default", "Zebra", ((Sound) shown.get(shown.size() - 1)).getTitle());

        AppPrefs.getPrefs(activity).edit().putBoolean("perfCustomTop", true).commit();
        Host.idleFor(500); // the row is written off the main thread
        // invalidateAll drops the manager's cached lists, so the next getDisplaySounds reads
        // perfCustomTop again and rebuilds the order.
        manager.invalidateAll();
        shown = manager.getDisplaySounds(activity);
        // 12 shipped sounds plus the one custom sound make 13, so the custom sound is moved, not
        // added a second time.
        assertEquals(13, shown.size());
        Sound first = (Sound) shown.get(0);
        assertEquals("Zebra", first.getTitle());
        assertTrue(first.isCustom());
        // Custom sounds are given positions above 10000, which keeps them apart from the shipped
        // positions that start at 1.
        assertTrue(first.getPosition() > 10000);
    }

    private static List<String> titles(List<?> sounds) {
        List<String> titles = new ArrayList<>();
        for (Object o : sounds) {
            // Every element is cast to Sound, because getDisplaySounds returns a list of unknown
            // element type.
            titles.add(((Sound) o).getTitle());
        }
        return titles;
    }
}
