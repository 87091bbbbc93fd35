// Stand-in for Google Mobile Ads' banner event listener (com.google.android.gms.ads.AdListener).
// Every event is a no-op here. It carries both the old (error code) and the new (LoadAdError)
// failure callbacks, since the project's listeners override one or the other; the new one hands
// the code on to the old one, so each listener hears a failed load exactly once.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        onAdFailedToLoad(loadAdError.getCode());
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
