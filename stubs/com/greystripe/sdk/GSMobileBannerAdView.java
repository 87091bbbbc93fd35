// Stand-in for Greystripe's banner view (com.greystripe.sdk.GSMobileBannerAdView): a real, empty
// view. No ad is ever fetched: each refresh ends in onFailedToFetchAd (NO_AD) for every listener,
// on the main thread, so the caller's backfill and no-ad branches run.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends View implements GSAd {

    private static final String TAG = "GSMobileBannerAdView";

    private final String appId;
    private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();

    public GSMobileBannerAdView(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    public void addListener(GSAdListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GSAdListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        Log.i(TAG, "refresh(" + appId + "): no ad network, the fetch fails");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the listeners still added when the answer arrives hear it.
                for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
                    listener.onFailedToFetchAd(GSMobileBannerAdView.this, GSAdErrorCode.NO_AD);
                }
            }
        });
    }
}
