package com.obletix.memegen6source;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.NastavitveHelper;

/**
 * The meme app's ad data. It extends the smaller com.obletix.ads.AdDataV3, so the listener
 * interfaces and the AdMob ids are one and the same; on top of that it reads the banner chain that
 * AppConfigRemote stores ("admob-amazon-..."), counts use time and re-enables the pop-ups.
 */
public class AdDataV3 extends com.obletix.ads.AdDataV3 {

	/**
	 * Set by the screens that MainActivity opens (onPause), read and cleared by MainActivity.onResume.
	 */
	public static boolean isBackToMain = false;

	private final static String analitcsAdsCategory = "Ads";

	private final static String Facebook_bannerId_MG = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
	private final static String Conversant_siteId_MG = "YOUR_CONVERSANT_SITE_ID";
	private final static String Amazon_appKey_MG = "YOUR_AMAZON_APP_KEY";

	/**
	 * Provider names as AppConfigRemote stores them, and the banner codes BannerAdHelper knows.
	 */
	private final static String[] providerNames = {"admob", "amazon", "facebook", "conversant"};
	private final static int[] providerCodes = {0, 6, 10, 12};

	/**
	 * Raising one of these values re-enables its pop-ups once on every install.
	 */
	private final static int socialPopUpResetValue = 1;
	private final static int moreAppsPopUpResetValue = 1;
	private final static int paidPopUpResetValue = 1;
	private final static int addContentToastResetValue = 1;
	private final static int fsAdsResetValue = 1;

	/**
	 * The banner code at this backfill level; -1 past the end of the chain or for an unknown name.
	 */
	public static int getAdData(Activity activity, int backFillLevel) {
		String[] providers = NastavitveHelper.getAdsV3(activity).split(AppConfigRemote.String_dash);
		if (backFillLevel < 0 || backFillLevel >= providers.length) {
			return -1;
		}
		for (int i = 0; i < providerNames.length; i++) {
			if (providerNames[i].equalsIgnoreCase(providers[backFillLevel].trim())) {
				return providerCodes[i];
			}
		}
		return -1;
	}

	private static String getProviderName(int adData) {
		for (int i = 0; i < providerCodes.length; i++) {
			if (providerCodes[i] == adData) {
				return providerNames[i];
			}
		}
		return String.valueOf(adData);
	}

	public static String getFacebookBannerID(Context context) {
		return Facebook_bannerId_MG;
	}

	public static String getConversantId(Context context) {
		return Conversant_siteId_MG;
	}

	/**
	 * Throws IllegalArgumentException when the SDK refuses the key; callers catch it.
	 */
	public static void amazonInit(Context context) {
		AdRegistration.setAppKey(Amazon_appKey_MG);
	}

	public static void logBannerAdShow(Activity activity, int adData) {
		AnalitycsHelper.trackEvent(activity, analitcsAdsCategory, "banner shown", getProviderName(adData), null);
	}

	public static void logBannerAdFailed(Activity activity, int adData) {
		AnalitycsHelper.trackEvent(activity, analitcsAdsCategory, "banner failed", getProviderName(adData), null);
	}

	/**
	 * Drops the stored provider chains, so the defaults apply until a config is read again.
	 */
	public static void deleteLocalData(Context context) {
		NastavitveHelper.setAdsV3(context, providerNames[0]);
		NastavitveHelper.setFSAdsV3(context, "");
	}

	/**
	 * Adds the whole seconds since resumeTime (a System.currentTimeMillis value) to useTime.
	 */
	public static void storeUseTime(Context context, long resumeTime) {
		long seconds = (System.currentTimeMillis() - resumeTime) / 1000;
		if (resumeTime > 0 && seconds > 0) {
			NastavitveHelper.setUseTime(context, NastavitveHelper.getUseTime(context) + seconds);
		}
	}

	public static void checkSocialPopUpReset(Context context) {
		if (NastavitveHelper.getSocialPopUpReset(context) < socialPopUpResetValue) {
			NastavitveHelper.setFbAlertStatus(true, context);
			NastavitveHelper.setTwitterAlertStatus(true, context);
			NastavitveHelper.setInstagramAlertStatus(true, context);
			NastavitveHelper.setSocialPopUpReset(context, socialPopUpResetValue);
		}
	}

	public static void checkMoreAppsPopUpReset(Context context) {
		if (NastavitveHelper.getMoreAppsPopUpReset(context) < moreAppsPopUpResetValue) {
			NastavitveHelper.setMoreAppsStatus(true, context);
			NastavitveHelper.setMoreAppsPopUpReset(context, moreAppsPopUpResetValue);
		}
	}

	public static void checkPaidPopUpReset(Context context) {
		if (NastavitveHelper.getPaidPopUpReset(context) < paidPopUpResetValue) {
			NastavitveHelper.setPaidAlertStatus(true, context);
			NastavitveHelper.setPaidPopUpReset(context, paidPopUpResetValue);
		}
	}

	/**
	 * The editor's help toasts for adding captions and stickers show for the first few adds.
	 */
	public static void checkAddContentToastReset(Context context) {
		if (NastavitveHelper.getAddContentToastReset(context) < addContentToastResetValue) {
			NastavitveHelper.setAddCaptionCount(0, context);
			NastavitveHelper.setAddStickerCount(0, context);
			NastavitveHelper.setAddContentToastReset(context, addContentToastResetValue);
		}
	}

	/**
	 * Turns interstitials back on once per reset value, and again 14 days after the last reset.
	 */
	public static void checkFsAdsReset(Context context) {
		if (NastavitveHelper.getFSAdsReset(context) < fsAdsResetValue) {
			NastavitveHelper.setFSAdsStatus(context, true);
			NastavitveHelper.setFSAdsReset(context, fsAdsResetValue);
		}
		AppVersion.checkFsAdsResetTime(context);
	}
}
