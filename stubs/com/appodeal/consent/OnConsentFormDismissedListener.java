// Stand-in for the Appodeal consent SDK's form dismissal listener
// (com.appodeal.consent.OnConsentFormDismissedListener). The error is null on a plain dismissal.
package com.appodeal.consent;

public interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(ConsentManagerError error);
}
