// Stand-in for the Appodeal SDK's banner view (com.appodeal.ads.BannerView): an empty view that
// stays gone, since no banner ever loads.
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
