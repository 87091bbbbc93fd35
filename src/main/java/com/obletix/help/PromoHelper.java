package com.obletix.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obletix.memegen6source.AppVersion;

/**
 * Store pages of the apps the about and more-apps dialogs promote.
 */
public class PromoHelper {
	public static final String gPlayStoreLink = "market://details?id=";
	public static final String gPlaySoundboardLink = gPlayStoreLink + "com.obletix.memesoundboard";

	/**
	 * The rows of the more-apps dialog: 0 the full meme app, 1 the meme soundboard, 3 the Messenger
	 * meme app, 5 the image combiner.
	 * Amazon builds open the Amazon store where the app is there.
	 */
	public static void openPromoApp(Activity activity, int promoApp) {
		boolean isAmazonVersion = AppVersion.isAmazonversion(activity);

		if (promoApp == 3) {
			if (isAmazonVersion) {
				IntentHelper.launchAmazonStore(activity, IntentHelper.amazonFbFreeLink);
			} else {
				IntentHelper.launchgPlay(activity, IntentHelper.gPlayFbFreeLink);
			}
		} else if (promoApp == 5) {
			IntentHelper.openCombinerOnStore(activity);
		} else if (promoApp == 1) {
			IntentHelper.launchgPlay(activity, gPlaySoundboardLink);
		} else if (promoApp == 0) {
			if (isAmazonVersion) {
				IntentHelper.launchAmazonStore(activity, IntentHelper.amazonStoreLink);
			} else {
				IntentHelper.launchgPlay(activity, IntentHelper.gPlayPaidLink);
			}
		}
	}

	/**
	 * This app's own store page.
	 */
	public static Intent getRateAppIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(gPlayStoreLink + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
