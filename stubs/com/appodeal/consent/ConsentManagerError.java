// Stand-in for the Appodeal consent SDK's error (com.appodeal.consent.ConsentManagerError).
package com.appodeal.consent;

public class ConsentManagerError extends Exception {

    public ConsentManagerError(String message) {
        super(message);
    }
}
