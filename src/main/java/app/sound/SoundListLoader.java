package app.sound;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.sounds.SoundEntry;

/**
 * Reads the built-in sound list from the assets:
 * {@code <Sound id="n"><fileName/><soundName/><searchTags/><backgroundPhoto/></Sound>},
 * search tags separated by spaces.
 */
public final class SoundListLoader {

	private static final String SOUND_LIST_PATH = "xml/2019_02_memeSounds.xml";

	private static SoundListLoader instance;

	private SoundListLoader() {

	}

	public static synchronized SoundListLoader getInstance() {
		if (instance == null) {
			instance = new SoundListLoader();
		}
		return instance;
	}

	/**
	 * A read or parse error is logged and ends reading; the entries parsed before it are returned.
	 */
	public List<SoundEntry> loadSoundEntries(Context context) {
		List<SoundEntry> entries = new ArrayList<>();
		InputStream stream = null;

		try {
			stream = context.getAssets().open(SOUND_LIST_PATH);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");

			SoundEntry entry = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (name.equals("Sound")) {
						entry = new SoundEntry();
						entry.setId(Integer.parseInt(parser.getAttributeValue(null, "id").trim()));
					} else if (entry != null && name.equals("fileName")) {
						entry.setFileName(parser.nextText().trim());
					} else if (entry != null && name.equals("soundName")) {
						entry.setSoundName(parser.nextText().trim());
					} else if (entry != null && name.equals("searchTags")) {
						entry.setTagList(splitTags(parser.nextText()));
					} else if (entry != null && name.equals("backgroundPhoto")) {
						entry.setBackgroundPhoto(parser.nextText().trim());
					}
				} else if (eventType == XmlPullParser.END_TAG && name.equals("Sound") && entry != null) {
					entries.add(entry);
					entry = null;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("SoundListLoader", "error reading " + SOUND_LIST_PATH, e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return entries;
	}

	private static List<String> splitTags(String text) {
		List<String> tags = new ArrayList<>();
		String normalized = text.toLowerCase().trim();
		if (normalized.length() > 0) {
			for (String tag : normalized.split("\\s+")) {
				tags.add(tag);
			}
		}
		return tags;
	}
}
