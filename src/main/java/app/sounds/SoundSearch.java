/*
 * Static helpers for searching and picking sounds. searchNames normalizes the query and wraps each
 * item in a fresh RankedItem. It keeps items whose key contains the whole query or whose tags
 * contain any query word, and returns the original items ordered by score, highest first. Other
 * helpers find a sound by stored position, find the oldest sound with a player, and load a small
 * category bitmap.
 */
package app.sounds;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.sound.FileCopier;
import app.sound.StringUtils;

public abstract class SoundSearch {
    /**
     * Lower-cases, passes the result through StringUtils.collapseSpaces and trims it; null is
     * returned unchanged.
     */
    public static String normalizeQuery(String query) {
        if (query != null) {
            query = query.toLowerCase();
            query = StringUtils.collapseSpaces(query).trim();
        }

        return query;
    }

    public static Bitmap loadSmallBitmap(Context context, Sound sound) {
        String category;
        Bitmap result = null;

        if (sound != null) {
            category = sound.getCategory();

            if (!StringUtils.isNullOrEmpty(category)) {
                // Looks up the bitmap by category under smallmemes/. Returns null when the sound
                // is null or its category is null or empty.
                result = FileCopier.loadBitmap(context, "smallmemes/" + category);
            }
        }

        return result;
    }

    // Exclude items that do not match. Compute a simple ranking for the remaining items.
    private static List filterAndSort(List list, String query) {
        // The LinkedHashSet keeps first-match order and holds each item once, even when it matches
        // by name and by several tags.
        Set rankedItemSet = new LinkedHashSet();

        // Find matches in name.
        for (RankedItem rankedItem : (List<RankedItem>) list) {
            // Every key contains an empty query, so an empty search returns all items with 10
            // points each and skips the tag pass.
            if (rankedItem.getSearchKey().contains(query)) {
                rankedItemSet.add(rankedItem);
                rankedItem.addBonus();
            }
        }

        if (query.length() > 0) {
            // Find matches in tags.
            String[] searchTerms = query.toLowerCase().split(" ");

            for (RankedItem rankedItem : (List<RankedItem>) list) {
                for (String tag : rankedItem.getSearchTags()) {
                    for (String searchTerm : searchTerms) {
                        if (tag.contains(searchTerm)) {
                            rankedItemSet.add(rankedItem);
                            rankedItem.incrementScore();
                        }
                    }
                }
            }
        }

        List items = new LinkedList(rankedItemSet);
        // Uses RankedItem.compareTo, so the highest scores come first; the sort is stable, so
        // equal scores keep first-match order.
        Collections.sort(items);
        return items;
    }

    /**
     * A linear scan that returns the first sound whose stored position equals the argument, or
     * null if none does.
     */
    public static Sound findByPosition(List list, int position) {
        for (int index = 0; index < list.size(); index++) {
            Sound sound = (Sound) list.get(index);

            if (position == sound.getPosition()) {
                return sound;
            }
        }

        return null;
    }

    /**
     * Among sounds whose playerKey is not -1, returns the one with the smallest addedTime. Ties
     * keep the earlier item. Returns null if none qualifies.
     */
    public static Sound findOldestPlaying(List list) {
        Sound oldest = null;

        for (int i = 0; i < list.size(); i++) {
            Sound item = (Sound) list.get(i);

            if (item.playerKey != -1) {
                if (oldest == null || item.addedTime < oldest.addedTime) {
                    oldest = item;
                }
            }
        }

        return oldest;
    }

    public static List<Searchable> searchNames(List list, String query) {
        query = normalizeQuery(query);
        // New RankedItem wrappers on each call mean scores start at 0 for every search, and the
        // caller's list is not reordered.
        List list1 = new ArrayList();

        for (Searchable item : (List<Searchable>) list) {
            list1.add(new RankedItem(item));
        }

        list1 = filterAndSort(list1, query);
        List result = new ArrayList();

        // Unwraps each result back to the original Searchable objects, in ranked order.
        for (RankedItem item : (List<RankedItem>) list1) {
            result.add(item.getItem());
        }

        return result;
    }

    public interface Searchable {
        String getSearchKey();

        String[] getSearchTags();
    }
}
