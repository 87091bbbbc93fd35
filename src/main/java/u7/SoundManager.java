/*
 * Holds a process-wide cache of sound lists. Built-in sounds are parsed from ZDXmlParser into
 * soundsById and allSounds. User sounds come from CustomSoundDatabase, and displaySounds joins
 * both in an order set by AppPrefs.isPerfCustomTop, with favorites marked from FavoritesStorage.
 * The lists are built lazily and cleared by invalidateLists or invalidateAll. Database work runs
 * on one executor thread. addSound, removeAndGetIndices and restoreSound assume getDisplaySounds
 * has already filled the lists.
 */
package u7;

import android.app.Activity;
import android.content.Context;

import app.sounds.FileNameComparator;
import app.sounds.Sound;
import app.sounds.SoundEntry;
import app.sounds.SoundSearch;
import com.obletix.help.ZDXmlParser;
import sounds.storage.CustomSoundDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sound.AppPrefs;
import app.sound.PopularSoundsParser;

public class SoundManager {

    private final Object favoritesLock = new Object();
    private final Object fileLock = new Object();
    /**
     * A single thread makes queued inserts and deletes run in submission order.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    private List userSounds;
    private List displaySounds;
    private List allSounds;
    private List widgetSounds;

    private Map soundsById;

	private static SoundManager instance;
	/**
	 * -1 means no id has been computed yet; custom ids always start above 10000.
	 */
	private int lastId = -1;

