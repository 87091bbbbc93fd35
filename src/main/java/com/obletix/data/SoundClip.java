/*
 * Holds one sound's display name, extension, path and search tags, along with mutable playback,
 * favorite and type state. The constructor builds filePath from the folder and file name and
 * replaces a null extension or tag array with an empty one. Clips sort by upper-cased name, and
 * the search methods return lowercase copies of the name and tags.
 */
package com.obletix.data;

public class SoundClip implements Comparable<SoundClip>, SoundClipHelper.SearchableSoundClip {
    private String name;
    private String extension;
    private String filePath;

    private final String fileName;
    private String[] tagArray;

    /**
     * Stays -1 until setSoundId assigns one.
     */
    private int soundId = -1;
    private boolean isFavorite;
    public boolean flagIsLoading;
    public boolean flagIsPlaying;

    /**
     * -1 means no player key is assigned; the public playback fields are set directly by callers.
     */
    public int mediaPlayerKey = -1;
    public long timePlayStarted;

    public boolean doDelete = false;
    /**
     * isCustom, isEmpty and isAd all read this one field, so only one of them can be true at a
     * time.
     */
    public SoundClipType clipType = SoundClipType.NORMAL;

    public enum SoundClipType{
        AD, NORMAL, CUSTOM, EMPTY
    }

    public SoundClip(String folderPath, String fileName, String name, String extension, String[] tagsArray) {
        this.flagIsLoading = false;
        this.flagIsPlaying = false;

        this.timePlayStarted = 0;

        // A folder "sounds" and file "a.mp3" give "sounds/a.mp3"; for assets this is the asset
        // path, for custom clips a file path.
        this.filePath = folderPath + "/" + fileName;
        this.fileName = fileName;
        this.name = name;

        if (extension == null) {
            this.extension = "";
        }else{
            this.extension = extension;
        }
        isFavorite = false;

        if (tagsArray == null) {
            this.tagArray = new String[0];
        } else {
            this.tagArray = tagsArray;
        }
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    //"audio/{mimeType of extension}"
    public String getMimeType() {
        // Drops the first character, assumed to be the dot: ".ogg" gives "audio/ogg".
        if (extension != null && extension.length() > 0) {
            return "audio/" + extension.substring(1);
        } else {
            return "audio/*";
        }
    }

    public String getFilePath() {
        return filePath;
    }


    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void switchFavorite() {
        isFavorite = (!isFavorite);
    }

    public boolean isCustom() {
        return (clipType == SoundClipType.CUSTOM);
    }

    public boolean isEmpty() {
        return (clipType == SoundClipType.EMPTY);
    }

    public boolean isAd() {
        return (clipType == SoundClipType.AD);
    }

    public String[] getTagArray() { return tagArray; }

    @Override
    public int compareTo(SoundClip another) {
        // Case-insensitive order: "apple" sorts before "Banana" because both are compared
        // upper-cased.
        return getName().toUpperCase().compareTo(another.getName().toUpperCase());
    }

    @Override
    public String[] getSearchTagsLowerCase() {
        String[] tags = getTagArray();
        // Builds a new array, so the stored tags keep their case.
        String[] lowerTags = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            lowerTags[i] = tags[i].toLowerCase();
        }
        return lowerTags;
    }

    @Override
    public String getNameForSearchLowerCase() {
        return getName().toLowerCase();
    }
}
