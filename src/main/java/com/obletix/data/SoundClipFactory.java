/*
 * Keeps one shared, lazily built cache of sound clips: built-in clips read from the XML sound
 * list, custom clips read from CustomSoundDb, and a combined list with favorite flags set. Each
 * list is built on its first request and kept until clear() drops it. Adding a custom sound
 * updates the in-memory lists at once, while database writes and file deletion run later on one
 * background executor. Removing a custom sound is split into an in-memory step, which can be
 * reversed with restoreCustomSound, and a separate persistent delete. The custom-on-top setting
 * decides whether custom clips come before or after the built-in ones in the combined list.
 */
package com.obletix.data;

import android.app.Activity;
import android.content.Context;

import com.obletix.database.CustomSoundDb;
import com.obletix.help.SettingsHelper;
import com.obletix.help.ZDCSVParser;
import com.obletix.help.ZDXmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundClipFactory {

    /**
     * Created on the first getInstance call; because that method is static synchronized,
     * concurrent first calls still produce a single instance.
     */
    private static SoundClipFactory soundClipFactory;
    /**
     * Built-in clips only, sorted by SoundClip's natural order; it holds the same objects as
     * soundClipsInternalMap.
     */
    private List<SoundClip>  soundClipsInternal;
    /**
     * Built-in clips keyed by sound id; it is rebuilt together with soundClipsInternal whenever
     * either is null or empty, or their sizes differ.
     */
    private Map<Integer, SoundClip>  soundClipsInternalMap;
    private List<SoundClip>  soundClipsCustom;
    /**
     * Null means "not loaded yet"; isDataLoaded and the lazy build in getSoundClipsAll both rely
     * on that.
     */
    private List<SoundClip>  soundClipsAll;
    private List<SoundClip>  soundClipsPopular;

    private static final String String_soundclips_assets = "soundclips";
    private static final String String_soundclips_sub_path = "final";


    public static synchronized SoundClipFactory getInstance() {
        if(soundClipFactory == null) {
            soundClipFactory = new SoundClipFactory();
        }
        return soundClipFactory;
    }

    private final Object lockFavoriteSave = new Object();
    private final Object dbLock = new Object();
    /**
     * A single thread runs database tasks in the order they are submitted, so an add queued before
     * a delete of the same clip reaches the database first.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    private Map<Integer, SoundClip> getSoundClipOriginalMap(Context context) {
       // clear() nulls only the list, not the map; the null check on the list is what forces both
       // to be rebuilt after a clear.
       if(soundClipsInternal == null || soundClipsInternal.isEmpty() || soundClipsInternalMap == null || soundClipsInternalMap.isEmpty() || soundClipsInternalMap.size() != soundClipsInternal.size()) {
           soundClipsInternal = new ArrayList<SoundClip>();
           soundClipsInternalMap = new HashMap<Integer, SoundClip>();

           List<app.sounds.SoundEntry> soundsXmlList = ZDXmlParser.getInstance().getSoundList(context);
            // When two entries share an id, put replaces the earlier clip, so only the last clip
            // for each id reaches the list.
            for(app.sounds.SoundEntry soundXml : soundsXmlList) {
                String[] arraySound = soundXml.getTagList().toArray(new String[0]);
                // Built-in clips are addressed by the asset folder "soundclips/final" plus the
                // file name, with the ".ogg" extension.
                SoundClip scTemp = new SoundClip(String_soundclips_assets + "/" + String_soundclips_sub_path, soundXml.getFileName(), soundXml.getSoundName(), ".ogg", arraySound);
                scTemp.setSoundId(soundXml.getId());

                soundClipsInternalMap.put(soundXml.getId(), scTemp);
            }

           List<SoundClip>  soundClipsOriginalTemp = new ArrayList<>();
           soundClipsOriginalTemp.addAll(soundClipsInternalMap.values());

           soundClipsInternal.addAll(soundClipsOriginalTemp);


           // HashMap value order is unspecified, so this sort is what gives the built-in clips a
           // stable order.
           Collections.sort(soundClipsInternal);
        }

        return soundClipsInternalMap;
    }

    private List<SoundClip> getSoundClipOriginalList(Context context) {
        if(soundClipsInternal == null || soundClipsInternal.isEmpty() || soundClipsInternalMap == null || soundClipsInternalMap.isEmpty() || soundClipsInternalMap.size() != soundClipsInternal.size()) {
            getSoundClipOriginalMap(context);
        }
        return soundClipsInternal;
    }

    /**
     * Built once and then cached: changing the custom-on-top setting or the favorites later has no
     * effect here until clear() is called.
     */
    public synchronized List<SoundClip> getSoundClipsAll(Activity context) {

        if(soundClipsAll == null) {
            List<SoundClip> soundClipsOriginal = getSoundClipOriginalList(context);

            List<SoundClip> soundClipsCustom = getSoundClipsCustom(context);
            List<SoundClip> soundClipsTemp = new ArrayList<SoundClip>();

            // Example: with custom clips C1 and C2 and built-ins B1 and B2, the setting on gives
            // C1, C2, B1, B2; off gives B1, B2, C1, C2.
            if(SettingsHelper.getSettingsCustomOnTop(context)) {
                soundClipsTemp.addAll(soundClipsCustom);
                soundClipsTemp.addAll(soundClipsOriginal);
            } else {
                soundClipsTemp.addAll(soundClipsOriginal);
                soundClipsTemp.addAll(soundClipsCustom);
            }

            // The list holds the same objects as the built-in and custom caches, so the favorite
            // flags set here also show up through those lists.
            loadFavoriteData(context, soundClipsTemp);
            soundClipsAll = new ArrayList<SoundClip>();
            soundClipsAll.addAll(soundClipsTemp);
        }
        return soundClipsAll;
    }


    /**
     * Returns only built-in clips, sorted by file name descending; it never triggers loading, so
     * it gives an empty list until the built-ins have been read.
     */
    public synchronized ArrayList<SoundClip> getSoundClipsNew(Activity context) {
        ArrayList<SoundClip>  resultList = new ArrayList<SoundClip>();
        if(soundClipsInternal != null) {
            Comparator<SoundClip> comparator = new SoundClipNewCompare();
            resultList.addAll(soundClipsInternal);
            Collections.sort(resultList, comparator);
        }
        return resultList;
    }

    /**
     * Each call starts a new thread; lockFavoriteSave makes overlapping saves run one after
     * another instead of at the same time.
     */
    public void storeFavoriteData(final Activity context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lockFavoriteSave) {
                    SoundClipStorage.storeFavoriteSoundsIds(context);
                }
            }
        }).start();
    }

    /**
     * Loads the combined list if needed, then does a linear search; it returns null when no clip
     * has that id.
     */
    public SoundClip getSoundClipWithSoundId(Activity context, int soundId) {
        List<SoundClip> list = getSoundClipsAll(context);
        return SoundClipHelper.getSoundClipWithSoundId(list, soundId);
    }


    /**
     * Only ever sets the flag to true and never clears it; contains on the id list is a linear
     * scan for each clip.
     */
    private void loadFavoriteData(Activity context, List<SoundClip> soundClipsTemp) {
        List<Integer> favoriteSoundIds = SoundClipStorage.loadFavoriteSoundIds(context);
        for(int i = 0; i < soundClipsTemp.size(); i++) {
            SoundClip soundClipAt = soundClipsTemp.get(i);
            if (favoriteSoundIds.contains(soundClipAt.getSoundId())) {
                soundClipAt.setFavorite(true);
            }

        }

    }

    /**
     * Example: "012_air_horn.ogg" gives id "012" and name "air horn"; the character at index 3 and
     * the last four characters are dropped, so names shorter than 8 characters throw
     * StringIndexOutOfBoundsException.
     */
    private String[] getIdAndNameFromSoundFile(String soundFileName) {
        String soundId = soundFileName.substring(0, 3);
        String soundNameAudioSuffix = soundFileName.substring(4, soundFileName.length() -4);
        String soundName = soundNameAudioSuffix.replace("_", " ");
        String[] idAndName = {soundId, soundName};
        return idAndName;
    }

    /**
     * The database is opened and closed around a single read; a null result is stored as an empty
     * list, so the read is not repeated.
     */
    public synchronized List<SoundClip> getSoundClipsCustom(Activity context) {

        if(soundClipsCustom == null) {
            CustomSoundDb destination = new CustomSoundDb();
            destination.open(context);
            ArrayList<SoundClip> customSounds = destination.getCustomSounds(context);
            destination.close();

            soundClipsCustom = new ArrayList<SoundClip>();
            if (customSounds != null) {
                soundClipsCustom.addAll(customSounds);
            }
        }
        return soundClipsCustom;
    }

    /**
     * Builds a new list on every call, keeping the order of the combined list.
     */
    public synchronized List<SoundClip> getSoundClipsFavorite(Activity activity) {
        List<SoundClip> all = getSoundClipsAll(activity);
        List<SoundClip> tempList = new ArrayList<SoundClip>();
        for(int i = 0; i < all.size(); i++) {
            SoundClip scTemp = all.get(i);
            if(scTemp.isFavorite()) {
                tempList.add(scTemp);
            }
        }
        return tempList;
    }


    public synchronized List<SoundClip> getSoundClipsPopular(Context context) {
        // An empty result counts as "not loaded", so if no listed id matches, the CSV is parsed
        // again on every call.
        if(soundClipsPopular == null || soundClipsPopular.isEmpty()) {
            soundClipsPopular = new LinkedList<SoundClip>();
            List<SoundClip> tempList = new LinkedList<SoundClip>();
            List<Integer> popularSoundIds = ZDCSVParser.getInstance().getPopularSoundsFromCsv(context);
            for(int i = 0; i < popularSoundIds.size(); i++) {
                Integer popularSoundId = popularSoundIds.get(i);
                // The map is cached after its first build, so fetching it in every iteration
                // rebuilds it at most once.
                Map<Integer, SoundClip> mapAll = SoundClipFactory.getInstance().getSoundClipOriginalMap(context);
                SoundClip soundClip = mapAll.get(popularSoundId);
                // Ids that have no built-in clip are skipped, and custom clips are never looked up
                // here, so the order follows the CSV minus the missing ids.
                if(soundClip != null) {
                    tempList.add(soundClip);
                }
            }

            soundClipsPopular.addAll(tempList);
        }

        return soundClipsPopular;
    }


    public synchronized boolean isDataLoaded() {
        return soundClipsAll != null;
    }

    /**
     * A new placeholder is returned on each call, marked with the EMPTY clip type and with null
     * tags.
     */
    public SoundClip getEmptyItem() {
        SoundClip emptyItem = new SoundClip("", "", "", "", null);
        emptyItem.clipType = SoundClip.SoundClipType.EMPTY;
        return emptyItem;
    }






    /**
     * Both soundClipsCustom and soundClipsAll must already be loaded, or this throws
     * NullPointerException; the id is assigned first so the lists and the queued database row
     * carry the same id.
     */
    public void addCustomSound(final Activity activity, final SoundClip soundClipNew) {
        soundClipNew.setSoundId(getNewCustomId());
        soundClipsCustom.add(soundClipNew);

        if(SettingsHelper.getSettingsCustomOnTop(activity)) {
            // Inserting at index 0 keeps custom clips in front, matching the order
            // getSoundClipsAll builds.
            soundClipsAll.add(0, soundClipNew);
        } else {
            soundClipsAll.add(soundClipNew);
        }

        addCustomSoundToDb(activity, soundClipNew);
    }

    /**
     * Returns null when the list is empty or neither end is custom. Otherwise it returns true if
     * the first clip is custom; if not, the last clip is custom and it returns false. Example: [C,
     * B, B] gives true and [B, B, C] gives false.
     */
    public Boolean isOrderCorrectForCustomSoundsOnTop() {
        if(soundClipsAll == null || soundClipsAll.isEmpty()) {
            return null;
        }

        if(!soundClipsAll.get(0).isCustom() && !soundClipsAll.get(soundClipsAll.size()-1).isCustom()) {
            return null;
        }

        if(soundClipsAll.get(0).isCustom()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queued on dbExecutor after the in-memory add, so the lists already contain the clip before
     * the row is written.
     */
    private void addCustomSoundToDb(final Activity activity, final SoundClip soundClipNew) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (dbLock) {
                    CustomSoundDb db = new CustomSoundDb();
                    db.open(activity);
                    db.addCustomSound(soundClipNew);
                    db.close();
                }
            }
        });
    }

    /**
     * Changes memory only; the positions are recorded before removal, and a position is -1 when
     * the clip is not in that list. It pairs with restoreCustomSound, which needs these positions
     * while the lists are otherwise unchanged.
     */
    public int[] removeCustomSound(final SoundClip soundClip) {
        int indexAll = soundClipsAll.indexOf(soundClip);
        int indexCustom = soundClipsCustom.indexOf(soundClip);

        soundClipsAll.remove(soundClip);
        soundClipsCustom.remove(soundClip);
        int[] indexArray = {indexAll, indexCustom};
        return indexArray;
    }

    /**
     * A -1 position, or a list that shrank in the meantime, makes add throw
     * IndexOutOfBoundsException.
     */
    public void restoreCustomSound(final SoundClip soundClip, int[] indexArray) {
        soundClipsAll.add(indexArray[0], soundClip);
        soundClipsCustom.add(indexArray[1], soundClip);
    }

    /**
     * Deletes the clip's file and its database row in the background; it does not touch the
     * in-memory lists, which only removeCustomSound changes.
     */
    public void deleteCustomSound(final Activity activity, final SoundClip soundClip) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File fileCamera = new File(soundClip.getFilePath());
                if (fileCamera.exists()) {
                    fileCamera.delete();
                }

                CustomSoundDb db = new CustomSoundDb();
                db.open(activity);
                db.removeCustomSound(soundClip);
                db.close();
            }
        });
    }



    /**
     * -1 until the first custom id is handed out; after that it holds the last id given.
     */
    private int lastNewId = -1;

    /**
     * The first call scans the custom clips for the highest id, raises it to at least 10000 and
     * adds one. Example: no custom clips gives 10001, and a highest id of 10007 gives 10008. Later
     * calls just add one to the cached value.
     */
    private synchronized int getNewCustomId() {
        if(lastNewId >= 10001) {
            lastNewId = lastNewId +1;
            return lastNewId;
        }

        int result = -1;
        for(int i = 0; i < soundClipsCustom.size(); i++) {
            SoundClip customSoundClipAt = soundClipsCustom.get(i);
            if(customSoundClipAt.getSoundId() > result) {
                result =  customSoundClipAt.getSoundId();
            }
        }

        if(result < 10000) {
            result = 10000;
        }

        result = result+1;

        lastNewId = result;

        return lastNewId;
    }

    /**
     * The map and lastNewId survive; the map is still rebuilt, because a null soundClipsInternal
     * triggers the rebuild, and new custom ids keep counting from the cached value.
     */
    public synchronized  void clear() {
        soundClipsAll =  null;
        soundClipsInternal = null;
        soundClipsCustom = null;
        soundClipsPopular = null;
    }


}
