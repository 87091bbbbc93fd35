package com.obletix.help;

import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.obletix.memegen6source.AdDataV3;

/**
 * Reports Greystripe fetch results to the banner helper. All other events are only logged.
 */
public class ConversantAdListener implements GSAdListener {
	private final static String LOG_TAG = "ConversantAdListener";

	private AdDataV3.ZomboBannerAdListener bannerListener;
	
	public ConversantAdListener(AdDataV3.ZomboBannerAdListener bannerListener) {
		this.bannerListener = bannerListener;
	}
	
	/**
	 * After this call, fetch results no longer reach the helper, so a view being torn down can't
	 * trigger another backfill.
	 */
	public void removeListener() {
		this.bannerListener = null;
	}


    // The Ad Fetch has failed!  The error indicates what went wrong.
    public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {
    	// error must be non-null here, because its text is logged.
    	Log.i(LOG_TAG, "onFailedToFetchAd: " + error.toString());

		if (bannerListener != null) {
			bannerListener.bannerAdFailed();
		}
    }

    // The ad was successfully fetched.
    public void onFetchedAd(GSAd ad) {
    	Log.i(LOG_TAG, "onFetchedAd()");
		if (bannerListener != null) {
			bannerListener.bannerAdShown();
		}
    }

    // The ad recorded a user clickthrough and is taking an action on it.
    public void onAdClickthrough(GSAd ad) {
    	Log.i(LOG_TAG, "onAdClickthrough()");
    }

    // The ad has been dismissed and is leaving the screen.
    public void onAdDismissal(GSAd ad) {
    	Log.i(LOG_TAG, "onAdDismissal()");
    }

    // The ad is expanding to give the user greater detail.
    public void onAdExpansion(GSAd ad) {
    	Log.i(LOG_TAG, "onAdExpansion()");
    }

    // The ad is returning to its un-expanded state.
    public void onAdCollapse(GSAd ad) {
    	Log.i(LOG_TAG, "onAdCollapse()");
    }

    @SuppressWarnings("unused")
    // The ad is resizing for a different portrait orientation.
    public void onAdResize(GSAd ad, int x, int y, int width, int height) {
    	Log.i(LOG_TAG, "onAdResize()");
    }
}
