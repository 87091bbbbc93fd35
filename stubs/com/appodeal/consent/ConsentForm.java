// Stand-in for the Appodeal consent SDK's form (com.appodeal.consent.ConsentForm). The stand-in
// manager never loads one; were one shown, it is dismissed at once with an error.
package com.appodeal.consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {

    ConsentForm() {
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(new ConsentManagerError("consent form not available"));
            }
        });
    }
}
