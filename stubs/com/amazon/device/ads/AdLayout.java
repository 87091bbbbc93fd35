// Stand-in for Amazon Mobile Ads' banner view (com.amazon.device.ads.AdLayout): a real, empty
// view. No ad ever loads: each loadAd ends in the listener's onAdFailedToLoad on the main thread,
// so the caller's backfill and no-ad branches run.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdLayout extends View implements Ad {

    private static final String TAG = "AmazonAdLayout";

    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Returns true: the request is accepted, and its answer is a failure. */
    public boolean loadAd() {
        Log.i(TAG, "loadAd(): no ad network, the load fails");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No listener hears it after destroy.
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
