/*
 * Models one sound entry, built from a parent directory, file name, title, extension and tags,
 * with public mutable flags for playback and display state. The path is parent + "/" + fileName, a
 * null extension becomes "" and null tags become an empty array, so getPath, getExtension and
 * getTags never return null. Sounds sort by title with case ignored. As a SoundSearch.Searchable,
 * a sound's key is its lower-cased title and its tags are its search tags. kind tells CopyTask
 * whether to read the sound from path as a file, which happens only for CUSTOM, or as an asset.
 */
package app.sounds;

public class Sound implements Comparable, SoundSearch.Searchable {
    private final String fileName;
    public boolean preparing = false;
    public boolean hidden = false;
    /**
     * -1 means no player; findOldestPlaying skips such sounds.
     */
    public int playerKey = -1;
    /**
     * findOldestPlaying compares this value among sounds that have a player; the smallest value
     * counts as oldest.
     */
    public long addedTime = 0;
    public boolean downloaded = false;
    public SoundKind kind = SoundKind.NORMAL;
    private String extension;
    private String category;
    private String path;
    private String title;
    /**
     * Stays -1 until setPosition is called; findByPosition matches on this value, not on the list
     * index.
     */
    private int position = -1;
    private String[] tags;
    private boolean selected;

    public Sound(String parent, String fileName, String title, String extension, String[] tags) {
        this.path = parent + "/" + fileName;
        this.fileName = fileName;
        this.title = title;

        if (extension == null) {
            this.extension = "";
        } else {
            this.extension = extension;
        }

        this.selected = false;

        if (tags == null) {
            this.tags = new String[0];
        } else {
            this.tags = tags;
        }
    }

    public String getMimeType() {
        String mimeType = "audio/*";

        if (extension != null && extension.length() > 0) {
            String ext = extension.substring(1);

            if (ext.equals("mp3")) {
                ext = "mpeg";
            } else if (ext.equals("m4a")) {
                ext = "mp4";
            }

            mimeType = "audio/" + ext;
        }

        return mimeType;
    }

    public int compareTitleIgnoreCase(Sound sound) {
        // Both titles are upper-cased with the default locale before comparing, which makes the
        // order case-insensitive.
        String title1 = getTitle().toUpperCase();
        String title2 = sound.getTitle().toUpperCase();
        return title1.compareTo(title2);
    }

    @Override
    public int compareTo(Object o) {
        return this.compareTitleIgnoreCase((Sound) o);
    }

    @Override
    public String getSearchKey() {
        // Lower-cased to match SoundSearch.normalizeQuery, which lower-cases the query.
        return getTitle().toLowerCase();
    }

    @Override
    public String[] getSearchTags() {
        return getTags();
    }

    public String getCategory() {
        return category;
    }

    public String getExtension() {
        return extension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String[] getTags() {
        return tags;
    }

    public boolean isAd() {
        return kind == SoundKind.AD;
    }

    public boolean isCustom() {
        return kind == SoundKind.CUSTOM;
    }

    public boolean isEmpty() {
        return kind == SoundKind.EMPTY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void toggleSelected() {
        this.selected = !this.selected;
    }

    /**
     * Only CUSTOM changes how CopyTask reads the sound. isAd and isEmpty let callers tell
     * placeholder entries apart.
     */
    public enum SoundKind {
        AD,
        NORMAL,
        CUSTOM,
        EMPTY
    }
}
