/*
 * Shows one banner ad inside the activity's reklamaLayout container and picks the ad network from
 * a numeric code that AdDataV3 returns for the current backfill level. initBannerAd reads that
 * code and calls the matching init method, which builds the network's view, adds it to the
 * container and attaches a listener that calls back into this helper. Those listeners call
 * bannerAdShown or bannerAdFailed. On a failure the backfill level rises, and if AdDataV3 offers a
 * different non-negative code, cleanUpBannerAd tears down the current view and initBannerAd runs
 * again without resetting the level.
 */
package com.obletix.help;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.obletix.memegen6source.AdDataV3;
import com.obletix.memegen6source.AppVersion;
import com.obletix.memegen6source.R;

public class BannerAdHelper implements AdDataV3.ZomboBannerAdListener {
	private final static String LOG_TAG = "BannerAdHelper";

	private Activity activity;

	/**
	 * Index into the fallback chain passed to AdDataV3.getAdData. It is reset to 0 on first start
	 * and rises by one for each failed banner.
	 */
	int adBackfillLevel = 0;
	/**
	 * Network code of the banner in use; -2 marks the paid version, which shows no ads.
	 */
	int adData = 0;

	private AdView admobAdView;
	private FacebookAdListener fbAdListener;
	private com.facebook.ads.AdView fbAdView;
	private AmazonAdListener amazonAdListener;
	private AdLayout amazonAdView;
	private ConversantAdListener conversantAdListener;
	private GSMobileBannerAdView conversantAdView;
	private AdMobAdListener adMobAdListener;

	private FrameLayout reklamaLayout;
	private boolean isFreeVersion;

	public BannerAdHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * With firstStart true, the chain is reset and a fresh code is picked. With false, the adData
	 * already set by bannerAdFailed is reused. Codes that aren't listed below also add no view.
	 */
	public void initBannerAd(boolean firstStart) {
		this.reklamaLayout = (FrameLayout) activity.findViewById(R.id.reklamaLayout);
		isFreeVersion = AppVersion.isFreeVersion(activity);

		if (firstStart) {
			adBackfillLevel = 0;
			if (isFreeVersion) {
				adData = AdDataV3.getAdData(activity, adBackfillLevel);
			} else {
				// paid version, no ads
				adData = -2;
			}
		}

		Log.i(LOG_TAG, "initBannerAd:" + adData);

		// networks without a banner implementation are skipped
		if (adData == 0) {
			initAdmobAds();
		} else if (adData == 7) {

		} else if (adData == 6) {
			initAmazonAds();
		} else if (adData == 8) {

		} else if (adData == 10) {
			initFacebookAds();
		} else if (adData == 11) {

		} else if (adData == 12) {
			initConvesantAds();
		} else if (adData == 13) {

		} else if (adData == -2) {
			// With no ad to show, the container's minimum height is cleared to 0.
			reklamaLayout.setMinimumHeight(0);
		}

	}

	private void initConvesantAds() {
		Log.i(LOG_TAG, "initConvesantAds()");
		conversantAdView = new GSMobileBannerAdView(activity, AdDataV3.getConversantId(activity));
		reklamaLayout.addView(conversantAdView);
		// Converts 51 dp to pixels for the screen density, for example 102 px at a density of 2.0.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, activity.getResources().getDisplayMetrics());
		conversantAdView.getLayoutParams().height = px;

		conversantAdListener = new ConversantAdListener(this);
		conversantAdView.addListener(conversantAdListener);

		// The fetch starts only after the listener is attached, so its result is always reported
		// back.
		conversantAdView.refresh();

	}

	private void initFacebookAds() {
		Log.i(LOG_TAG, "initFacebookAds()");
		fbAdView = new com.facebook.ads.AdView(activity, AdDataV3.getFacebookBannerID(activity), AdSize.BANNER_HEIGHT_50);
		reklamaLayout.addView(fbAdView);
		fbAdListener = new FacebookAdListener(this);
		fbAdView.setAdListener(fbAdListener);
		fbAdView.loadAd();
	}

	private void initAmazonAds() {
		Log.i(LOG_TAG, "initAmazonAds()");

		// Runs the Amazon setup in AdDataV3 before any AdLayout is created.
		AdDataV3.amazonInit(activity);

		amazonAdView = new AdLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		reklamaLayout.addView(amazonAdView, lp);

		amazonAdListener = new AmazonAdListener(this);
		amazonAdView.setListener(amazonAdListener);
		amazonAdView.loadAd();

	}

	private void initAdmobAds() {
		Log.i(LOG_TAG, "initAdmobAds()");

		admobAdView = new AdView(activity);
		admobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		admobAdView.setAdUnitId(AdDataV3.getAdmobBannerID(activity));
		reklamaLayout.addView(admobAdView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.tagForChildDirectedTreatment(false);
		// The emulator is registered as a test device, so it receives test ads.
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = builder.build();

		adMobAdListener = new AdMobAdListener(this);
		admobAdView.setAdListener(adMobAdListener);
		admobAdView.loadAd(adRequest);

	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	public void bannerAdFailed() {
		Log.i(LOG_TAG, "bannerAdFailed()");

		// Logs the failure under the code that failed, before the UI-thread step below changes
		// adData.
		AdDataV3.logBannerAdFailed(activity, adData);

		// View changes must happen on the UI thread, so the fallback step is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adBackfillLevel++;
				int nextBackFill = AdDataV3.getAdData(activity, adBackfillLevel);
				Log.i(LOG_TAG, "nextBackFill:" + nextBackFill);

				// A negative code ends the fallback and leaves the failed banner as it is. A code
				// equal to the current one changes nothing, but the level stays raised. Example:
				// if levels 0, 1 and 2 give 6, 6 and 10, the first failure moves to level 1 (still
				// 6, no change), and the next failure moves to level 2 and switches to code 10.
				if (nextBackFill >= 0) {
					if (nextBackFill != adData) {
						adData = nextBackFill;
						cleanUpBannerAd();
						initBannerAd(false);
					}
				}
			}
		});

	}
	
	@Override
	public void bannerAdShown() {
		AdDataV3.logBannerAdShow(activity, adData);
	}

	/**
	 * Detaches each listener before releasing its view, so late callbacks can't start another
	 * fallback. It nulls each view so a later cleanup skips it, then empties the container. An
	 * error in the first stage is printed, and the container is still cleared.
	 */
	public void cleanUpBannerAd() {
		Log.i(LOG_TAG, "cleanUpBannerAd()");
		try {
			if (admobAdView != null) {
				if (adMobAdListener != null) {
					adMobAdListener.removeListener();
					adMobAdListener = null;
				}
				admobAdView.setAdListener(null);
				admobAdView.destroy();
				admobAdView = null;
			}
			if (amazonAdView != null) {
				if (amazonAdListener != null) {
					amazonAdListener.removeListener();
					amazonAdListener = null;
				}
				amazonAdView.destroy();
				amazonAdView = null;
			}
			if (fbAdView != null) {
				if (fbAdListener != null) {
					fbAdListener.removeListener();
					fbAdListener = null;
				}
				fbAdView.destroy();
				fbAdView = null;
			}
			if (conversantAdView != null) {
				if (conversantAdListener != null) {
					conversantAdView.removeListener(conversantAdListener);
					conversantAdListener.removeListener();
					conversantAdListener = null;
				}
				conversantAdView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			reklamaLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
