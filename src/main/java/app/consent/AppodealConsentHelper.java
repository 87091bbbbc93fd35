/*
 * Drives the Appodeal consent flow and reports each outcome through one ConsentListener.
 * requestConsentUpdate refreshes the consent status first, then showIfNeeded decides whether to
 * load the form, and showConsentForm loads and shows it unless the activity is already destroyed.
 * Every path ends in one onConsentFinished call, where true means the update, the load or the form
 * returned an error. onConsentLoaded fires only after a form has loaded, and a clean dismissal
 * copies the TCF result into the analytics preference through RegionUtils.saveConsentStatus.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentForm;
import com.appodeal.consent.ConsentInfoUpdateCallback;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.ConsentStatus;
import com.appodeal.consent.ConsentUpdateRequestParameters;
import com.appodeal.consent.OnConsentFormDismissedListener;
import com.appodeal.consent.OnConsentFormLoadFailureListener;
import com.appodeal.consent.OnConsentFormLoadSuccessListener;

import app.ads.AdConfig;
import app.sound.AppPrefs;

public class AppodealConsentHelper {
    /**
     * Receives every outcome callback and must be non-null, because each path calls it without a
     * check.
     */
    private ConsentListener listener;

    public interface ConsentListener {
        void onConsentFinished(boolean failed);
        void onConsentLoaded();
    }

    public AppodealConsentHelper(ConsentListener _listener) {
        listener = _listener;
    }

    private void showConsentForm(final Activity activity) {
        // Captured for saveConsentStatus, which runs inside the dismissal callback after the form
        // closes.
        final Context context = activity.getApplicationContext();

        ConsentManager.load(activity, new OnConsentFormLoadSuccessListener() {
        @Override
        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
            Log.i("AppodealConsentHelper", "onConsentFormLoadSuccess");
            // Fires before the destroyed check, so the listener hears of a loaded form even when
            // that form is never shown.
            listener.onConsentLoaded();
            // A destroyed activity cannot host the form, so this case is reported as finished
            // without error and nothing is saved.
            if (! activity.isDestroyed()) {
                consentForm.show(activity, new OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(ConsentManagerError consentManagerError) {
                        Log.i("AppodealConsentHelper", "onConsentFormDismissed");
                        // A dismissal error marks the flow as failed and skips saving, so the
                        // analytics preference keeps its previous value.
                        if (consentManagerError != null) {
                            Log.i("AppodealConsentHelper", "consentManagerError " + consentManagerError.toString());
                            listener.onConsentFinished(true);
                        } else {
                            listener.onConsentFinished(false);
                            // Runs after the listener is notified, so a listener that reads the
                            // analytics preference inside onConsentFinished still sees the old
                            // value.
                            RegionUtils.saveConsentStatus(context);
                        }
                    }
                });
            } else {
                listener.onConsentFinished(false);
            }
            }
            }, new OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(ConsentManagerError consentManagerError) {
                listener.onConsentFinished(true);
            }
        });
    }

    public void showIfNeeded(Activity activity, boolean forceShowDialog) {
        boolean consentShouldShow = false;
        if (ConsentManager.getStatus() == ConsentStatus.Required) {
            consentShouldShow = true;
            // Set as soon as the status is Required, before the form even loads.
            // RegionUtils.showConsentIfEligible reads this flag and stops launching its own
            // consent screen once it is set.
            AppPrefs.setAppodealCMngShown(activity, true);
        }
        Log.i("AppodealConsentHelper", "consentShouldShow" + consentShouldShow);
        Log.i("AppodealConsentHelper", "forceShowDialog" + forceShowDialog);

        // forceShowDialog loads the form even when the status is not Required. Without either
        // condition the flow finishes at once with no error.
        if (consentShouldShow || forceShowDialog) {
            showConsentForm(activity);
        } else {
            listener.onConsentFinished(false);
        }
    }

    public void requestConsentUpdate(Activity activity, boolean reload) {
        String appKey = AdConfig.getAppKey(activity);
        ConsentUpdateRequestParameters params = new ConsentUpdateRequestParameters(activity, appKey, false,
                "Appodeal", Appodeal.getVersion());

        ConsentManager.requestConsentInfoUpdate(params, new ConsentInfoUpdateCallback() {
            @Override
            public void onUpdated() {
                Log.i("AppodealConsentHelper", "requestConsentInfoUpdate onUpdated"+ ConsentManager.getStatus().toString());
                // The status is read only after a successful update, so showIfNeeded decides on
                // fresh data, and reload is passed on as forceShowDialog.
                showIfNeeded(activity, reload);
            }

            @Override
            public void onFailed(ConsentManagerError error) {
                // On update failure no form is attempted and the consent status is left as it was.
                listener.onConsentFinished(true);
            }
        });
    }
}
