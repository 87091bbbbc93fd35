// Stand-in for the Appodeal consent SDK's form load listener
// (com.appodeal.consent.OnConsentFormLoadSuccessListener).
package com.appodeal.consent;

public interface OnConsentFormLoadSuccessListener {
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
