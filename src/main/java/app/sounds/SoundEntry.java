package app.sounds;

import java.util.ArrayList;
import java.util.List;

/**
 * One built-in sound of the asset sound list: its id, file name under soundclips/final, title,
 * search tags and thumbnail file under smallmemes/. Filled by ZDXmlParser.
 */
public class SoundEntry {
    private int id;
    private String fileName;
    private String soundName;
    private List<String> tagList = new ArrayList<>();
    private String backgroundPhoto;

    public int getPosition() {
        return id;
    }

    public String getTitle() {
        return soundName;
    }

    public String getPath() {
        return fileName;
    }

    public List<String> getTags() {
        return tagList;
    }

    public String getCategory() {
        return backgroundPhoto;
    }

    // The same values under the names the older list reader uses.
    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSoundName() {
        return soundName;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public void setBackgroundPhoto(String backgroundPhoto) {
        this.backgroundPhoto = backgroundPhoto;
    }
}