    private void processInBackground(final Activity activity, final Sound sound) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (fileLock) {
                    CustomSoundDatabase soundDB = new CustomSoundDatabase();
                    soundDB.open(activity);
                    soundDB.insertSound(sound);

                    soundDB.close();
                }
            }
        });
    }

    /**
     * Lazy creation is synchronized on the class, so concurrent first calls share one instance.
     */
    public synchronized static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

	/**
	 * While lastId is below 10001, the method scans user sounds for the highest position, starting
	 * from a floor of 10000. User sounds at 10003 and 10007 give 10008, and no user sounds give
	 * 10001. Later calls just increment. userSounds must not be null here.
	 */
	private synchronized int nextId() {
		if (lastId < 10001) {
			int maxFound = 10000;
			for (int i = 0; i < userSounds.size(); i++) {
				Sound sound = (Sound) userSounds.get(i);
				if (sound.getPosition() > maxFound) {
					maxFound = sound.getPosition();
				}
			}
			lastId = maxFound + 1;
		} else {
			lastId++;
		}
		return lastId;
	}

    private List getAllSounds(Context context) {
        // Rebuilds when a cache is missing or empty, or when the map and the list disagree in
        // size.
        if (allSounds == null || allSounds.isEmpty() || soundsById == null || soundsById.isEmpty() || soundsById.size() != allSounds.size()) {
            loadSoundMap(context);
        }

        return allSounds;
    }

    private Map loadSoundMap(Context context) {
        // getWidgetSounds calls this directly, so the same guard is repeated here.
        if (allSounds == null || allSounds.isEmpty() || soundsById == null || soundsById.isEmpty() || soundsById.size() != allSounds.size()) {
            allSounds = new ArrayList();
            soundsById = new HashMap();

            List sndList = ZDXmlParser.getInstance().getSoundList(context);

            SoundEntry sndEntry;
            Sound snd;
            for (int i = 0; i < sndList.size(); i++) {
                sndEntry = (SoundEntry) sndList.get(i);
                String[] tags = sndEntry.getTags().toArray(new String[0]);
                snd = new Sound(
                        getSoundClipsPath(),
                        sndEntry.getPath(),
                        sndEntry.getTitle(),
                        ".ogg",
                        tags
                );
                snd.setPosition(sndEntry.getPosition());
                snd.setCategory(sndEntry.getCategory());
                // Keyed by position, so an entry with a duplicate position replaces the earlier
                // one.
                soundsById.put(sndEntry.getPosition(), snd);
            }

            // Filtering happens before allSounds is filled from the map, so both end with equal
            // sizes and the guard above stays quiet.
            HiddenSoundsFilter.removeHiddenSounds(context, soundsById);

            allSounds.addAll(soundsById.values());
            // Uses Sound's natural ordering.
            Collections.sort(allSounds);
        }

        return soundsById;
    }

    /**
     * Only ever sets the selected flag to true and never clears it.
     */
    private void markFavorites(Activity activity, List sounds) {
        List favorites = FavoritesStorage.loadFavorites(activity);
        for (int i = 0; i < sounds.size(); i++) {
            Sound sound = (Sound) sounds.get(i);
            if (favorites.contains(sound.getPosition())) {
                sound.setSelected(true);
            }
        }
    }

    /**
     * The insertion point mirrors the ordering getDisplaySounds uses, so the new sound lands with
     * the other custom sounds. The database insert is queued under fileLock. Only nextId is
     * synchronized here.
     */
    public void addSound(Activity activity, Sound sound) {
        sound.setPosition(nextId());
        userSounds.add(sound);
        if (AppPrefs.isPerfCustomTop(activity)){
            displaySounds.add(0, sound);
        } else {
            displaySounds.add(sound);
        }

        processInBackground(activity, sound);
    }

    /**
     * Keeps soundsById, but allSounds is now null, so the next getAllSounds or loadSoundMap call
     * still reparses everything.
     */
    public synchronized void invalidateLists() {
        displaySounds = null;
        allSounds = null;

        userSounds = null;
        widgetSounds = null;
    }

    public synchronized void invalidateAll() {
        displaySounds = null;
        allSounds = null;
        soundsById = null;

        userSounds = null;
        widgetSounds = null;
    }

    /**
     * Changes only the file and the database, not the in-memory lists, so callers pair this with
     * removeAndGetIndices. It does not take fileLock.
     */
    public void deleteSound(final Activity activity, final Sound sound) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {

                File file = new File(sound.getPath());
                if (file.exists()) {
                    file.delete();
                }

                CustomSoundDatabase soundDB = new CustomSoundDatabase();
                soundDB.open(activity);
                soundDB.deleteSound(sound);

                soundDB.close();
            }
        });
    }

    public Sound createEmptySound() {
        // Placeholder with kind EMPTY and null tags.
        Sound sound = new Sound("", "", "", "", null);
        sound.kind = Sound.SoundKind.EMPTY;
        return sound;
    }

    public Sound getSoundById(final Activity activity, int id) {
        List sounds = getDisplaySounds(activity);
        return SoundSearch.findByPosition(sounds, id);
    }

    public static String getSoundClipsPath() {
        return "soundclips/final";
    }

    //////////// LIST providers /////////////

    public synchronized List getDisplaySounds(Activity activity) {
        // User sounds go before or after the built-in ones according to the preference, and
        // favorites are marked once when the list is built. The cached list itself is returned and
        // mutated by addSound and removeAndGetIndices.
        if (displaySounds == null) {
            allSounds = getAllSounds(activity);
            userSounds = getUserSounds(activity);
            List soundsUnsorted = new ArrayList();
            if (AppPrefs.isPerfCustomTop(activity)){
                soundsUnsorted.addAll(userSounds);
                soundsUnsorted.addAll(allSounds);
            } else {
                soundsUnsorted.addAll(allSounds);
                soundsUnsorted.addAll(userSounds);
            }

            markFavorites(activity, soundsUnsorted);
            displaySounds = new ArrayList();
            displaySounds.addAll(soundsUnsorted);
        }
        return displaySounds;
    }

    public synchronized List getUserSounds(Activity activity) {
        if (userSounds == null) {
            CustomSoundDatabase soundDB = new CustomSoundDatabase();
            soundDB.open(activity);
            // A null result from the database leaves an empty list.
            ArrayList sounds = soundDB.loadSounds(activity);
            soundDB.close();
            userSounds = new ArrayList();
            if (sounds != null) {
                userSounds.addAll(sounds);
            }
        }
        return userSounds;
    }

    public synchronized List getFavoriteSounds(Activity activity) {
        List soundsList = getDisplaySounds(activity);
        List favoriteSounds = new ArrayList();
        for (int i = 0; i < soundsList.size(); i++) {
            Sound sound = (Sound) soundsList.get(i);
            if (sound.isSelected()) {
                favoriteSounds.add(sound);
            }
        }
        return favoriteSounds;
    }

    public synchronized ArrayList getSortedSounds(Activity activity) {
        ArrayList sortedListWithAllSounds = new ArrayList();
        // Gives an empty list before the sounds are loaded. Sorts a copy, so the cached order is
        // untouched.
        if (allSounds != null) {
            FileNameComparator cmp = new FileNameComparator();
            sortedListWithAllSounds.addAll(allSounds);
            Collections.sort(sortedListWithAllSounds, cmp);
        }
        return sortedListWithAllSounds;
    }

    public synchronized List getWidgetSounds(Context context) {
        // Rebuilt when empty as well as when null. Popular ids missing from soundsById, including
        // hidden ones, are skipped, and order follows the popular list.
        if (widgetSounds == null || widgetSounds.isEmpty()) {
            widgetSounds = new LinkedList();
            List popularSoundIds = new LinkedList();

            List popularIdsList = PopularSoundsParser.getInstance().loadPopularSoundIds(context);
            for (int i = 0; i < popularIdsList.size(); i++) {
                Sound retrievedSound = (Sound) getInstance().loadSoundMap(context).get(popularIdsList.get(i));
                if (retrievedSound != null) {
                    popularSoundIds.add(retrievedSound);
                }
            }

            widgetSounds.addAll(popularSoundIds);
        }
        return widgetSounds;
    }
	
	/**
	 * True once allSounds exists, even if it is empty.
	 */
	public synchronized boolean isLoaded(){
		return (allSounds != null);
	}

    // Returns:
    // - null if the list is empty or neither the first nor the last item is custom
    // - True if the first item in the list is custom
    // - False otherwise
    public Boolean getEdgeFavoriteState(){
        if ((displaySounds == null) || (displaySounds.isEmpty())){
            return null;
        } else if (!((Sound)displaySounds.get(0)).isCustom() && !((Sound)displaySounds.get(displaySounds.size()-1)).isCustom()){
            return null;
        }

        // Reached only when at least one edge is custom, so customs placed only at the end give
        // false.
        if (((Sound)displaySounds.get(0)).isCustom()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indices are taken before removal so restoreSound can put the sound back in place. A sound
     * absent from a list yields -1 there, and restoreSound would then throw
     * IndexOutOfBoundsException.
     */
    public int[] removeAndGetIndices(Sound sound){
        int displayIndex = displaySounds.indexOf(sound);
        int userIndex = userSounds.indexOf(sound);
        displaySounds.remove(sound);
        userSounds.remove(sound);
        return new int[]{
                displayIndex,
                userIndex
        };
    }

    /**
     * Puts the sound back at its old spots only if neither list changed since the removal.
     */
    public void restoreSound(Sound sound, int[] indices){
        displaySounds.add(indices[0], sound);
        userSounds.add(indices[1], sound);
    }

    /**
     * Each call starts its own thread; favoritesLock serializes these saves, and each save records
     * the selected flags as they are when it runs.
     */
    public void saveFavoritesAsync(final Activity activity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (favoritesLock) {
                    FavoritesStorage.saveFavorites(activity);
                }
            }
        }).start();
    }
    ////////////////////// end of LIST providers /////////////////////
}
