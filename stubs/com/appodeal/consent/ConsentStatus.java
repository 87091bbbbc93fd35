// Stand-in for the Appodeal consent SDK's status (com.appodeal.consent.ConsentStatus).
package com.appodeal.consent;

public enum ConsentStatus {
    Unknown, Required, NotRequired, Obtained
}
