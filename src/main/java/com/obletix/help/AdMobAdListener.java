/*
 * Bridges the Google Mobile Ads banner callbacks to the app's banner listener. A loaded ad fires
 * bannerAdShown and a failed load fires bannerAdFailed, while the other callbacks only log.
 * removeListener detaches the target, so callbacks that arrive after cleanup reach nothing.
 */
package com.obletix.help;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.obletix.memegen6source.AdDataV3;

public class AdMobAdListener extends AdListener {
	private final static String LOG_TAG = "AdMobAdListener"; 
	
	/**
	 * Becomes null after removeListener, so every forwarding callback checks it first.
	 */
	private AdDataV3.ZomboBannerAdListener bannerListener;
	
	public AdMobAdListener(AdDataV3.ZomboBannerAdListener bannerListener) {
		this.bannerListener = bannerListener;
	}
	
	public void removeListener() {
		this.bannerListener = null;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		Log.i(LOG_TAG, "onAdFailedToLoad");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		if (bannerListener != null) {
			bannerListener.bannerAdFailed();
		}
		Log.i(LOG_TAG, "onAdFailedToLoad");
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		Log.i(LOG_TAG, "onAdLeftApplication");
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		Log.i(LOG_TAG, "onAdOpened");
	}

	@Override
	public void onAdLoaded() {
		Log.i(LOG_TAG, "onAdLoaded");
		if (bannerListener != null) {
			bannerListener.bannerAdShown();
		}
		super.onAdLoaded();
	}
	
	
}
