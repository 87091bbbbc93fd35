/*
 * Wraps the app's default SharedPreferences in static getter and setter pairs, mostly one pair per
 * stored key. Every method first calls vrniNastavitve to look up the preference store from the
 * given Context. It then either reads a value with a fixed default, or writes one through an
 * Editor and commit and returns commit's success flag. The class holds no state of its own; all
 * shared state lives in the preference file, so a value committed by one setter is seen by any
 * later getter on the same key. A few getters add logic on top of the raw read: two force false
 * when AppVersion.isFbMsgVersion reports true, and three store numbers as strings and parse them
 * on read.
 */
package com.obletix.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.obletix.memegen6source.AppVersion;
import com.obletix.memegen6source.R;

public class NastavitveHelper {

	/**
	 * Each constant's value, not its Java name, is the literal key in the preference file.
	 * Changing a value orphans data already saved under the old string, so existing installs would
	 * fall back to the getter's default.
	 */
	public static final String fullScreenMode = "fullScreenMode";
	public static final String freshInstall = "freshInstall";
	public static final String saveSharedCheck = "saveSharedCheck";
	public static final String legacyShare02 = "legacyShare02";
	public static final String providerShare = "providerShare";
	public static final String askOnExit = "askOnExit";
	public static final String showRandomCheck = "showRandomCheck";
	public static final String memeDefaultCategory = "memeDefaultCategory";
	public static final String memeLanguage = "memeLanguage";
	/**
	 * The stored key for showGridCheckAll is "showGridCheck", while its siblings use shortened
	 * suffixes. Code that reads a grid flag by literal string must use these exact texts, and
	 * getShowGridCheckByValue expects one of these constants.
	 */
	public static final String showGridCheckAll = "showGridCheck";
	public static final String showGridCheckNew = "showGridCheckNew";
	public static final String showGridCheckPopular = "showGridCheckPop";
	public static final String showGridCheckFavorite = "showGridCheckFav";
	public static final String showGridCheckRandom = "showGridCheckRan";
	
	private static final String thirdRowCaptionCheck = "thirdRowCaptionCheck";
	
	public static final String quickScrollSetting = "quickScrollSetting";
	public static final String lastStickerCat = "lastStickerCat";
	public static final String searchHistory = "searchHistory";
	public static final String customImportStat = "customImportStat";
	public static final String memeFisnishUzip = "memeFisnishUzip";
	public static final String memeDownloadId = "memeDownloadId";
	
	
	/**
	 * Private keys are reached only by accessors in this class, and each accessor here uses one
	 * fixed value type per key.
	 */
	private static final String adTime = "adTime";
	private static final String adTimeV2 = "adTimeV2";
	private static final String favTime = "favTime";
	private static final String censorTime = "censorTime";
	private static final String configTime = "configTime";
	private static final String socialPopUpReset = "socialPopUpReset";
	private static final String emerTimeCheck = "emerTimeCheck";
	private static final String emerTimeShow = "emerTimeShow";
	private static final String quickScrollBoolean = "quickScrollBoolean";
	public static final String renderHq = "renderHq";
	private static final String addCaptionCount = "addCaptionCount";
	private static final String addStickerCount = "addStickerCount";
	private static final String addContentToastReset = "addContentToastReset";
	private static final String censorVersionLoaded = "censorVersionLoaded";
	private static final String censorVersionUsed = "censorVersionUsed";
	private static final String askOnGenClose = "askOnGenClose";
	private static final String lastVersion = "lastVersion";
	
	private static final String adProvider = "adProvider";
	private static final String adProviderV2 = "adProviderV2";
	private static final String adProviderV3 = "adProviderV3";
	
	private static final String FSadProvider= "FSadProvider";
	private static final String FSadProviderV2 = "FSadProviderV2";
	private static final String FSadProviderV3 = "FSadProviderV3";
	
