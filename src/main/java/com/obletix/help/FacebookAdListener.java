/*
 * Forwards Facebook Audience Network ad callbacks to the app's banner listener: an error becomes
 * bannerAdFailed, a load becomes bannerAdShown, and a click is only logged. After removeListener,
 * callbacks are still logged but no longer forwarded.
 */
package com.obletix.help;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.obletix.memegen6source.AdDataV3;

public class FacebookAdListener implements AdListener {

	private static final String LOG_TAG = "FacebookAdListener";
	private AdDataV3.ZomboBannerAdListener bannerListener;

	public FacebookAdListener(AdDataV3.ZomboBannerAdListener bannerListener) {
        this.bannerListener = bannerListener;
    }
	
	public void removeListener() {
		this.bannerListener = null;
	}
    
	@Override
	public void onError(Ad ad, AdError adError) {
		Log.i(LOG_TAG, "onError(): " + adError.getErrorMessage());
		// Null check needed because removeListener may have cleared the listener before a late
		// callback arrives.
		if (bannerListener != null) {
			bannerListener.bannerAdFailed();
		}
	}

	@Override
    public void onAdLoaded(Ad ad) {
        Log.i(LOG_TAG, "onAdLoaded()");
        if ( bannerListener != null ) {
        	bannerListener.bannerAdShown();
        }
    }

	 @Override
	 public void onAdClicked(Ad ad) {
			Log.i(LOG_TAG, "onAdClicked()");
	 }
}
