/*
 * Derives build-variant flags from the appVersionIdentifier string resource by substring checks
 * and caches each in a static field, so the resource is read once per flag per process. It also
 * re-enables full-screen ads every fourteen days.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.util.Log;

import com.obletix.help.NastavitveHelper;

public class AppVersion {
	
	private static final String LOG_TAG = "AppVersion";
	private static final String free = "free";
	private static final String amazon = "amazon";
	private static final String mgtool = "mgtool";
	private static final String facemsg = "facemsg";
	private static final String gplay = "gplay";
	private static final String paid = "paid";
	
	/**
	 * null means not yet computed. The flags are independent substring tests, so one identifier
	 * can set several of them.
	 */
	private static Boolean isFreeVersion = null;
	private static Boolean isAmazonVersion = null;
	private static Boolean isFbMsgVersion = null;
	private static Boolean isMgTool = null;

	
	public static Boolean isFreeVersion(Context context){
		if(isFreeVersion == null){
			String version = context.getString(R.string.appVersionIdentifier);
			if(version.contains(free)){
				isFreeVersion = true;
			} else {
				isFreeVersion = false;
			}
		}
		
		return isFreeVersion;
	}


	public static Boolean isAmazonversion(Context context){
		if(isAmazonVersion == null){
			String version = context.getString(R.string.appVersionIdentifier);
			if(version.contains(amazon)){
				isAmazonVersion = true;
			} else {
				isAmazonVersion = false;
			}
		}
		
		return isAmazonVersion;
	}
	
	public static Boolean isMgTool(Context context){
		if(isMgTool == null){
			String version = context.getString(R.string.appVersionIdentifier);
			if(version.contains(mgtool)){
				isMgTool = true;
			} else {
				isMgTool = false;
			}
		}
		
		return isMgTool;
	}


	/**
	 * Returns a primitive boolean, unlike the other checks, by unboxing the cached value.
	 */
	public static boolean isFbMsgVersion(Context context) {
		if(isFbMsgVersion == null){
			String version = context.getString(R.string.appVersionIdentifier);
			if(version.contains(facemsg)){
				isFbMsgVersion = true;
			} else {
				isFbMsgVersion = false;
			}
		}
		
		return isFbMsgVersion;
	}
	
	/**
	 * When more than fsResetInterval has passed since the stored reset time, sets the full-screen
	 * ad status to true and stores now as the new reset time.
	 */
	public static void checkFsAdsResetTime(Context context){
    	long timeNow = System.currentTimeMillis();
    	long fsTimeRead = NastavitveHelper.getFsAdsResetTime(context);
    	// 24 * 60 * 60 * 1000 * 14 = 1,209,600,000 ms, fourteen days, which still fits in an int
    	// before widening to long.
    	long fsResetInterval = 24 * 60 * 60 * 1000 * 14;
    	
    	long razlikaFsReset = timeNow - fsTimeRead;
    	
    	if(razlikaFsReset > fsResetInterval){
    		Log.i(LOG_TAG, "Reset FS Ads");
    		NastavitveHelper.setFSAdsStatus(context, true);
    		NastavitveHelper.setFsAdsResetTime(context, timeNow);
    	}
    }
}
