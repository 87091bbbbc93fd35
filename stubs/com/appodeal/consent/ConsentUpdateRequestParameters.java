// Stand-in for the Appodeal consent SDK's request parameters
// (com.appodeal.consent.ConsentUpdateRequestParameters). With no consent server only the app key
// is kept, for the failure message.
package com.appodeal.consent;

import android.content.Context;

public class ConsentUpdateRequestParameters {

    private final String appKey;

    public ConsentUpdateRequestParameters(Context context, String appKey,
                                          boolean tagForUnderAgeOfConsent, String sdk,
                                          String sdkVersion) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
