// Stand-in for the Appodeal consent SDK's form load listener
// (com.appodeal.consent.OnConsentFormLoadFailureListener).
package com.appodeal.consent;

public interface OnConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(ConsentManagerError error);
}
