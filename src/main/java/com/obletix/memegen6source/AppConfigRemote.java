/*
 * Fetches a remote XML configuration at most once per four-hour window and turns it into stored
 * ad-provider lists, an optional emergency message and a versioned list of hidden meme ids.
 * checkReadTime decides whether a fetch is due and starts a background thread. That thread tries
 * up to three servers in a fixed order, stops at the first one that yields a valid file, and
 * reports each attempt to analytics. readFromServer picks the file for the current app variant,
 * reads it whole and parses it with a pull parser. Only on success does it wipe the previous local
 * data and store the new values, so a failed or unmarked read leaves earlier stored data as it
 * was.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.util.Log;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.HttpHelper;
import com.obletix.help.NastavitveHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppConfigRemote {

	/**
	 * Minimum gap between remote reads in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000.
	 */
	public static final long dataTimeOut = 4 * 60 * 60 * 1000; //4h

	/**
	 * Separator that storeAdData puts between provider names in the stored strings.
	 */
	public static final String String_dash = "-";
	
	private static final String TAG = "AppConfigRemote";
	
	//global analitics constants
	protected final static String gAnalitcsAdsCategory = "AppConfig";
	
	private static final String bluehostServerGplayUrl = "https://www.config-one.example/appconfig/";
	private static final String amazonServerGplayUrl = "https://s3-us-west-2.amazonaws.com/elasticbeanstalk-us-west-2-000000000000/appconfig/";
	private static final String hosting24ServerGplayUrl = "https://www.config-two.example/appconfig/";
	//config file names
	private static final String fileFreeAmazon = "mg6_free_amazon.xml";
	private static final String fileFreeGplay = "mg6_free_gplay.xml";
	private static final String filePaidAmazon = "mg6_paid_amazon.xml";
	private static final String filePaidGplay = "mg6_paid_gplay.xml";
	private static final String fileFbMsg = "mg6_fb_msg.xml";
	
	/**
	 * Text that must appear on some line of the downloaded file; without it the response is not
	 * parsed and the read counts as failed.
	 */
	private static final String fileCheckString = "isZomboFile";
	
	//tags
	private static final String tag_provider = "provider";
	/**
	 * The parser matches these names against element tags, except name, show, version and id,
	 * which it reads as attributes of provider, emergency, hidden and meme.
	 */
	private static final String tag_name = "name";
	private static final String tag_emergency = "emergency";
	private static final String tag_show = "show";
	private static final String tag_title = "title";
	private static final String tag_text = "text";
	private static final String tag_button = "button";
	private static final String tag_linkToOpen = "linkToOpen";
	private static final String tag_version = "version";
	private static final String tag_hidden = "hidden";
	private static final String tag_meme = "meme";
	private static final String tag_id = "id";
	private static final String tag_banner = "banner";
	private static final String tag_interstitial = "interstitial";
	private static final String tag_checkFile = "checkFile";

	/**
	 * Only tag_yes is compared: a show attribute equal to it marks the emergency message for
	 * storage.
	 */
	private static final String tag_yes = "yes";
	private static final String tag_no = "no";
	
	private static final String tag_adSwitch = "adSwitch";
	
	
	
	/**
	 * Starts a background read only when more than dataTimeOut has passed since the stored config
	 * time. The new time is saved before the thread starts, so further calls, including those
	 * after a failed read, start nothing until the window passes again.
	 */
	public static void checkReadTime(final Context context) {
		
		long timeNow = System.currentTimeMillis();
		long timeRead = NastavitveHelper.getConfigTime(context);
		long razlikaReadCheck = timeNow - timeRead;
		
		if (razlikaReadCheck > dataTimeOut) {
			NastavitveHelper.setConfigTime(context, timeNow);
			Thread loadServerInfoThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					AppConfigRemote.readFileFromServerThread(context);
				}
			});
			
			loadServerInfoThread.start();
		}
	}
	
	
	/**
	 * Tries servers 1, 2 and 3 in order, moving on only when the previous read returned false, and
	 * sends one analytics event per attempt labelled with that server; at most one server's data
	 * gets stored.
	 */
	private static void readFileFromServerThread(Context context) {
		//Read from Bluehost
		boolean readOK = readFromServer(context, 1);
		readFromServerAnalitics(context, "bluehost", readOK);
		if(!readOK) {
			//Read from Amazon
			boolean readOK2 = readFromServer(context, 2);
			readFromServerAnalitics(context, "amazon", readOK2);
			if(!readOK2) {
				//Read from Hosting24
				boolean readOK3 = readFromServer(context, 3);
				readFromServerAnalitics(context, "hosting24", readOK3);
			}
		}
	}
	
	/**
	 * Clears stored ad data and the emergency message so a new read fully replaces them; stored
	 * hidden meme ids are not touched here.
	 */
	private static void deleteLocalData(Context context) {
		AdDataV3.deleteLocalData(context);
		EmergencyBroadcast.deleteStoredData(context);
	}
	
	//Server 1 = Bluehost
	//Server 2 = Amazon
    //Server 3 = Hosting24
	private static boolean readFromServer(Context context, int serverType) {
        // Returns true only when the file was downloaded, contained the marker and parsed without
        // exception; any exception during download or parsing makes it false, and then nothing is
        // stored.
        Log.i(TAG, "readFromServer " + serverType);

        boolean returnValue = false;

		// Any serverType other than 2 or 3 falls back to the first server.
		String serverUrl = bluehostServerGplayUrl;
		if(serverType == 2) {
			serverUrl = amazonServerGplayUrl;
		} else if(serverType == 3) {
            serverUrl = hosting24ServerGplayUrl;
        }
		
		// These flags choose one of four files by free/paid and store; for example a free,
		// non-amazon build reads serverUrl + fileFreeGplay. The fb msg flag, checked last,
		// overrides that choice.
		boolean freeVersion = AppVersion.isFreeVersion(context);
		boolean amazonVersion = AppVersion.isAmazonversion(context);
		boolean fbMsgVersion = AppVersion.isFbMsgVersion(context);
		
		String fileNameToread;
		//Choose correct file
		if(freeVersion) {
			if(amazonVersion) {
				fileNameToread = serverUrl + fileFreeAmazon;
			} else {
				fileNameToread = serverUrl + fileFreeGplay;
			}
		} else {
			if(amazonVersion) {
				fileNameToread = serverUrl + filePaidAmazon;
			} else {
				fileNameToread = serverUrl + filePaidGplay;
			}
		}
		
		//override for fb msg version
		if(fbMsgVersion) {
			fileNameToread = serverUrl + fileFbMsg;
		}
		

		//collect all results
		ArrayList<String> bannerProviders = new ArrayList<String>();
		// Results are gathered here and written to storage only after the whole file parses; if no
		// usable hidden version is found, hiddenIdsVersion stays null and hidden ids are not
		// stored.
		ArrayList<String> interstitialProviders = new ArrayList<String>();
		EmergencyData emergencyData = new EmergencyData();
		ArrayList<Integer> hiddenIds = new ArrayList<Integer>();
		Integer hiddenIdsVersion = null;



		InputStream inputStream = null;
		BufferedReader br = null;
		StringReader stringReader = null;

		//read the file and check that it contains the marker string
		try {
			inputStream = HttpHelper.getInputStream2(fileNameToread, HttpHelper.getUaString());
			br = new BufferedReader(new InputStreamReader(inputStream));
			String readingLine = null;
			StringBuilder sb = new StringBuilder();
			
			// Reads the whole response into memory line by line; the marker may sit on any line,
			// and reading continues to the end either way.
			while((readingLine = br.readLine()) != null) {
		        sb.append(readingLine).append('\n');
		        if(readingLine.contains(fileCheckString)) {
		        	returnValue = true;
		        }
		    }

			if(returnValue) {
				
				String xmlString = sb.toString();
				stringReader = new StringReader(xmlString);
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	            parser.setInput(stringReader);
	            // Confirms the parser is at the document start; otherwise it throws and the read
	            // fails.
	            parser.require(XmlPullParser.START_DOCUMENT, null, null);
	            
	            int eventType = 0;
	            
	            // Section flags: 0 before the section opens, 1 inside it, 2 after it closes. Child
	            // tags such as provider, title or meme count only while their section flag is 1.
	            int bannerStatus = 0;
	            int interstitialStatus = 0;
	            int emergencyStatus = 0;
	            int hiddenIdsStatus = 0;
	            
	            eventType = parser.getEventType();
	            
	            while(eventType != XmlPullParser.END_DOCUMENT) {
	            	// getName is read for every event but only used for START_TAG and END_TAG,
	            	// where it is not null.
	            	String tagName = parser.getName();
	            	
	            	switch(eventType) {
					case XmlPullParser.START_TAG:
						
						if(tagName.equals(tag_banner)) {
							bannerStatus = 1;
						} else if(tagName.equals(tag_interstitial)) {
							interstitialStatus = 1;
						} else if(tagName.equals(tag_provider)) {
							// A provider is added to every list whose section is open, so when
							// both banner and interstitial are closed it is dropped.
							String providerTemp = parser.getAttributeValue(null, tag_name);
							//add to appropriate arraylist
							if(bannerStatus == 1) {
								bannerProviders.add(providerTemp);
							}
							if(interstitialStatus == 1) {
								interstitialProviders.add(providerTemp);
							}
						} else if(tagName.equals(tag_emergency)) {
							
							emergencyStatus = 1;
							
							// The show attribute must be present: if it is absent, showMsg is
							// null, the equals call throws and the outer catch makes the whole
							// read fail.
							String showMsg = parser.getAttributeValue(null, tag_show);
							if(showMsg.equals(tag_yes)) {
								emergencyData.saveEmergency = true;
							}
							
						} else if(tagName.equals(tag_title)) {
							if(emergencyStatus == 1) {
								// nextText returns the element's text and leaves the parser on its
								// end tag, which the following parser.next call moves past.
								emergencyData.title = parser.nextText();
							}
						} else if(tagName.equals(tag_text)) {
							if(emergencyStatus == 1) {
								emergencyData.text = parser.nextText();
							}
						} else if(tagName.equals(tag_button)) {
							if(emergencyStatus == 1) {
								emergencyData.buttonText = parser.nextText();
							}
						} else if(tagName.equals(tag_linkToOpen)) {
							if(emergencyStatus == 1) {
								emergencyData.linkUrl = parser.nextText();
							}
						} else if(tagName.equals(tag_hidden)) {
							hiddenIdsStatus = 1;
							String versionString = parser.getAttributeValue(null, tag_version);
							// An unparsable version only logs and leaves hiddenIdsVersion
							// unchanged; while it stays null the ids are not stored.
							try{
								hiddenIdsVersion = Integer.parseInt(versionString);
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						} else if(tagName.equals(tag_meme)) {
							if(hiddenIdsStatus == 1) {
								String hiddenIdNumString = parser.getAttributeValue(null, tag_id);
								// Each meme id that fails to parse is skipped on its own; the rest
								// of the list is kept.
								try{
									Integer hiddenIdNumInt = Integer.parseInt(hiddenIdNumString);
									hiddenIds.add(hiddenIdNumInt);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						
						break;
					case XmlPullParser.END_TAG:
						if(tagName.equals(tag_banner)) {
							bannerStatus = 2;
						} else if(tagName.equals(tag_interstitial)) {
							interstitialStatus = 2;
						} else if(tagName.equals(tag_emergency)) {
							emergencyStatus = 2;
						} else if(tagName.equals(tag_hidden)) {
							hiddenIdsStatus = 2;
						}
						break;
					}
	            	
	            	eventType = parser.next();
	            }
			}
		} catch (Exception ex) {
			// Network, stream and parser errors all end here; returnValue is forced false so no
			// partial results are stored.
			ex.printStackTrace();
			returnValue = false;
		} finally {
			// Each close runs only if its object was created; an exception from one close skips
			// the closes after it.
			try {
				if(br != null) {
					br.close();
				}
				if(inputStream != null) {
					inputStream.close();
				}
				if(stringReader != null) {
					stringReader.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		//Store data
		if(returnValue) {
			//Reset old data
			deleteLocalData(context);
			// Old data is deleted first, so an empty banner section stores an empty provider
			// string, and an emergency without show yes removes any earlier message.
			storeAdData(context, bannerProviders, interstitialProviders);
			if(emergencyData.saveEmergency) {
				EmergencyBroadcast.storeMessageToChache(context, emergencyData);
			}
			
			// Hidden ids are handed over only when a hidden tag with a parsable version was seen,
			// even if the id list is empty.
			if(hiddenIdsVersion != null) {
				MemeCensorship.prepareToStore(context, hiddenIds, hiddenIdsVersion);
			}
		}
		
		return returnValue;
	}
	

	/**
	 * Joins each list with String_dash and no trailing separator, storing banners and
	 * interstitials under separate settings; for example [a, b, c] becomes a-b-c and an empty list
	 * becomes an empty string.
	 */
	private static void storeAdData(Context context, ArrayList<String> bannerProviders, ArrayList<String> interstitialProviders) {
		
		//Store Banner data
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bannerProviders.size(); i++) {
			String tempProvider = bannerProviders.get(i);
			sb.append(tempProvider);
			if (i + 1 < bannerProviders.size()) {
				sb.append(String_dash);
			}
		}
		
		String bannerToStore = sb.toString();
		NastavitveHelper.setAdsV3(context, bannerToStore);
		
		//Store Interstitial data
		StringBuilder sb2 = new StringBuilder();
		for(int i = 0; i < interstitialProviders.size(); i++) {
			String tempProvider = interstitialProviders.get(i);
			sb2.append(tempProvider);
			if(i + 1 < interstitialProviders.size()) {
				sb2.append(String_dash);
			}
		}
		
		String interstitialToStore = sb2.toString();
		NastavitveHelper.setFSAdsV3(context, interstitialToStore);
		
	}

	/**
	 * Reports one read attempt: the action is Server read OK or Server read FAIL, and the label is
	 * the server name passed in.
	 */
	private static void readFromServerAnalitics(Context context, String serverProvider, boolean readOk) {
		String action = "Server read FAIL";
		if(readOk) {
			action = "Server read OK";
		}
		AnalitycsHelper.trackEvent(context, gAnalitcsAdsCategory, action, serverProvider, null);
	}
	
}