	public static final String FSAds = "FSAds";
	private static final String FSAdsTimerManualReset = "FSAdsTimerManualReset";
	/**
	 * The one-shot flag lives under this constant's literal value. getNewVersion reads it with
	 * default true and setNewVersion only ever writes false. Changing the literal would make
	 * getNewVersion return true again on installs that had already cleared the flag.
	 */
	public static final String newVersion = "n4016";
	private static final String stZagonov = "stZagonov";
	private static final String stGeneratorZagonov = "stGenZagonov";
	private static String ShareSaveCounter = "ShareSaveCounter";

	private static String instagramAlert = "instagramAlert";
	private static final String fbAlert = "fbAlert";
	private static final String twitterAlert = "twitterAlert";
	private static String amazonAlert = "amazonAlert";
	private static String sizeAlert = "sizeAlert";
	private static final String paidAlert = "paidAlert";
	private static final String moreAppsAlert = "moreAppsAlert";
	private static String leadbolt_addwall = "leadbolt_addwall";
	private static String a23adsToAdmob = "a23adsToAdmob";
	private static String fsAdsReset = "fsAdsReset";
	private static String fsAdsResetTime = "fsAdsResetTime";
	private static String amazonSwitchMMedia = "amazonSwitchMMedia";
	private static String adProviderSwitch = "adProviderSwitch";
	private static String adProviderSwitchFS = "adProviderSwitchFS";
	
	private static String paidPopUpReset = "paidPopUpReset";
	private static String moreAppsPopUpReset = "moreAppsPopUpReset";

	
	private static String mobcli_fs = "mobcli_fs";
	private static String mobfo_fs = "mobfo_fs";

	
	private static final String useTime = "useTime";
	
	public static final String euCheck = "euCheck";

	
	/**
	 * Every accessor below goes through here, so all keys share one file. Nothing is cached in
	 * this class: each call asks PreferenceManager again, and the Context serves only to locate
	 * the store.
	 */
	public static SharedPreferences vrniNastavitve(Context aktivnost) {
		SharedPreferences nastavitve = PreferenceManager.getDefaultSharedPreferences(aktivnost);
		return nastavitve;
	}
	
