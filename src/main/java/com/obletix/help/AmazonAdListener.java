/*
 * Does the same bridging for the Amazon ad SDK: onAdLoaded reports the banner as shown and
 * onAdFailedToLoad reports it as failed, while expand, collapse and dismiss events are only
 * logged. removeListener lets the owning helper detach this listener before it destroys the ad
 * view.
 */
package com.obletix.help;

import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.obletix.memegen6source.AdDataV3;

public class AmazonAdListener implements AdListener {
	
	/**
	 * May be null after removeListener, so each forwarding callback tests it before use.
	 */
	private AdDataV3.ZomboBannerAdListener bannerListener;
	
	public AmazonAdListener(AdDataV3.ZomboBannerAdListener bannerListener) {
		this.bannerListener = bannerListener;
	}
	
	public void removeListener() {
		this.bannerListener = null;
	}
	
	@Override
	public void onAdCollapsed(Ad ad) {
		Log.i("AmazonAdListener","onAdCollapsed");
	}

	@Override
	public void onAdDismissed(Ad ad) {
		Log.i("AmazonAdListener","onAdDismissed");
	}

	@Override
	public void onAdExpanded(Ad ad) {
		Log.i("AmazonAdListener","onAdExpanded");
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError adError) {
		Log.i("AmazonAdListener","onAdFailedToLoad");
		if (bannerListener != null) {
			bannerListener.bannerAdFailed();
		}
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
		Log.i("AmazonAdListener","onAdLoaded");
		if (bannerListener != null) {
			bannerListener.bannerAdShown();
		}
	}

}
