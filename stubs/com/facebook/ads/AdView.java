// Stand-in for Facebook Audience Network's banner view (com.facebook.ads.AdView): a real, empty
// view. No ad ever loads: each loadAd ends in the listener's onError on the main thread, so the
// caller's backfill and no-ad branches run.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {

    private static final String TAG = "FacebookAdView";

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd(" + placementId + "): no ad network, the load fails");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No listener hears it after destroy.
                if (adListener != null) {
                    adListener.onError(AdView.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