	/**
	 * No matching unregister method exists in this class, so a caller that wants to stop listening
	 * must call unregisterOnSharedPreferenceChangeListener on vrniNastavitve itself. The store
	 * keeps listeners only weakly, so the caller must hold a strong reference to the listener or
	 * callbacks may stop.
	 */
	public static void  nastavitveNastavitveListener(Context aktivnost,OnSharedPreferenceChangeListener poslusalec) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		nastavitve.registerOnSharedPreferenceChangeListener(poslusalec);
	}
	
	/**
	 * Stores the absolute count, not an increment. To bump it, a caller reads getStZagonov, adds
	 * one and passes the sum; for example, reading 4 leads to setStZagonov(5, ctx). commit writes
	 * synchronously and returns false if the disk write failed.
	 */
	public static boolean setStZagonov(int stevilo, Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(stZagonov, stevilo);
		return editor.commit();
	}
	
	/**
	 * Returns 0 before any value is stored, so a first read-add-write from a caller stores 1.
	 */
	public static int getStZagonov(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(stZagonov, 0);
		return stevilo;
	}

	public static boolean getNewVersion(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		// The class name qualifier is required. A local variable's scope includes its own
		// initializer, so an unqualified newVersion would refer to this boolean local rather than
		// the static String key and would not compile.
		boolean newVersion = nastavitve.getBoolean(NastavitveHelper.newVersion, true);
		
		return newVersion;
	}
	
	/**
	 * Takes no value because the flag only moves one way. After a successful commit, every later
	 * getNewVersion call returns false.
	 */
	public static boolean setNewVersion(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putBoolean(NastavitveHelper.newVersion, false);
		return editor.commit();
	}
	
	/**
	 * The integer provider choice lives under adProvider, separate from the string keys read by
	 * getAdsV2 and getAdsV3, so writing one form never updates the others. Returns 0 when unset.
	 */
	public static int getAds(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		int ads = nastavitve.getInt(adProvider, 0);
		return ads;
	}
	
	public static boolean setAds(Context aktiv, int nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(adProvider, nov);
		return editor.commit();
	}
	
	
	/**
	 * Same int-valued pattern as getAds but under FSadProvider, so reads and writes of the two
	 * never interact.
	 */
	public static int getFSAdsProvider(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		int ads = nastavitve.getInt(FSadProvider, 0);
		return ads;
	}
	
	public static boolean setFSAdsProvider(Context aktiv, int nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(FSadProvider, nov);
		return editor.commit();
	}
	
	
	/**
	 * Defaults to the literal "admob" when nothing is stored, unlike the integer getAds, which
	 * defaults to 0. Otherwise it returns whatever string setAdsV2 last committed.
	 */
	public static String getAdsV2(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		String ads = nastavitve.getString(adProviderV2, "admob");
		return ads;
	}
	
	public static boolean setAdsV2(Context aktiv, String nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putString(adProviderV2, nov);
		return editor.commit();
	}
	
	/**
	 * Reads the separate FSadProviderV2 key. Its unset default differs from getAdsV2's "admob", so
	 * the two values cannot be assumed to agree before both are written.
	 */
	public static String getFSAdsV2(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		String ads = nastavitve.getString(FSadProviderV2, "");
		return ads;
	}
	
	public static boolean setFSAdsV2(Context aktiv, String nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putString(FSadProviderV2, nov);
		return editor.commit();
	}
	
	
	/**
	 * Returns 0 until set, which is below any positive value a caller stores. An elapsed-time
	 * check against an unset key therefore sees the largest possible gap.
	 */
	public static long getAdsTime(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(adTime, 0);
		return ads;
	}
	
	public static boolean setAdsTime(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(adTime, nov);
		return editor.commit();
	}
	
	
	/**
	 * Uses a key separate from adTime, so setAdsTimeV2 does not change getAdsTime and vice versa.
	 */
	public static long getAdsTimeV2(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(adTimeV2, 0);
		return ads;
	}
	
	public static boolean setAdsTimeV2(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(adTimeV2, nov);
		return editor.commit();
	}
	
	
	public static long getFavTime(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(favTime, 0);
		return ads;
	}
	
	public static boolean setFavTime(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(favTime, nov);
		return editor.commit();
	}
	
	/**
	 * The setter appears before its getter here; both use useTime, and getUseTime returns 0 when
	 * nothing is stored.
	 */
	public static boolean setUseTime(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(useTime, nov);
		return editor.commit();
	}
	
	public static long getUseTime(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(useTime, 0);
		return ads;
	}
	
	
	/**
	 * fsAdsResetTime is a long key, distinct from the int key fsAdsReset used by getFSAdsReset and
	 * setFSAdsReset. Each must be read through its own accessor, because SharedPreferences throws
	 * ClassCastException when a key is read as a different type than it was written.
	 */
	public static boolean setFsAdsResetTime(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(fsAdsResetTime, nov);
		return editor.commit();
	}
	
	public static long getFsAdsResetTime(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(fsAdsResetTime, 0);
		return ads;
	}
	
	
	/**
	 * Defaults to true, so the flag reads as on in a new store until setFSAdsStatus(ctx, false)
	 * commits. FSAds is public, so a change listener can compare a changed key against it.
	 */
	public static boolean getFSAdsStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean ads = nastavitve.getBoolean(FSAds, true);
		return ads;
	}
	
	
	public static boolean setFSAdsStatus(Context aktiv, boolean nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(FSAds, nov);
		return editor.commit();
	}
	
	/**
	 * Defaults to false, the opposite of getFSAdsStatus, so the two flags start in different
	 * states on a new store.
	 */
	public static boolean getFSAdsTimerManualReset(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean ads = nastavitve.getBoolean(FSAdsTimerManualReset, false);
		return ads;
	}
	
	public static boolean setFSAdsTimerManualReset(Context aktiv, boolean nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(FSAdsTimerManualReset, nov);
		return editor.commit();
	}
	
	/**
	 * Same absolute-value rule as setStZagonov, applied to ShareSaveCounter. The parameter order
	 * is count first and Context second, unlike most setters here that take Context first.
	 */
	public static boolean setShareSaveCounter(int stevilo, Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(ShareSaveCounter, stevilo);
		return editor.commit();
	}
	
	public static int getShareSaveCounter(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(ShareSaveCounter, 0);
		return stevilo;
	}
	
	/**
	 * Keeps its count under stGenZagonov, separate from stZagonov. getStGeneratorZagonov returns 0
	 * until the first write.
	 */
	public static boolean setStGeneratorZagonov(int stevilo, Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(stGeneratorZagonov, stevilo);
		return editor.commit();
	}
	
	public static int getStGeneratorZagonov(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(stGeneratorZagonov, 0);
		return stevilo;
	}
	
	/**
	 * The alert flags from here through getSizeAlertStatus all default to true, so each reads as
	 * set in a new store until its setter commits false. Every flag has its own key, so clearing
	 * one leaves the others unchanged.
	 */
	public static boolean getFbAlertStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(fbAlert, true);
		return fbAlt;
	}
	
	/**
	 * Parameter order is status then Context, the reverse of setters such as setAds that take
	 * Context first.
	 */
	public static boolean setFbAlertStatus(boolean status, Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(fbAlert, status);
		return editor.commit();
	}
	
	
	public static boolean getTwitterAlertStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(twitterAlert, true);
		return fbAlt;
	}
	
	public static boolean setTwitterAlertStatus(boolean status, Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(twitterAlert, status);
		return editor.commit();
	}
	
	
	public static boolean getInstagramAlertStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(instagramAlert, true);
		return fbAlt;
	}
	
	public static boolean setInstagramAlertStatus(boolean status, Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(instagramAlert, status);
		return editor.commit();
	}
	
	public static boolean getPaidAlertStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(paidAlert, true);
		return fbAlt;
	}
	
	public static boolean setPaidAlertStatus(boolean status, Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(paidAlert, status);
		return editor.commit();
	}
	
	public static boolean getMoreAppsStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(moreAppsAlert, true);
		return fbAlt;
	}
	
	public static boolean setMoreAppsStatus(boolean status, Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(moreAppsAlert, status);
		return editor.commit();
	}
	
	
	public static boolean getAmazonAlertStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(amazonAlert, true);
		return fbAlt;
	}
	
	public static boolean setAmazonAlertStatus(boolean status, Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(amazonAlert, status);
		return editor.commit();
	}
	
	public static boolean getSizeAlertStatus(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(sizeAlert, true);
		return fbAlt;
	}
	
	/**
	 * Writes false only. No method in this class stores true under sizeAlert, so once this
	 * commits, getSizeAlertStatus keeps returning false until the key is removed from the store.
	 */
	public static boolean setSizeAlertStatuOffs(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(sizeAlert, false);
		return editor.commit();
	}
	
	
	/**
	 * Defaults to false, unlike the alert flags above; set23adsToAdmob stores whatever boolean it
	 * is given.
	 */
	public static boolean get23adsToAdmob(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		boolean fbAlt = nastavitve.getBoolean(a23adsToAdmob, false);
		return fbAlt;
	}
	
	public static boolean set23adsToAdmob(Context aktiv, boolean stanje) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putBoolean(a23adsToAdmob, stanje);
		return editor.commit();
		
	}
	
	
	/**
	 * Int under fsAdsReset, returning 0 when unset. The long key fsAdsResetTime, despite the
	 * similar name, is handled by its own accessors.
	 */
	public static int getFSAdsReset(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(fsAdsReset, 0);
		return stevilo;
	}
	
	public static boolean setFSAdsReset(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(fsAdsReset, newValue);
		return editor.commit();
	}
	
	/**
	 * The social, paid and more-apps pop-up resets each have their own int key, defaulting to 0.
	 * The stored number is whatever the caller last passed, with no range check here.
	 */
	public static int getSocialPopUpReset(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(socialPopUpReset, 0);
		return stevilo;
	}
	
	public static boolean setSocialPopUpReset(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(socialPopUpReset, newValue);
		return editor.commit();
	}
	
	
	public static int getPaidPopUpReset(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(paidPopUpReset, 0);
		return stevilo;
	}
	
	public static boolean setPaidPopUpReset(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(paidPopUpReset, newValue);
		return editor.commit();
	}
	
	
	public static int getMoreAppsPopUpReset(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(moreAppsPopUpReset, 0);
		return stevilo;
	}
	
	public static boolean setMoreAppsPopUpReset(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(moreAppsPopUpReset, newValue);
		return editor.commit();
	}
	
	

	/**
	 * Pairs with setAdsSwitch on adProviderSwitch, so callers must use these exact method names.
	 * Returns 0 when unset.
	 */
	public static int getAdsSwithc(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		int ads = nastavitve.getInt(adProviderSwitch, 0);
		return ads;
	}
	
	public static boolean setAdsSwitch(Context aktiv, int nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(adProviderSwitch, nov);
		return editor.commit();
	}
	
	
	/**
	 * The FS variant reads adProviderSwitchFS, so changing one switch value does not affect the
	 * other.
	 */
	public static int getAdsSwithcFS(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		int ads = nastavitve.getInt(adProviderSwitchFS, 0);
		return ads;
	}
	
	public static boolean setAdsSwitchFS(Context aktiv, int nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(adProviderSwitchFS, nov);
		return editor.commit();
	}

	/**
	 * Reads the stored flag with default true, then overrides it: when
	 * AppVersion.isFbMsgVersion(context) returns true, the result is false whatever is stored. For
	 * example, stored true with isFbMsgVersion true gives false, while stored true with
	 * isFbMsgVersion false gives true. The override is applied on every read and never written
	 * back, so the stored value survives.
	 */
	public static boolean getShowRandomCheck(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean stanje = nastavitve.getBoolean(NastavitveHelper.showRandomCheck,true);
		boolean isMessengerVersion = AppVersion.isFbMsgVersion(context);
		if(isMessengerVersion) {
			stanje=false;
		}
		
		return stanje;
	}
	
	/**
	 * Writes the raw value. The override in getShowRandomCheck still applies on read, so storing
	 * true has no visible effect while isFbMsgVersion returns true.
	 */
	public static boolean setShowRandomCheck(Context context, boolean booleanValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putBoolean(NastavitveHelper.showRandomCheck, booleanValue);
		return editor.commit();
	}
	
	/**
	 * Stored as a String and parsed, with "2" as the default, so an unset store returns 2.
	 * Integer.parseInt throws NumberFormatException if the stored text is not a decimal integer,
	 * and getString throws ClassCastException if the key was written as an int.
	 */
	public static int getDefaultCategory(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		String catStr = nastavitve.getString(NastavitveHelper.memeDefaultCategory,"2");
		int cat = Integer.parseInt(catStr);
		return cat;
	}
	
	/**
	 * Does not store intValue itself. It uses intValue as an index into the listCategoriesInt
	 * string array resource and stores that element. intValue must lie between 0 and the array
	 * length minus one, or the lookup throws ArrayIndexOutOfBoundsException before anything is
	 * written. getDefaultCategory returns intValue only when the element at that index is the
	 * decimal text of the index; if element 3 were "5", setDefaultCategory(ctx, 3) would make the
	 * getter return 5.
	 */
	public static boolean setDefaultCategory(Context context, int intValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		
		String[] categoriesArray = context.getResources().getStringArray(R.array.listCategoriesInt);
		String stringValue=categoriesArray[intValue];
		
		editor.putString(NastavitveHelper.memeDefaultCategory, stringValue);
		return editor.commit();
	}
	
	/**
	 * Parses the stored string, with default "0". setCustomLanguage stores its argument unchanged,
	 * so storing text that is not a decimal integer makes this getter throw NumberFormatException
	 * on the next read.
	 */
	public static int getCustomLanguage(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		String valueStr = nastavitve.getString(NastavitveHelper.memeLanguage,"0");
		int value = Integer.parseInt(valueStr);
		return value;
	}
	
	public static boolean setCustomLanguage(Context context, String newValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putString(NastavitveHelper.memeLanguage, newValue);
		return editor.commit();
	}
	
	
	/**
	 * Reads any boolean key the caller names, defaulting to false. Passing one of the
	 * showGridCheck constants gives the same result as the matching dedicated getter below. A key
	 * holding a non-boolean value makes getBoolean throw ClassCastException.
	 */
	public static boolean getShowGridCheckByValue(Context context, String settingsValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(settingsValue,false);
		return value;
	}
	
	public static boolean getShowGridCheckAll(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.showGridCheckAll,false);
		return value;
	}
	
	public static boolean getShowGridCheckNew(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.showGridCheckNew,false);
		return value;
	}
	
	public static boolean getShowGridCheckPopular(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.showGridCheckPopular,false);
		return value;
	}
	
	public static boolean getShowGridCheckFavorite(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.showGridCheckFavorite,false);
		return value;
	}
	
	public static boolean getShowGridCheckRandom(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.showGridCheckRandom,false);
		return value;
	}
	
	
	public static boolean getThirdRowCaptionCheck(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.thirdRowCaptionCheck,false);
		return false;
	}
	
	/**
	 * A number stored as a String, with default "0". setQuickScrollSetting writes the decimal
	 * text, so the pair round-trips: 3 is stored as "3" and read back as 3. The boolean
	 * quickScrollBoolean is a separate key with its own accessors.
	 */
	public static int getQuickScrollSetting(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		String valueStr = nastavitve.getString(NastavitveHelper.quickScrollSetting,"0");
		int value = Integer.parseInt(valueStr);
		return value;
	}
	
	public static boolean setQuickScrollSetting(Context context, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		
		// String concatenation turns the int into its decimal text, including a sign for negatives
		// such as -1 becoming "-1", which Integer.parseInt reads back unchanged.
		String stringVaule = ""+newValue;
		editor.putString(NastavitveHelper.quickScrollSetting, stringVaule);
		return editor.commit();
	}
	
	
	/**
	 * emerTimeCheck and emerTimeShow are independent long keys, and both return 0 when unset.
	 */
	public static long getEmerTimeCheck(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		long time = nastavitve.getLong(NastavitveHelper.emerTimeCheck,0);
		return time;
	}
	
	public static boolean setEmerTimeCheck(Context context, long timeValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putLong(NastavitveHelper.emerTimeCheck, timeValue);
		return editor.commit();
	}
	
	
	public static long getEmerTimeShow(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		long time = nastavitve.getLong(NastavitveHelper.emerTimeShow,0);
		return time;
	}
	
	public static boolean setEmerTimeShow(Context context, long timeValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putLong(NastavitveHelper.emerTimeShow, timeValue);
		return editor.commit();
	}
	
	
	/**
	 * This class only reads saveSharedCheck and returns false until a boolean is stored under that
	 * public key.
	 */
	public static boolean getSaveSharedMemes(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean saveSharedMemes = nastavitve.getBoolean(NastavitveHelper.saveSharedCheck,false);
		return saveSharedMemes;
	}
	
	
	public static long getMemeDownloadId(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		// Uses -1 rather than 0 as the unset default. A caller can then tell "no id stored" apart
		// from any non-negative id passed to setMemeDownloadId.
		long id = nastavitve.getLong(NastavitveHelper.memeDownloadId,-1);
		return id;
	}
	
	public static boolean setMemeDownloadId(Context context, long downloadId) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putLong(NastavitveHelper.memeDownloadId, downloadId);
		return editor.commit();
	}
	
	/**
	 * Returns false until setMemeFisnishUzip commits true; the key must be used exactly as spelled
	 * in the constant.
	 */
	public static boolean getMemeFisnishUzip(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean fin = nastavitve.getBoolean(NastavitveHelper.memeFisnishUzip,false);
		return fin;
	}
	
	public static boolean setMemeFisnishUzip(Context context, boolean didFinish) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putBoolean(NastavitveHelper.memeFisnishUzip, didFinish);
		return editor.commit();
	}
	
	
	/**
	 * Read-only in this class; defaults to true, so the flag reads as on until false is stored
	 * under fullScreenMode.
	 */
	public static boolean getFullScreenMode(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean sf = nastavitve.getBoolean(NastavitveHelper.fullScreenMode,true);
		return sf;
	}
	
	/**
	 * Follows the same override shape as getShowRandomCheck: default true, forced to false
	 * whenever AppVersion.isFbMsgVersion(context) is true, with the forced value never persisted.
	 * setFreshInstall(ctx, true) therefore still reads back false in that case.
	 */
	public static boolean getFreshInstall(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean value = nastavitve.getBoolean(NastavitveHelper.freshInstall, true);
		boolean isMessengerVersion = AppVersion.isFbMsgVersion(context);
		if(isMessengerVersion) {
			value=false;
		}
		return value;
	}
	
	public static boolean setFreshInstall(Context context, boolean booleanValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putBoolean(NastavitveHelper.freshInstall, booleanValue);
		return editor.commit();
	}
	
	
	/**
	 * Int under the public euCheck key, default 0; the meaning of each number is left to callers.
	 */
	public static int getEuCheck(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(euCheck, 0);
		return stevilo;
	}
	
	public static boolean setEuCheck(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(euCheck, newValue);
		return editor.commit();
	}
	
	
	/**
	 * legacyShare02 and providerShare are only read here, both with default false; no setter in
	 * this class writes either key.
	 */
	public static boolean getLegacyShare02(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean legacyShare = nastavitve.getBoolean(NastavitveHelper.legacyShare02,false);
		return legacyShare;
	}
	
	
	public static boolean getProviderShare(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean providerShare02 = nastavitve.getBoolean(NastavitveHelper.providerShare,false);
		return providerShare02;
	}
	
	/**
	 * Returns 0 when nothing is stored under lastStickerCat; setLastStickerCat overwrites it with
	 * the given int.
	 */
	public static int getLastStickerCat(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int cat = nastavitve.getInt(lastStickerCat, 0);
		return cat;
	}
	
	public static boolean setLastStickerCat(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(lastStickerCat, newValue);
		return editor.commit();
	}
	
	
	/**
	 * Defaults to true, unlike getAskOnGeneratorClose, which defaults to false, so the two prompts
	 * start in opposite states.
	 */
	public static boolean getAskOnExit(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean ask = nastavitve.getBoolean(NastavitveHelper.askOnExit,true);
		return ask;
	}
	
	public static boolean setAskOnExit(Context context, boolean booleanValue) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		Editor editor = nastavitve.edit();
		editor.putBoolean(NastavitveHelper.askOnExit, booleanValue);
		return editor.commit();
	}
	
	
	/**
	 * Int under customImportStat, default 0. The getter and setter name their Context parameter
	 * differently but use the same key.
	 */
	public static int getCustomImportStatuts(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		int stanje = nastavitve.getInt(NastavitveHelper.customImportStat,0);
		return stanje;
	}
	
	public static boolean setCustomImportStatuts(Context aktiv, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(customImportStat, newValue);
		return editor.commit();
	}
	

	/**
	 * Read-only in this class, defaulting to true when searchHistory is unset.
	 */
	public static boolean getSearchHistory(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean searchHistory = nastavitve.getBoolean(NastavitveHelper.searchHistory,true);
		return searchHistory;
	}
	
	
	/**
	 * Takes the count first and Context second, like setStZagonov, and stores the absolute value
	 * rather than adding to it.
	 */
	public static boolean setAddCaptionCount(int stevilo, Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(addCaptionCount, stevilo);
		return editor.commit();
	}
	
	public static int getAddCaptionCount(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(addCaptionCount, 0);
		return stevilo;
	}
	
	public static boolean setAddStickerCount(int stevilo, Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(addStickerCount, stevilo);
		return editor.commit();
	}
	
	public static int getAddStickerCount(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(addStickerCount, 0);
		return stevilo;
	}
	

	/**
	 * Long under censorTime, returning 0 until setCensorTime commits a value.
	 */
	public static long getCensorTime(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(censorTime, 0);
		return ads;
	}
	
	public static boolean setCensorTime(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(censorTime, nov);
		return editor.commit();
	}
	
	
	/**
	 * Defaults to 1, not 0, as does getCensorVersionLoaded. With both keys unset, the two getters
	 * return equal values, and the used and loaded numbers change only through their own setters.
	 */
	public static int getCensorVersionUsed(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		int v = nastavitve.getInt(censorVersionUsed,1);
		return v;
	}
	
	public static boolean setCensorVersionUsed(Context aktiv, int newVersion) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(censorVersionUsed, newVersion);
		return editor.commit();
	}
	
	public static int getCensorVersionLoaded(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		int v = nastavitve.getInt(censorVersionLoaded, 1);
		return v;
	}
	
	public static boolean setCensorVersionLoaded(Context aktiv, int newVersion) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putInt(censorVersionLoaded, newVersion);
		return editor.commit();
	}
	
	/**
	 * Int counter under addContentToastReset with default 0; callers store the full new value.
	 */
	public static int getAddContentToastReset(Context aktivnost) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		int stevilo = nastavitve.getInt(addContentToastReset, 0);
		return stevilo;
	}
	
	public static boolean setAddContentToastReset(Context aktivnost, int newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putInt(addContentToastReset, newValue);
		return editor.commit();
	}
	
	public static boolean getAskOnGeneratorClose(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean ask = nastavitve.getBoolean(NastavitveHelper.askOnGenClose,false);
		return ask;
	}
	
	/**
	 * Defaults to false; setRenderHq writes the same public renderHq key, so a listener comparing
	 * against that constant sees the change.
	 */
	public static boolean getRenderHq(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean renderHq = nastavitve.getBoolean(NastavitveHelper.renderHq,false);
		return renderHq;
	}
	
	public static boolean setRenderHq(Context aktivnost, boolean newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putBoolean(renderHq, newValue);
		return editor.commit();
	}
	
	/**
	 * A boolean key distinct from the string-valued quickScrollSetting; the two must not be read
	 * through each other's accessors.
	 */
	public static boolean getQuickScrollBoolean(Context context) {
		SharedPreferences nastavitve = vrniNastavitve(context);
		boolean qs = nastavitve.getBoolean(NastavitveHelper.quickScrollBoolean,false);
		return qs;
	}

	public static boolean setQuickScrollBoolean(Context aktivnost, boolean newValue) {
		SharedPreferences nastavitve = vrniNastavitve(aktivnost);
		Editor editor = nastavitve.edit();
		editor.putBoolean(quickScrollBoolean, newValue);
		return editor.commit();
	}
	
	
	/**
	 * Long under configTime, returning 0 until setConfigTime commits.
	 */
	public static long getConfigTime(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		long ads = nastavitve.getLong(configTime, 0);
		return ads;
	}
	
	public static boolean setConfigTime(Context aktiv, long nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putLong(configTime, nov);
		return editor.commit();
	}

	/**
	 * A third provider key. It defaults to "admob" like getAdsV2 but is stored separately, so the
	 * V2 and V3 values can differ.
	 */
	public static String getAdsV3(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		String ads = nastavitve.getString(adProviderV3, "admob");
		return ads;
	}
	
	public static boolean setAdsV3(Context aktiv, String nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putString(adProviderV3, nov);
		return editor.commit();
	}
	
	/**
	 * Reads FSadProviderV3, separate from FSadProviderV2 and the integer FSadProvider.
	 */
	public static String getFSAdsV3(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		String ads = nastavitve.getString(FSadProviderV3, "");
		return ads;
	}
	
	public static boolean setFSAdsV3(Context aktiv, String nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putString(FSadProviderV3, nov);
		return editor.commit();
	}
	/**
	 * Stored as a String with default "0". No parsing happens here, so callers get the text
	 * exactly as setLastVersion committed it, and any comparison is up to them.
	 */
	public static String getLastVersion(Context aktiv) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		String ads = nastavitve.getString(lastVersion, "0");
		return ads;
	}
	
	public static boolean setLastVersion(Context aktiv, String nov) {
		SharedPreferences nastavitve = vrniNastavitve(aktiv);
		Editor editor = nastavitve.edit();
		editor.putString(lastVersion, nov);
		return editor.commit();
	}
}
