/*
 * Thin wrapper over the Flurry analytics agent. Session start, session end and event logging each
 * swallow their own exceptions, so analytics failures never reach callers. getFlurryID picks one
 * of five API keys by app flavor and store, and event parameters are sent under a single fixed map
 * key.
 */
package com.obletix.help;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obletix.memegen6source.AppVersion;

import java.util.HashMap;

public class FlurryHelper {

	/**
	 * API keys chosen by getFlurryID; they are public and not final, so other code can reassign
	 * them.
	 */
	public static String idMemeGenFacebook = "FLURRY_API_KEY_FACEBOOK";

	public static String idMemeGen6_freeGplay = "FLURRY_API_KEY_FREE_GPLAY";
	public static String idMemeGen6_fullGplay = "FLURRY_API_KEY_FULL_GPLAY";
	
	public static String idMemeGen6_freeAmazon = "FLURRY_API_KEY_FREE_AMAZON";
	public static String idMemeGen6_fullAmazon = "FLURRY_API_KEY_FULL_AMAZON";
	
	public static String string_memeId = "memeId2";
	public static String string_memeIdParameter = "memeIdParameter";
	public static String string_amazonLink = "amazonLink";
	public static String string_gPlayPaid = "aaa_gPlay";
	/**
	 * The one map key under which logEvent2 sends its parameter.
	 */
	public static String string_parameterMG = "parameterMG";
	
	public static void onStartSession(Context c) {
		try {
			FlurryAgent.onStartSession(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	public static void onEndSession(Context c) {
		try {
			FlurryAgent.onEndSession(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	public static void logEventMemeId(Integer memeId) {
	}


	public static void logEvent2(String eventName, String eventParameter) {
		try {
			// With a parameter, a one-entry map is sent, so logEvent2("share", "42") logs "share"
			// with parameterMG=42; with null, a plain event is logged.
			if (eventParameter != null) {
				HashMap<String, String> map = new HashMap<String, String>(1);
				map.put(string_parameterMG, eventParameter);
				FlurryAgent.logEvent(eventName, map);
			}
			else {
				FlurryAgent.logEvent(eventName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static String getFlurryID(Context context) {
		
		// This default is always replaced by one of the branches below.
		String flurryApiKey = idMemeGen6_freeGplay;
		
		boolean isFreeVersion = AppVersion.isFreeVersion(context);
		boolean isAmazonversion = AppVersion.isAmazonversion(context);
		boolean isFbMsgVersion = AppVersion.isFbMsgVersion(context);

		
		// The messenger flavor wins over the free/paid and store flags; otherwise a free Amazon
		// build gets freeAmazon and a paid non-Amazon build gets fullGplay.
		if (isFbMsgVersion) {
			flurryApiKey = idMemeGenFacebook;
		}
		else if (isFreeVersion) {
			if (isAmazonversion) {
				flurryApiKey = idMemeGen6_freeAmazon;
			}
			else {
				flurryApiKey = idMemeGen6_freeGplay;
			}
		}
		else {
			if (isAmazonversion) {
				flurryApiKey = idMemeGen6_fullAmazon;
			}
			else {
				flurryApiKey = idMemeGen6_fullGplay;
			}
		}
		
		
		return flurryApiKey;
	}

}
