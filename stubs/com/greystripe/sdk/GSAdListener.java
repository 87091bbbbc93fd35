// Stand-in for Greystripe's ad listener (com.greystripe.sdk.GSAdListener).
package com.greystripe.sdk;

public interface GSAdListener {

    void onFetchedAd(GSAd ad);

    void onFailedToFetchAd(GSAd ad, GSAdErrorCode error);

    void onAdClickthrough(GSAd ad);

    void onAdDismissal(GSAd ad);

    void onAdExpansion(GSAd ad);

    void onAdCollapse(GSAd ad);
}
