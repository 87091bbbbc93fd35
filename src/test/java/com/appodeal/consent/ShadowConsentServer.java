package com.appodeal.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Test code only: a consent server that answers, where the stand-in has none. The update succeeds
 * with the given status and each form loads; the user answers each form shown in turn (true
 * accepts all, false declines), and the form writes the TCF strings as the SDK does.
 */
@Implements(ConsentManager.class)
public class ShadowConsentServer {

    public static ConsentStatus status = ConsentStatus.NotRequired;
    public static final Deque<Boolean> answers = new ArrayDeque<>();
    public static int formsShown;

    public static void reset() {
        status = ConsentStatus.NotRequired;
        answers.clear();
        formsShown = 0;
    }

    @Implementation
    protected static ConsentStatus getStatus() {
        return status;
    }

    @Implementation
    protected static void requestConsentInfoUpdate(ConsentUpdateRequestParameters parameters,
                                                   ConsentInfoUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onUpdated);
    }

    @Implementation
    protected static void load(Context context, OnConsentFormLoadSuccessListener successListener,
                               OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(new AnsweredForm()));
    }

    private static class AnsweredForm extends ConsentForm {
        @Override
        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            formsShown++;
            boolean accepts = answers.isEmpty() || answers.poll();
            StringBuilder vendors = new StringBuilder();
            for (int i = 1; i <= 755; i++) {
                vendors.append(accepts && i == 755 ? '1' : '0');
            }
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putString("IABTCF_PurposeConsents", accepts ? "1111111111" : "0000000000")
                    .putString("IABTCF_VendorConsents", vendors.toString())
                    .putString("IABTCF_PublisherConsent", accepts ? "1111111111" : "0000000000")
                    .commit();
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        }
    }
}
