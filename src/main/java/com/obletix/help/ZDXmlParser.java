/*
 * Loads the sound catalogue from a bundled XML asset into SoundEntry objects with a pull parser,
 * through a singleton that getInstance creates on its first call. getSoundList walks the events in
 * order. A Sound start tag begins a new entry with its numeric id attribute, and the child
 * elements fileName, soundName, searchTags and backgroundPhoto fill fields of the current entry.
 * The Sound end tag appends that entry to the list. Any error stops parsing and is logged, and
 * only the entries completed before it are returned; the reader is closed in finally.
 */
package com.obletix.help;

import android.content.Context;
import android.util.Log;

import app.sounds.SoundEntry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ZDXmlParser {

    public static final String LOG_TAG = "ZDXmlParser";

    private static final String PATH_XML_SOUNDS = "xml/2019_02_memeSounds.xml";

    private static final String ELEMENT_SOUND = "Sound";
    private static final String ELEMENT_FILE_NAME = "fileName";
    private static final String ELEMENT_SOUND_NAME = "soundName";
    private static final String ELEMENT_SEARCH_TAGS = "searchTags";
    private static final String ELEMENT_BACKGROUND_PHOTO = "backgroundPhoto";

    private static final String ATTRIBUTE_ID = "id";

    private static final String DELIMITER_SPACE = " ";

    private static final String MSG_ERROR_READING_XML = "_error_reading_xml_file";

    private static ZDXmlParser INSTANCE;

    private ZDXmlParser() {
    }

    public static ZDXmlParser getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new ZDXmlParser();
        }

        return INSTANCE;
    }

    // * Public Methods

    public List<SoundEntry> getSoundList(Context context) {

        Log.i(LOG_TAG, "getSoundList");

        List<SoundEntry> soundList = new ArrayList<SoundEntry>();
        InputStream inputStream;
        InputStreamReader inputStreamReader = null;

        try {
            Log.i(LOG_TAG, "start XML read");
            inputStream = context.getResources().getAssets().open(PATH_XML_SOUNDS);
            inputStreamReader = new InputStreamReader(inputStream);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();

            xmlPullParser.setInput(inputStreamReader);
            // Throws unless the parser stands at the document start, which sends control to the
            // catch.
            xmlPullParser.require(XmlPullParser.START_DOCUMENT, null, null);

            // A placeholder, so child tags met before any Sound element fill an entry that is
            // never added instead of hitting null.
            SoundEntry currentSound = new SoundEntry();
            String currentElementName;
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for text events, but it is read only in the tag branches below.
                currentElementName = xmlPullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (currentElementName.equals(ELEMENT_SOUND)) {
                            currentSound = new SoundEntry();
                            // A missing id attribute makes parseInt throw, ending the parse with
                            // the entries collected so far.
                            currentSound.setId(Integer.parseInt(xmlPullParser.getAttributeValue(null, ATTRIBUTE_ID)));
                        } else if (currentElementName.equals(ELEMENT_FILE_NAME)) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, which the next() at the loop's end then passes.
                            currentSound.setFileName(xmlPullParser.nextText());
                        } else if (currentElementName.equals(ELEMENT_SOUND_NAME)) {
                            currentSound.setSoundName(xmlPullParser.nextText());
                        } else if (currentElementName.equals(ELEMENT_SEARCH_TAGS)) {
                            // Text is lower-cased and double spaces are folded before splitting:
                            // "Cat  Meow" gives ["cat", "meow"]; a leading space would yield an
                            // empty first tag.
                            String tagString = TextHelper.removeDoubleSpaces(xmlPullParser.nextText().toLowerCase());
                            // Arrays.asList gives a fixed-size list backed by the split array.
                            currentSound.setTagList(Arrays.asList(tagString.split(DELIMITER_SPACE)));
                        } else if (currentElementName.equals(ELEMENT_BACKGROUND_PHOTO)) {
                            currentSound.setBackgroundPhoto(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (currentElementName.equals(ELEMENT_SOUND)) {
                            // Entries are added only on the closing tag, so an entry cut off by an
                            // error is left out.
                            soundList.add(currentSound);
                        }
                        break;
                }

                eventType = xmlPullParser.next();
            }


        } catch (Exception e) {
            Log.e(LOG_TAG, MSG_ERROR_READING_XML);
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return soundList;
    }

}
