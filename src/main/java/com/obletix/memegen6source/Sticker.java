/*
 * Loads the sticker catalogue from an XML asset once and keeps it in a static list of categories.
 * A "recent" category, read back from a Properties XML file in the app cache directory, is spliced
 * into that list, and each category gets a localized display name chosen by its final position.
 * Each instance builds a downscaled thumbnail from its asset with a bounds-only decode followed by
 * a sampled decode, then writes it as a PNG into a thumbnail cache that getCachedThumbnail reads
 * back. addRecentSticker appends to the shared recent list under a lock, capped at 40, and saves
 * it on a background thread. It has no effect until getStickers has created that list.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obletix.help.DpiHelper;
import com.obletix.help.IntentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Sticker {
    private static final String LOG_TAG = "Sticker";

    /**
     * Asset folder prefix joined with fileName, so "stickers/" plus "cat.png" opens the asset
     * "stickers/cat.png".
     */
    public static final String String_sticker_assets = "stickers/";
    /**
     * Tag and attribute names the pull parser matches: a category element with a name attribute
     * encloses sticker elements with an id attribute, and each sticker holds a fileName element
     * whose text is the asset name.
     */
    private static final String FILE_NAME = "fileName";
    private static final String ID = "id";
    private static final String STICKER = "sticker";
    private static final String CATEGORY = "category";
    private static final String NAME = "name";
    private static final String STICKER_DATA = "stickerData";
    /**
     * Filled once by getStickers and returned as the same list on every later call; null means the
     * catalogue has not been read yet.
     */
    private static ArrayList<StickerCategory> stickerCategories = null;

    /**
     * The same object is inserted into stickerCategories, so adding to its list also changes the
     * catalogue.
     */
    private static StickerCategory recentStickers = null;
    /**
     * Lives in Context.getCacheDir(), which the system may clear, leaving the recent list empty on
     * the next load.
     */
    private static final String recentStickersDataFile = "recentStickers.data";
    /**
     * Cap on the recent list; addRecentSticker drops the oldest entry when the list is at this
     * size.
     */
    private static final int maxRecent = 40;
    public static final String stickersXmlFile = "xml/stickerData.xml";

    /**
     * Matched by findStickerById and written to the recent-stickers file.
     */
    public int id = -1;
    public String fileName = null;



    public Sticker(int id, String fileName) {
        super();
        this.id = id;
        this.fileName = fileName;
    }

    public static Sticker stickerToAdd = null;

    /**
     * 2 is the position that the display-name switch in getStickers maps to the emoji category.
     */
    public static void resetStickerCategory() {
        lastStickerCategory = 2;
    }

    /**
     * Page position of the last chosen category; StickerActivity updates it on page change and
     * opens its pager there.
     */
    public static int lastStickerCategory = 2;

    // position at which the recent stickers category is inserted
    private static final int lastStickerIndex = 3;

    /**
     * stickerCategories is assigned before parsing starts, so a failed or partial parse is not
     * retried on later calls; whatever categories were read before the failure are kept.
     */
    public static ArrayList<StickerCategory> getStickers(Context context) {
        if (stickerCategories == null) {
            stickerCategories = new ArrayList<StickerCategory>();


            // Parsed categories are collected here first so the recent category can be inserted at
            // a fixed position afterwards.
            ArrayList<StickerCategory> stickersTemp = new ArrayList<StickerCategory>();
            InputStreamReader reader = null;
            InputStream dataStream = null;
            try {
                Log.i("MemeRead", "start");


                dataStream = context.getResources().getAssets().open(stickersXmlFile);
                reader = new InputStreamReader(dataStream);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();

                parser.setInput(reader);


                // Check that parsing starts at the document start
                parser.require(XmlPullParser.START_DOCUMENT, null, null);


                // These carry values between parser events: they are set on start tags and used
                // when the sticker or category end tag arrives, so a fileName must appear before
                // its sticker closes.
                String id = null;
                String fileName = null;

                String categoryName = null;
                ArrayList<Sticker> stickerArrayList = null;


                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // getName is null on text events, but it is only dereferenced in the tag
                    // cases.
                    String pName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:

                            if (pName.equals(STICKER)) {
                                id = parser.getAttributeValue(null, ID);
                            } else if (pName.equals(FILE_NAME)) {
                                // nextText leaves the parser on the fileName end tag, so the
                                // loop's next() moves past it and that end tag never reaches the
                                // switch.
                                fileName = parser.nextText();
                            } else if (pName.equals(CATEGORY)) {
                                categoryName = parser.getAttributeValue(null, NAME);
                                // A new list for each category, so stickers attach to the most
                                // recently opened category.
                                stickerArrayList = new ArrayList<Sticker>();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (pName.equals(STICKER)) {
                                // A missing or non-numeric id throws NumberFormatException here,
                                // which the outer catch turns into the end of parsing.
                                int idInt = Integer.parseInt(id);
                                Sticker sticker = new Sticker(idInt, fileName);
                                stickerArrayList.add(sticker);

                            } else if (pName.equals(CATEGORY)) {
                                StickerCategory category = new StickerCategory(stickerArrayList, categoryName);
                                stickersTemp.add(category);
                            }
                            break;

                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    } else {
                        dataStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Must run before the splice below so recentStickers exists; ids are looked up in
            // stickersTemp because stickerCategories is still empty at this point.
            loadRecentStickers(context, stickersTemp);

            // insert recentStickers category
            for (int i=0; i<stickersTemp.size(); i++) {
                StickerCategory tempCategory = stickersTemp.get(i);
                if (i== lastStickerIndex) {
                    stickerCategories.add(recentStickers);
                }
                stickerCategories.add(tempCategory);
            }


            // Names are picked by final position, which is why position 3 gets the "recent"
            // string; positions past 9 keep the name from the XML.
            for (int i=0;i<stickerCategories.size();i++) {
                StickerCategory tempCategory  = stickerCategories.get(i);
                String diplayName = tempCategory.name;
                switch (i) {
                    case 0:
                        diplayName = context.getString(R.string.sticker_cat_accessories);
                        break;
                    case 1:
                        diplayName = context.getString(R.string.sticker_cat_bubbles);
                        break;
                    case 2:
                        diplayName = context.getString(R.string.sticker_cat_emoji);
                        break;
                    case 3:
                        diplayName = context.getString(R.string.recent);
                        break;
                    case 4:
                        diplayName = context.getString(R.string.sticker_cat_glasses);
                        break;
                    case 5:
                        diplayName = context.getString(R.string.sticker_cat_hat);
                        break;
                    case 6:
                        diplayName = context.getString(R.string.sticker_cat_moustache);
                        break;
                    case 7:
                        diplayName = context.getString(R.string.sticker_cat_Rage);
                        break;
                    case 8:
                        diplayName = context.getString(R.string.sticker_cat_eyes);
                        break;
                    case 9:
                        diplayName = context.getString(R.string.sticker_cat_seasonal);
                        break;
                }
                tempCategory.displayName = diplayName;
            }

        }

        return stickerCategories;
    }



    //**************** Preview thumbnails ***********************

    public Bitmap getStickerThumbnail(Context context) {
        // Longest thumbnail edge in pixels; doubled on full HD screens.
        int maxSize = 128;
        if (DpiHelper.isScreenFullHd(context)) {
            maxSize = 256;
        }
        return getStickerThumbnail(context, maxSize);
    }


    /**
     * First pass decodes bounds only, to get the image size for the sample-size helper. Second
     * pass reopens the asset and decodes at that inSampleSize, then caches the result. Returns
     * null if any step throws.
     */
    public Bitmap getStickerThumbnail(Context context, int maxSize) {
        Bitmap stickerThumbnail = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            String fullPath = Sticker.String_sticker_assets + this.fileName;
            InputStream originalStream = context.getResources().getAssets().open(fullPath);
            Bitmap tempBitmap = BitmapFactory.decodeStream(originalStream, null, options);

            int scale = IntentHelper.calculateBitmapScale(options, maxSize);
            // A sample size of 1 decodes at full size; values below that are raised to it.
            if (scale < 1) {
                scale = 1;
            }

            BitmapFactory.Options optionsOut = new BitmapFactory.Options();
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
            originalStream.close();

            optionsOut.inJustDecodeBounds = false;
            optionsOut.inSampleSize = scale;
            // Opened again because the first decode consumed the previous stream.
            InputStream originalStreamScaled = context.getResources().getAssets().open(fullPath);
            stickerThumbnail = BitmapFactory.decodeStream(originalStreamScaled, null, optionsOut);
            originalStreamScaled.close();

            // Overwrites any earlier cached PNG with the same file name.
            addToPreviewCache(context, stickerThumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickerThumbnail;
    }

    /**
     * Reads the PNG written by addToPreviewCache; returns null if the file is missing or cannot be
     * decoded.
     */
    public Bitmap getCachedThumbnail(Context context) {
        try {
            File imageCacheDir = new File(WorkPaths.getStickerThumbnailCachePath(context));
            File thumbailFile = new File(imageCacheDir, this.fileName);
            if (thumbailFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(thumbailFile.getAbsolutePath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cache file is named after the sticker's fileName, so stickers sharing a fileName share
     * one cache entry; mkdir creates only the last directory level.
     */
    private void addToPreviewCache(Context context, Bitmap previewToStore) {

        try {
            File imageCacheDir = new File(WorkPaths.getStickerThumbnailCachePath(context));
            if (!imageCacheDir.exists()) {
                imageCacheDir.mkdir();
            }

            File newPreview = new File(imageCacheDir, this.fileName);
            FileOutputStream fos = new FileOutputStream(newPreview);
            try {
                // PNG is lossless, so Android ignores the quality value of 90 for this format.
                previewToStore.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    //*************** Recent stickers  ***********************

    private static void loadRecentStickers(Context context, ArrayList<StickerCategory> listToSearch) {
        // Runs only while recentStickers is still null; later calls do nothing.
        if (recentStickers == null) {
            ArrayList<Sticker> recentList = new ArrayList<Sticker>();
            recentStickers = new StickerCategory(recentList, "recent");
            ArrayList<Integer> recentIds = new ArrayList<Integer>();

            File pathToRead = new File(context.getCacheDir(), recentStickersDataFile);

            Properties dataRead = new Properties();
            if (pathToRead.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(pathToRead);
                    dataRead.loadFromXML(in);
                    // Keys "0", "1", ... are the list indexes, oldest first.
                    for (int i = 0; i < dataRead.size(); i++) {
                        String colorRead = dataRead.getProperty(String.valueOf(i));
                        int stickerId = Integer.parseInt(colorRead);
                        recentIds.add(stickerId);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Saved ids with no matching sticker in the catalogue are skipped, so stale
                // entries drop out of the list.
                for (int i = 0; i < recentIds.size(); i++) {
                    int stickerId = recentIds.get(i);
                    Sticker recentSticker = findStickerById(stickerId, listToSearch);
                    if (recentSticker != null) {
                        recentList.add(recentSticker);
                    }
                }

            }
        }
    }




    /**
     * Linear search that returns the first sticker with a matching id, or null if none matches; a
     * null list falls back to the loaded catalogue.
     */
    private static Sticker findStickerById(int stickerId, ArrayList<StickerCategory> listToSearch) {
        Sticker stickerToReturn = null;
        if (listToSearch == null) {
            listToSearch = stickerCategories;
        }
        for (int i = 0; i < listToSearch.size(); i++) {
            StickerCategory stickerCategory = listToSearch.get(i);
            ArrayList<Sticker> stickerArrayList = stickerCategory.stickerArrayList;
            for (int j = 0; j < stickerArrayList.size(); j++) {
                Sticker stickerTemp = stickerArrayList.get(j);
                if (stickerTemp.id == stickerId) {
                    stickerToReturn = stickerTemp;
                    return stickerToReturn;
                }
            }
        }
        return stickerToReturn;
    }

    /**
     * contains compares with equals, which Sticker does not override, so a sticker counts as
     * already present only if it is the same catalogue object. An existing sticker keeps its place
     * and is not moved to the end.
     */
    public static void addRecentSticker(final Context context, Sticker sticker) {
        if (recentStickers != null) {
            ArrayList<Sticker> recentList = recentStickers.stickerArrayList;
            //check if already contains
            if (!recentList.contains(sticker)) {
                synchronized (recentList) {
                    // remove oldest, if full
                    if (recentList.size() >= maxRecent) {
                        recentList.remove(0);
                    }
                    recentList.add(sticker);
                }

                // Each new sticker starts its own thread, so file writing stays off the calling
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveRecentStickers(context);
                    }
                }).start();

            }
        }
    }

    /**
     * static synchronized makes concurrent save threads run one at a time. The list is copied
     * under its own lock, using index keys in the same format the loader reads.
     */
    private static synchronized void saveRecentStickers(Context context) {
        if (recentStickers != null) {
            ArrayList<Sticker> recentList = recentStickers.stickerArrayList;
            try {
                File pathToStore = new File(context.getCacheDir(), recentStickersDataFile);
                // The old file is removed before the new one is written.
                if (pathToStore.exists()) {
                    pathToStore.delete();
                    pathToStore = new File(context.getCacheDir(), recentStickersDataFile);
                }

                Properties dataToStore = new Properties();
                synchronized (recentList) {
                    for (int i = 0; i < recentList.size(); i++) {
                        Sticker tempSticker = recentList.get(i);
                        String key = String.valueOf(i);
                        String value = String.valueOf(tempSticker.id);
                        dataToStore.put(key, value);
                    }
                }

                OutputStream os = new FileOutputStream(pathToStore);
                try {
                    dataToStore.storeToXML(os, null);
                    os.flush();
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



}
