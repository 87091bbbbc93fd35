/*
 * Loads meme templates and their caption layouts from a bundled XML asset into a static, lazily
 * built cache, and derives views of it: the sorted full list, recent additions, popular order,
 * favourites, random picks and text search. getMemeSeznam must run first, since the popular,
 * favourite and random getters call it and getNewMemeSeznam only returns what it built;
 * resetLoadedMemes clears caches so the next call reparses. Each Meme can also check whether its
 * full image is bundled or stored under the app's files directory. downloadImage2 fetches that
 * image on a background thread from three mirrors in turn and reports back through the calling
 * GeneratorActivity.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.DbVmesnik;
import com.obletix.help.FileHelper;
import com.obletix.help.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Meme implements Comparable <Meme>{
	
	/**
	 * Meme class should not access resources directly,
	 * because how it can be destroyed and recreated even if static.
	 * If this class needs resource, do it like this:
	 * getMemeSeznamPopular(Application application) 
	 * 
	 */
	public static final String LOG_TAG="Meme";
	
	private Handler mHandler = null;
	/**
	 * Position in the sorted full list, assigned by getMemeSeznam after sorting; the constructor's
	 * index argument is overwritten there.
	 */
	public int originalIndex = -1;
	/**
	 * Numeric id from the XML Meme element's id attribute, and -1 when that attribute is missing
	 * or not a number. It is the key matched against stored favourites and against the ids in the
	 * popularity file.
	 */
	public int favouriteIndex = -1;
	private boolean favourite = false;
	
	
	//xml data var names
	private static final String String_Meme = "Meme";
	/**
	 * Element and attribute names matched by the parser in getMemeSeznam; each must equal the name
	 * used in the XML asset or that value is silently ignored.
	 */
	private static final String String_id = "id";
	private static final String String_imeSlike = "imeSlike";
	private static final String String_imeZaPrikaz = "imeZaPrikaz";
	private static final String String_searchTags = "searchTags";
	private static final String String_textUp = "textUp";
	private static final String String_textDown = "textDown";
	private static final String String_captionList = "captionList";
	private static final String String_caption = "caption";
	private static final String String_multiText = "multiText";
	private static final String String_text = "text";
	private static final String String_x = "x";
	private static final String String_y = "y";
	private static final String String_width = "w";
	private static final String String_outline = "outline";
	private static final String String_colorIn = "colorIn";
	private static final String String_colorOut = "colorOut";
	private static final String String_fontSize = "fontSize";
	private static final String String_fontType = "fontType";
	/**
	 * The only attribute value that switches thirdRow or upperCase on.
	 */
	private static final String String_t = "t";
	private static final String String_thirdRow = "thirdRow";
	private static final String String_upperCase = "upperCase";
	
	
	/**
	 * Asset paths of the meme definitions and of the popularity file, which getMemeSeznamPopular
	 * reads as one numeric meme id per line, most popular first.
	 */
	private static final String lokacijaMemes  = "xml/memeDataMulti.xml";
	private static final String lokacijaPopularMemesInt = "xml/popularint.csv";
	
	public static final String String_memes_assets = "memes/";
	/**
	 * Mirror base URLs used by downloadImage2; the image file name is appended directly.
	 */
	public static final String String_memes_bluehost_url = "http://files-one.example/memedata/memes/";
	public static final String String_memes_hosting24_url = "http://files-two.example/memedata/memes/";
	public static final String String_memes_amazon_url = "http://files-three.example/memedata/memes/";
	
	public static final String String_slash = "/";
	
	public static final  String String_handler_msg = "mememsg";
	public static final  String String_sticker_assets = "stickers/";
	
	/**
	 * Target sizes of the new and random lists; the new-list loop stops one short, so it yields 40
	 * entries.
	 */
	private static int newMemesCount = 41;
	private static int randomMemesCount = 41;
	
	/**
	 * Static caches shared by all callers for the life of the process; null means not yet built.
	 */
	private static ArrayList<Meme> memeList = null;
	private static ArrayList<Meme> memePopularList = null;
	private static ArrayList<Meme> lessPopularList = null;
	private static ArrayList<Meme> memeListNew = null;
	private static ArrayList<Integer> notPopularFavoriteIdList = null;

	private String imeSlike;
	private String imeZaPrikaz = null;
	private String imeZaSearch = null;
	private String imeThumbail;
	private ArrayList<MemeCaption> captionList;
	
	/**
	 * Volatile so the download thread's reset is seen by other threads; while true, both
	 * image-presence checks report false and further download requests return at once.
	 */
	private volatile boolean isDownloadInProgress = false;
	private String gAnalitcsAdsCategory = "Meme";
	
	/**
	 * Clears only these three caches; lessPopularList and notPopularFavoriteIdList keep their
	 * values, and the context argument is not used.
	 */
	public static void resetLoadedMemes(Context context){
		memeList = null;
		memePopularList = null;
		memeListNew = null;
	}
	
	public Meme(String imeSlike, ArrayList<MemeCaption> captionList, String imeThumail, int index) {
		this.imeSlike = imeSlike;
		this.captionList = captionList;
		this.imeThumbail = imeThumail;
		this.originalIndex = index;
	}
	
	/**
	 * Returns the cached list when present; otherwise parses the XML asset and caches the result.
	 * A parse error is logged and the memes completed before it are still filtered, sorted and
	 * cached.
	 */
	public static ArrayList<Meme> getMemeSeznam(Context context){
		
		if (memeList != null) {
			return memeList;
		} 

		ArrayList<Meme> temSeznamMeme = new ArrayList<Meme>();

		// Favourite ids are read before parsing so each meme's flag can be set as it is built.
		ArrayList<Integer> favouriteList = getFavouritesData(context);

		InputStreamReader instream = null;
		InputStream is = null;
		//first stage where memes are loaded and sorted
		try {

			Log.i("MemeRead", "start");

			is = context.getResources().getAssets().open(lokacijaMemes);
			instream = new InputStreamReader(is);
			
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			parser.setInput(instream);

			// Throws, and is caught below, if the parser is not at the document start.
			parser.require(XmlPullParser.START_DOCUMENT, null, null);
			// Working state for the meme being parsed; the layout values start at the defaults
			// each text block falls back to: position 0,0, width 100, outline 2, white fill, black
			// outline, font size 3, font type 1.
			String memeId = null;
			String memeImeSlike = null;
			String stringTop = null;
			String stringBottom = null;
			String memeImeZaPrikaz = null;
			String memeSearchTags = null;
			MemeCaption captionTemp = null;
			int memeX = 0;
			int memeY = 0;
			int memeWidth = 100;
			int memeOutlineWidth = 2;
			int memeColorIn = Color.WHITE;
			int memeColorOut = Color.BLACK;
			int memeFontSize = 3;
			int memeFontType = 1;
			int memeTopFontType = 1;
			int memeBottomFontType = 1;
			
			boolean boolThirdRow = false;
			boolean boolUpperCase = false;
			String stringThirdRow = null;
			String stringUpperCase = null;

			// Captions of the current meme; a fresh list is made after each meme end tag so memes
			// never share one.
			ArrayList <MemeCaption> captionSeznamTemp = new ArrayList <MemeCaption> ();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String pName = parser.getName();

				switch (eventType) {

					case XmlPullParser.START_TAG:

						if (pName.equals(String_Meme)) {
							// A missing attribute gives null here, which later fails parseInt and
							// leaves favouriteIndex at -1.
							memeId = parser.getAttributeValue(null, String_id);
						}
						else if (pName.equals(String_imeSlike)) {
							// nextText consumes up to the element's end tag, so that end tag never
							// reaches the END_TAG branch below.
							memeImeSlike = parser.nextText();
						}
						else if (pName.equals(String_imeZaPrikaz)) {
							memeImeZaPrikaz = parser.nextText();
						}
						else if (pName.equals(String_searchTags)) {
							memeSearchTags = parser.nextText();
						}
						else if (pName.equals(String_textUp)) {
							// Two-line form: textUp only stages the top text and its font type;
							// the caption is built when textDown arrives.
							String fontTypeTempString = parser.getAttributeValue(null, String_fontType);
							if (fontTypeTempString != null) {
								memeTopFontType = Integer.parseInt(fontTypeTempString);
							}
							stringTop = parser.nextText();
						}
						else if (pName.equals(String_textDown)) {
							String fontTypeTempString = parser.getAttributeValue(null, String_fontType);
							if (fontTypeTempString != null) {
								memeBottomFontType = Integer.parseInt(fontTypeTempString);
							}
							stringBottom = parser.nextText();
							// Replaces any caption started by a caption start tag, and is added to
							// the meme only at the caption end tag. Font types go back to 1 so the
							// next pair does not inherit them.
							captionTemp = new MemeCaption(stringTop, stringBottom);
							captionTemp.setFontTypeTop(memeTopFontType);
							captionTemp.setFontTypeBottom(memeBottomFontType);
							memeTopFontType = 1;
							memeBottomFontType = 1;
						}
						else if (pName.equals(String_caption)) {
							captionTemp = new MemeCaption();
						}
						else if (pName.equals(String_multiText)) {

							// multiText attributes only stage values for the next text element,
							// which resets them afterwards, so a second text under the same
							// multiText gets the defaults. Absent attributes keep the current
							// value; a bad number or colour aborts the whole parse through the
							// outer catch.
							String stringX = parser.getAttributeValue(null, String_x);
							if (stringX != null) {
								memeX = Integer.parseInt(stringX);
							}
							String stringY = parser.getAttributeValue(null, String_y);
							if (stringY != null) {
							memeY = Integer.parseInt(stringY);
							}
							String stringWidth = parser.getAttributeValue(null, String_width);
							if (stringWidth != null) {
								memeWidth = Integer.parseInt(stringWidth);
							}
							String stringFontSize = parser.getAttributeValue(null, String_fontSize);
							if (stringFontSize != null) {
								memeFontSize = Integer.parseInt(stringFontSize);
							}
							String stringOutline = parser.getAttributeValue(null, String_outline);
							if (stringOutline != null) {
								memeOutlineWidth = Integer.parseInt(stringOutline);
							}
							String stringColorIn = parser.getAttributeValue(null, String_colorIn);
							if (stringColorIn != null) {
								memeColorIn = Color.parseColor(stringColorIn);
							}
							String stringColorOut = parser.getAttributeValue(null, String_colorOut);
							if (stringColorOut != null) {
								memeColorOut = Color.parseColor(stringColorOut);
							}
							stringThirdRow = parser.getAttributeValue(null, String_thirdRow);
							if (stringThirdRow != null) {
								if (stringThirdRow.equals(String_t)) {
									boolThirdRow = true;
								}
							}
							stringUpperCase = parser.getAttributeValue(null, String_upperCase);
							if (stringUpperCase != null) {
								if (stringUpperCase.equals(String_t)) {
									boolUpperCase = true;
								}
							}
							String fontTypeTempString = parser.getAttributeValue(null, String_fontType);
							if (fontTypeTempString != null) {
								memeFontType = Integer.parseInt(fontTypeTempString);
							}
						}
						else if (pName.equals(String_text)) {
							String st = parser.nextText();
							// Builds one positioned text block from the staged values; captionTemp
							// must already exist from a caption start tag or a textDown.
							MemeCaptionText tekst = new MemeCaptionText(memeX, memeY, memeWidth, memeOutlineWidth, memeColorIn, memeColorOut, memeFontSize, memeFontType, boolThirdRow, boolUpperCase, st);
							captionTemp.addCaption(tekst);
							
							//set defaults
							memeX = 0;
							memeY = 0;
							memeWidth = 100;
							memeOutlineWidth = 2;
							memeColorIn = Color.WHITE;
							memeColorOut = Color.BLACK;
							memeFontSize = 3;
							memeFontType = 1;
							boolThirdRow = false;
							boolUpperCase = false;
						}
					break;

					case XmlPullParser.END_TAG:

						if (pName.equals(String_Meme)) {
							// Thumbnail path is the text before the first dot plus _s.jpg, so
							// happy_cat.png becomes smallmemes/happy_cat_s.jpg.
							String smalImeSlike = "smallmemes/" + memeImeSlike;
							//chose extension for thumbail
							int koncnica = smalImeSlike.indexOf(".");
							String thumb = smalImeSlike.substring(0, koncnica) + "_s" + ".jpg";
							Meme tempMeme = new Meme(memeImeSlike, captionSeznamTemp, thumb, 0);
							if (memeImeZaPrikaz != null) {
								tempMeme.imeZaPrikaz = memeImeZaPrikaz;
								memeImeZaPrikaz = null;
							}
							// Display name is set first so it feeds the search text, e.g. name
							// "Happy Cat" and tags "kitten smile" give "Happy Cat kitten smile".
							// Memes without tags fall back to the display name in getImeZaSearch.
							if (memeSearchTags != null) {
								String strCombined = tempMeme.getImeZaPrikaz() + " " + memeSearchTags;
								tempMeme.setImeZaSearch(strCombined);
								memeSearchTags = null;
							}
							
							
							try{
								// parseInt throws NumberFormatException for a null or non-numeric
								// id; the meme is still added, just without an id or favourite
								// flag.
								int favouriteId = Integer.parseInt(memeId);
								tempMeme.favouriteIndex = favouriteId;
								if (favouriteList.contains(favouriteId)) {
									tempMeme.setFavourite(true);
								} 
							}catch(NumberFormatException e){
								Log.e("MemeGen", e.toString());
							}
							
							temSeznamMeme.add(tempMeme);
							captionSeznamTemp = new ArrayList <MemeCaption> ();
						} 
						else if (pName.equals(String_caption)) {
							// Both caption forms are collected only here, so a caption reaches the
							// meme only when wrapped in a caption element.
							captionSeznamTemp.add(captionTemp);
						}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("MemeRead", "_error_reading_xml_file");
			e.printStackTrace();
		}finally{
			// Closing the reader also closes the asset stream beneath it.
			try{
				if(instream!=null){
					instream.close();
				}else{
					is.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//filter unsafe memes
		temSeznamMeme = MemeCensorship.returnSafeMemeList(context, temSeznamMeme);
		
		// Copy taken before sorting keeps XML order, which the new-memes list relies on: entries
		// later in the file count as newer.
		ArrayList<Meme> temSeznamMemeCOPY = (ArrayList<Meme>)temSeznamMeme.clone();
		// Orders by compareTo, i.e. case-insensitive image file name.
		Collections.sort(temSeznamMeme);
		int dolzina = temSeznamMeme.size();

		
		// originalIndex becomes the sorted position, e.g. the third name alphabetically gets 2.
		for (int i = 0; i < dolzina; i++) {
			Meme temp = temSeznamMeme.get(i);
			temp.originalIndex = i;
		}
		
		//create new memes list
		memeListNew = new ArrayList<Meme>();
		// Walks the XML-order copy backwards from its last entry; with 300 memes, i runs 299 down
		// to 260, giving 40 memes newest first. Needs at least 40 memes in the list.
		for (int i = dolzina - 1; i > dolzina - newMemesCount; i--) {
			Meme temp = temSeznamMemeCOPY.get(i);
			memeListNew.add(temp);
		}
		
		// Set only after memeListNew is built, so a non-null memeList means the new list exists
		// too.
		Meme.memeList = temSeznamMeme;
		
		return Meme.memeList;
	}
	
	
	/**
	 * Logs each repeated id once per extra occurrence; requires memeList to be loaded, and the
	 * linear contains makes it quadratic in the meme count.
	 */
	private static void checkDuplicateIds(Context context) {
		ArrayList<Integer> memeIdList = new ArrayList<Integer>();

		for (int i = 0; i < memeList.size(); i++) {	
			int memeId = memeList.get(i).getFavouriteIndex();
			
			if(memeIdList.contains(memeId)){
				Log.i(LOG_TAG, "dupliateID: " + memeId);
			}

			memeIdList.add(memeId);
		}
	}
	
	/**
	 * Opens the favourites database for one read and closes it. If anything throws, the exception
	 * is printed and the list as last assigned is returned, empty if the read never finished, so
	 * parsing goes on with no favourites.
	 */
	public static ArrayList<Integer> getFavouritesData(Context context) {
		ArrayList<Integer> favouriteList = new ArrayList<Integer>();
		try{
			//get favorites
			DbVmesnik dbVmesnik = new DbVmesnik();
			dbVmesnik.open(context);
			favouriteList = dbVmesnik.getFavourites(context);
			dbVmesnik.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return favouriteList;
	}
	
	/**
	 * Orders memes by the ids in the popularity file. Each found meme is removed from a working
	 * copy of the full list, so an id listed twice is added once, and unknown or non-numeric lines
	 * are skipped. Memes not named in the file are left out, apart from lessPopularList when set;
	 * the result stays cached until resetLoadedMemes.
	 */
	public static ArrayList<Meme> getMemeSeznamPopular(Application application) {
		
		if (memePopularList != null) {
			return memePopularList;
		}

		memePopularList = new ArrayList<Meme>();
		ArrayList<Meme> originalMemeList = getMemeSeznam(application.getApplicationContext());
		ArrayList<String> popularMemeList = getPopuplarList(application);
		ArrayList<Meme> temp = (ArrayList<Meme>) originalMemeList.clone();
		
		for(int i=0;i<popularMemeList.size();i++){
			try{
				int tempInt = Integer.parseInt(popularMemeList.get(i));
				int lokacija = findMemeWithID(tempInt, temp);
				if(lokacija>=0){
					memePopularList.add(temp.get(lokacija));
					temp.remove(lokacija);
				}
			}catch(Exception e){
			
			}
		}	
		if(lessPopularList!=null){
			memePopularList.addAll(lessPopularList);
		}
		
		return memePopularList;
	}
	
	
	/**
	 * Returns the list built as a side effect of getMemeSeznam; null if that has not run since
	 * start or the last reset.
	 */
	public static ArrayList<Meme> getNewMemeSeznam(Application application) {
		return memeListNew;
	}
	
	/**
	 * Rebuilt on every call from the favourite flags, keeping the sorted order.
	 */
	public static ArrayList<Meme> getMemeSeznamFavourite(Application application) {
		ArrayList<Meme> memeFavouriteList = new ArrayList<Meme>();
		ArrayList<Meme> originalMemeList = getMemeSeznam(application.getApplicationContext());
		
		for (int i = 0; i < originalMemeList.size(); i++) {
			Meme tempMeme = originalMemeList.get(i);
			if (tempMeme.isFavourite()) {
				memeFavouriteList.add(tempMeme);
			}
		}

		return memeFavouriteList;
	}
	
	
	/**
	 * Shuffles the indices 0..n-1 and takes the first randomMemesCount of them, so picks are
	 * distinct within one call; needs at least that many memes loaded.
	 */
	public static ArrayList<Meme> getMemeRandom(Application application) {
		ArrayList<Meme> memeRandomList = new ArrayList<Meme>();

		ArrayList<Meme> originalMemeList = getMemeSeznam(application.getApplicationContext());
		int memeCount = originalMemeList.size();


		ArrayList<Integer> seznamStevil = new ArrayList<Integer>();
		for (int i = 0; i < memeCount; i++) {
			seznamStevil.add(i);
		}
		Collections.shuffle(seznamStevil);
	
		for (int i = 0; i < randomMemesCount; i++) {
			int zaporedniMeme = seznamStevil.get(i);
			Meme tempMeme = originalMemeList.get(zaporedniMeme);
			memeRandomList.add(tempMeme);
		}
		return memeRandomList;
	}

	
	//search for the meme in memelist
	private static int findMemeWithName(String memeName, ArrayList<Meme> listToSearch) {
		
		// Linear search by exact, case-sensitive image file name; returns the first matching index
		// or -1.
		int returnLocation = -1;
		
		for (int i = 0; i < listToSearch.size(); i++) {
			Meme tempMeme = listToSearch.get(i);
			if (tempMeme.imeSlike.equals(memeName)) {
				returnLocation = i;
				break;
			}
		}
		
		return returnLocation;

	}
	
	//search for the meme in memelist
	private static int findMemeWithID(int memeID, ArrayList<Meme> listToSearch) {
		
		// Linear search on favouriteIndex, which holds the XML id; returns the first match or -1.
		int returnLocation = -1;
		
		for (int i = 0; i < listToSearch.size(); i++) {
			Meme tempMeme = listToSearch.get(i);
			if (tempMeme.favouriteIndex==memeID) {
				returnLocation = i;
				break;
			}
		}
		
		return returnLocation;

	}


	
	//filter meme list, based on search criteria
	public static ArrayList<Meme> getMemeSeznamWithFilter(ArrayList<Meme> originalenSeznam, String searchFilter) {
		// Case-insensitive substring match against each meme's search text; input order is kept
		// and an empty filter matches every meme.
		ArrayList<Meme> seznamFiltriran = new ArrayList<Meme>();
		String upperFilter = searchFilter.toUpperCase();
	
		for (Meme meme : originalenSeznam) {
	 
			String upperIme = meme.getImeZaSearch().toUpperCase();

			if(upperIme.contains(upperFilter)){
				seznamFiltriran.add(meme);
			}
		}
		return seznamFiltriran;
	}
	
	//read a list of popular memes
	private static ArrayList<String> getPopuplarList(Application application) {
		
		// Lines are kept as raw text and parsed by the caller. Read errors are swallowed and the
		// lines read so far are returned, so a missing file gives an empty popular list.
		ArrayList<String> popularList = new ArrayList<String>();
		
		try {
			InputStream is = application.getApplicationContext().getResources().getAssets().open(lokacijaPopularMemesInt);
			BufferedReader br = new BufferedReader(new InputStreamReader(is), 16 * 1024);

			while (true) {
				String wholeline = br.readLine();
				if (wholeline == null) {
					break;
					
				}else{
					popularList.add(wholeline);
				}
			}
			br.close();

		} catch (Exception e) {
			
		}
		return popularList;
	}
	
	public String getImeSlike() {
		return imeSlike;
	}

	/**
	 * Derived and cached when the XML gave no display name: underscores become spaces and the text
	 * from .jpg on is cut, so happy_cat.jpg gives "happy cat"; other extensions stay.
	 */
	public String getImeZaPrikaz() {
		if(imeZaPrikaz==null){
			imeZaPrikaz = imeSlike.replace("_", " ");
			//remove the extension (jpg etc.)
			int koncnica = imeZaPrikaz.indexOf(".jpg");
			if(koncnica!=-1){
				imeZaPrikaz = imeZaPrikaz.substring(0, koncnica);
			}
		}
		return imeZaPrikaz;
	}

	/**
	 * Falls back to the display name when no tags were given, and caches it.
	 */
	public String getImeZaSearch() {
		if(imeZaSearch==null){
			imeZaSearch = getImeZaPrikaz();
		}
		return imeZaSearch; 
	}
	
	public void setImeSlike(String imeSlike) {
		this.imeSlike = imeSlike;
	}
	
	/**
	 * Reports whether the full-list cache is unbuilt; only getMemeSeznam fills it.
	 */
	public static boolean isMemeListEmpty(){
		if(memeList==null){
			return true;
		}else{
			return false;
		}
	}
	
	public void setImeZaSearch(String imeZaSearch) {
		this.imeZaSearch = imeZaSearch;
	}

	public Bitmap getThumbail(Context context) {
		Bitmap thum = FileHelper.getBitmap(context, imeThumbail);
		return thum;
	}

	public ArrayList<MemeCaption> getCaptionList() {
		return captionList;
	}

	public void setCaptionList(ArrayList<MemeCaption> captionList) {
		this.captionList = captionList;
	}

	/**
	 * Compares upper-cased image file names, so letter case is ignored and names differing only in
	 * case compare as equal.
	 */
	public int compareTo(Meme another) {
		int rezultatPrimerjave = this.getImeSlike().toUpperCase().compareTo(another.getImeSlike().toUpperCase());
		return rezultatPrimerjave;
	}
	
	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
	

	public int getFavouriteIndex() {
		return favouriteIndex;
	}
	

	/**
	 * Probes the bundled memes folder by opening the asset; a failed open is printed and gives
	 * false. Also false while a download for this meme runs.
	 */
	public boolean isImageInAssets(Context context) {
		boolean result = false;
		if(isDownloadInProgress){
			return result;
		}
		InputStream is = null;
		
		try {
			String assetsPath = String_memes_assets + imeSlike;
			is = context.getAssets().open(assetsPath);
			is.close();
			result = true;
		}catch(IOException e){
			e.printStackTrace();
			if(is!=null){
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * True only when the file exists in the files-directory memes folder and its header decodes to
	 * positive dimensions; false during a download so a half-written file is never reported as
	 * present.
	 */
	public boolean isImageInInternal(Context context) {
		boolean result = false;

		if(isDownloadInProgress){
			return result;
		}

		try {
			String internalAssetsDir = context.getFilesDir().getAbsolutePath() + "/memes/";
			File fileToCheck = new File(internalAssetsDir, imeSlike);
			if (fileToCheck.exists()) {
				result = isImageNotCorupt(context);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return result;
	}
	

	
	/**
	 * inJustDecodeBounds reads only the header. A failed decode leaves width and height at -1, so
	 * a missing or unreadable file turns the initial true into false.
	 */
	public boolean isImageNotCorupt(Context context) {
		boolean result = true;

		try {
			String internalAssetsDir = context.getFilesDir().getAbsolutePath() + "/memes/";
			File fileToCheck = new File(internalAssetsDir, imeSlike);
			String imagePath = fileToCheck.getAbsolutePath();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int imagewidth = options.outWidth;
			int imageheight = options.outHeight;
	
			if (imagewidth <= 0 || imageheight <= 0) {
				result = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}

		return result;

	}
	
	public void deleteInternalImage(Context context) {
		try{
			String internalAssetsDir = context.getFilesDir().getAbsolutePath() + "/memes/";
			File fileToCheck = new File(internalAssetsDir, imeSlike);
			if (fileToCheck.exists()) {
				fileToCheck.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void setmHandler(Handler mHandler) {
		Log.i(LOG_TAG, "setmHandler");
		this.mHandler = mHandler;
	}


	public interface OnMemeListListener {
		public void onMemeListClicked(String memeName);

	}
	


	/**
	 * Returns at once if a download of this meme is running; otherwise marks it running and starts
	 * the work on a new thread.
	 */
	public void downloadImage2(final Activity activity) {
		if (isDownloadInProgress) {
			return;
		}
		isDownloadInProgress = true;

		final String internalAssetsDir = activity.getFilesDir()
				.getAbsolutePath() + "/memes/";

		Thread downloadThread = new Thread(new Runnable() {

			public void run() {
				
				boolean sucsess = false;
				
				String url1 = "";
				String url2 = "";
				String url3 = "";
				
				String hostingProvider = "";
					
				url1 = Meme.String_memes_bluehost_url + imeSlike;
				url2 = Meme.String_memes_amazon_url + imeSlike;
				url3 = Meme.String_memes_hosting24_url + imeSlike;

				// Six attempts rotate by i % 3: attempts 0 and 3 use url1, 1 and 4 url2, 2 and 5
				// url3, so each mirror is tried twice. A saved file counts as success only if its
				// header then decodes.
				for(int i=0;i<6;i++){
					Log.i(LOG_TAG, "downloadImage attempt: " + i);
					
					int ostanek = i%3;
					String url;
					if(ostanek==0){
						url = url1;
						hostingProvider = "bluehost";
					}else if(ostanek==1){
						url = url2;
						hostingProvider = "amazon";
					}else {
						url = url3;
						hostingProvider = "hosting24";
					}
					sucsess = FileHelper.saveRemoteFile(url, internalAssetsDir, imeSlike, HttpHelper.getUaString());
					Log.i(LOG_TAG, "downloadImage sucsess: " + sucsess);
						
					if (sucsess) {
						sucsess = isImageNotCorupt(activity);
						// The OK event reflects the transfer alone, and is sent even when the
						// decode check just failed.
						AnalitycsHelper.trackEvent(activity, gAnalitcsAdsCategory, "download OK", hostingProvider, null);
					}else{
						AnalitycsHelper.trackEvent(activity, gAnalitcsAdsCategory, "download FAIL", hostingProvider, null);
					}
					
					Log.i(LOG_TAG, "downloadImage test isImageNotCorupt: " + sucsess);
		
					if (sucsess) {
						break;
					}
				}
				
				// After every attempt fails, any partial or undecodable file is removed so later
				// presence checks do not find it.
				if (!sucsess) {
					try{
						File fileToCheck = new File(internalAssetsDir, imeSlike);
						if(fileToCheck.exists()){
							fileToCheck.delete();
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Cleared before the callback so the receiver can check the image or start another
				// download straight away.
				isDownloadInProgress = false;
				
				sendFinished(sucsess);
				
			}

			// Runs on the download thread, not the UI thread, and needs the activity to be a
			// GeneratorActivity.
			private void sendFinished(boolean sucsess) {
				GeneratorActivity generatorActivity = (GeneratorActivity)activity;
				generatorActivity.downloadFinished(sucsess);
			}
		});

		downloadThread.start();

	}
	
	/**
	 * Same test as isMemeListEmpty, reached through an instance.
	 */
	public boolean isMemeDataNull() {
		if(Meme.memeList==null){
			return true;
		}
		return false;
	}
	
}
