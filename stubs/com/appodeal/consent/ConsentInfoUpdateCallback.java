// Stand-in for the Appodeal consent SDK's update listener
// (com.appodeal.consent.ConsentInfoUpdateCallback).
package com.appodeal.consent;

public interface ConsentInfoUpdateCallback {
    void onUpdated();

    void onFailed(ConsentManagerError error);
}
