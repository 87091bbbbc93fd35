/*
 * Runs the settings screen: the activity shows a preference fragment and carries out the purchase
 * restore, purchase clearing and consent flows its entries trigger. For restore and clear, a click
 * calls back into the activity, which checks storage and Google Play, takes a single in-progress
 * flag, shows a progress dialog and registers a one-shot callback on the lazily created billing
 * session before starting the query. Billing callbacks post their UI work through runIfAlive,
 * which dismisses progress, releases the flag and shows the result. Status 2 is treated as success
 * throughout, and restore tries subscriptions first before falling back to in-app purchases.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.memesoundboard.R;
import com.obletix.dataprotection.ConsentDataActivity;

import app.ads.PromoAdHelper;
import app.billing.AdsState;
import app.billing.BillingHelper;
import app.billing.BillingSession;
import app.billing.Dialogs;
import app.billing.SubscriptionUtils;
import app.consent.AppodealConsentHelper;
import app.consent.ConsentLauncher;
import app.consent.RegionUtils;
import app.firebase.AnalyticsHelper;
import app.sound.AppPrefs;
import app.sounds.RingtoneHelper;
import app.storage.ExternalStorageHelper;
import app.update.ui.BaseActivity;
import app.ui.DeviceUtils;
import ui.dialogs.ShareDialogs;

public class SettingsActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and starts at -1; it must hold the wanted target
     * before a picker result with request code 20 arrives, because onActivityResult passes it
     * straight to RingtoneHelper.
     */
    public static int ringtoneTarget = -1;

    /**
     * Kept so that restore callbacks can rebuild the manage-subscriptions entry and show its info
     * dialog once a restore succeeds.
     */
    private SettingsFragment settingsFragment;
    /**
     * Set to this in onCreate; anonymous callbacks use it as the Context for dialogs, toasts and
     * ad-state updates.
     */
    private Activity activity;
    /**
     * Null whenever no progress dialog is showing; it is only read or written inside runnables
     * posted to the UI thread.
     */
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;

    /**
     * Returns true only when external storage and Google Play are both available. Storage is
     * checked first, so at most one message appears, and passing showDialog as false makes it a
     * silent check.
     */
    protected boolean checkPrerequisites(boolean showDialog) {
        if (!ExternalStorageHelper.isAvailable(this)) {
            if (showDialog) {
                Toast.makeText(this, R.string.sound_board_ext_storage_is_currently_unavailable, Toast.LENGTH_LONG).show();
            }
        } else if (!DeviceUtils.isGooglePlayAvailable(this)) {
            if (showDialog) {
                Dialogs.showErrorDialog(this);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Guards restore and clear so that a second tap while one is still running is ignored;
     * tryBeginOperation sets it and endOperation clears it, both synchronized on the activity.
     */
    private boolean operationInProgress;
    /**
     * Tests and sets the flag in one synchronized step: the first caller gets true and may
     * proceed, and every later caller gets false until endOperation runs.
     */
    protected synchronized boolean tryBeginOperation() {
        if (operationInProgress) {
            return false;//ignore
        }
        operationInProgress = true;
        return true;
    }

    private BillingSession billingHelper;

    /**
     * Creates the billing session on first use and returns that same session afterwards;
     * synchronized so that two concurrent first calls can't create two sessions.
     */
    public synchronized BillingSession getBillingHelper() {
        if (billingHelper == null) {
            billingHelper = new BillingSession(this);
        }
        return billingHelper;
    }

    protected synchronized void endOperation() {
        operationInProgress = false;
    }

    /**
     * Posts the callback to the UI thread unless the activity is already destroyed; the check
     * happens at call time, not when the callback runs.
     */
    protected void runIfAlive(Runnable callback) {
        if (!isDestroyed()) {
            runOnUiThread(callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and of those only request code 20, which applies
        // the picked ringtone URI to the current ringtoneTarget.
        if (resultCode == RESULT_OK) {
            if (requestCode == 20) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                RingtoneHelper.setDefaultRingtone(this, ringtoneTarget, uri);
            }
        }
    }

    /**
     * The flag becomes the dialog's finishActivity: false, as the consent flow passes, keeps the
     * dialog cancelable and leaves settings open after OK.
     */
    private void showFinishDialog(boolean cancelable) {
        this.runOnUiThread(new FinishDialogTask(this, this, cancelable));
    }

    /**
     * Does nothing when no dialog is showing; clearing the field lets the next showProgress create
     * a fresh dialog.
     */
    protected void dismissProgress() {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected void showProgress() {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                // Reusing an existing dialog keeps repeated showProgress calls from stacking
                // dialogs; the user can still cancel it with back.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SettingsActivity.this);
                    progressDialog.setMessage(getString(R.string.updating));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            }

        });
    }

    /**
     * Registers a one-shot error callback and then starts the in-app purchase query; the session
     * reports the outcome through that callback, with status 2 meaning the purchases were found.
     */
    private void restoreInAppPurchases(final SubscriptionUtils.StatusCallback statusCallback) {
        getBillingHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Unregisters itself first, so a later billing error is not routed into this
                // finished restore.
                getBillingHelper().setErrorCallback(null);
                // On success it records the ad state as false with the returned message and type
                // 0; the subscription path uses type 1 instead.
                if (errorCode == 2) {
                    AdsState.setAdsState(activity, false, errorMsg, 0);
                }
                statusCallback.onStatus(errorCode);
            }
        });
        getBillingHelper().queryPurchases();

    }

    /**
     * Same one-shot pattern as the in-app restore, but through the purchase callback, so the
     * purchase argument is ignored and only the status is forwarded.
     */
    private void restoreSubscriptions(final SubscriptionUtils.StatusCallback statusCallback) {
        getBillingHelper().setPurchaseCallback(new SubscriptionUtils.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int errorCode, Purchase purchase, String errorMsg) {
                getBillingHelper().setPurchaseCallback(null);
                if (errorCode == 2) {
                    AdsState.setAdsState(activity, false, errorMsg, 1);
                }
                statusCallback.onStatus(errorCode);
            }
        });
        // Queries only the SKU that SubscriptionUtils.subscriptionSku returns.
        getBillingHelper().querySubscriptions(SubscriptionUtils.subscriptionSku());
    }

    /**
     * Example: if subscriptions report 2, the subscription message shows and no in-app query runs.
     * If they report any other status, the in-app query runs; its status 2 shows the in-app
     * message, and anything else shows the error message. All three outcomes dismiss progress and
     * release the flag.
     */
    private void restorePurchases() {
        if (checkPrerequisites(true)) {
            // A restore or clear already in flight makes this tap a no-op; progress is shown only
            // after the flag has been taken.
            if (!tryBeginOperation()) {
                return; //ignore
            }
            showProgress();
            restoreSubscriptions(new SubscriptionUtils.StatusCallback() {@Override public void onStatus(int status) {
                if (status == 2) {
                    runIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            endOperation();
                            ShareDialogs.showMessageDialog(getString(R.string.purchases_and_subscriptions_have_been_restored), activity);
                            PromoAdHelper.enabled = true;
                            //Update in settings screen
                            settingsFragment.setupManageSubsPref();
                            AnalyticsHelper.logEvent(analytics, "SubManualRestore");
                        }
                    });
                } else{
                    // A non-success status from subscriptions is not reported as a failure; the
                    // in-app restore gets its chance first.
                    restoreInAppPurchases(new SubscriptionUtils.StatusCallback() {
                        @Override
                        public void onStatus(int status) {
                            runIfAlive(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    endOperation();
                                    // Only the in-app success path also opens the
                                    // manage-subscriptions info dialog and logs the IAP restore
                                    // event.
                                    if (status == 2) {
                                        ShareDialogs.showMessageDialog(getString(R.string.all_in_app_purchases_have_been_restored), activity);
                                        PromoAdHelper.enabled = true;
                                        //Update in settings screen
                                        settingsFragment.setupManageSubsPref();
                                        settingsFragment.showInfoDialog();
                                        AnalyticsHelper.logEvent(analytics, "IapManualRestore");
                                    } else{
                                        ShareDialogs.showMessageDialog(getString(R.string.error_while_restoring_purchases), activity);
                                    }
                                }
                            });
                        }
                    });

                }

            } });

        }
    }

    /**
     * Starts consumePurchases on the billing session and closes settings once it reports back.
     */
    private void clearPurchases() {
        if (checkPrerequisites(true)) {
            if (!tryBeginOperation()) {
                return; //ignore
            }
            showProgress();
            //IAP
            getBillingHelper().setErrorCallback(new BillingHelper.ErrorCallback() {@Override public void onError(int errcode, String errMsg) {
                // One-shot like the restore callbacks, but errcode is never checked, so every
                // report leads to the same toast and finish.
                getBillingHelper().setErrorCallback(null);
                {{
                    runIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            endOperation();
                            String toastMessage = "Purchases cleared";
                            Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
                            // Runs only after progress has been dismissed and the operation flag
                            // released.
                            finish();
                        }
                    });
                }}
            } });
            // Started after the callback is registered, so its report has a receiver.
            getBillingHelper().consumePurchases();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity has no layout of its own; the fragment replaces the whole content view.
        super.onCreate(savedInstanceState);
        this.analytics = AnalyticsHelper.getAnalytics(this);

        activity = this;
        // Flag and mask are the same value, so only the fullscreen bit changes and other window
        // flags stay as they are.
        if (AppPrefs.isFullScreenMode(this)) {
            final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(flag, flag);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow acts like back; other items return false so that they are not
        // consumed here.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Purchase and consent actions reach the host by casting it to SettingsActivity, so this
     * fragment works only inside that activity.
     */
    public static class SettingsFragment extends PreferenceFragment {
        private Activity activity;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);

            // onCreate runs while the fragment is attached, so getActivity is set here; the cached
            // value serves dialogs and listeners.
            activity = getActivity();

            // Both calls look entries up by key in the preferences just inflated and skip any
            // entry that is missing.
            removeXiaomiPref();
            setupGdprPrefs();
        }

        /**
         * Drops the Xiaomi entry on other devices; any exception from the device check or the
         * lookup is printed and ignored so that settings still open.
         */
        private void removeXiaomiPref() {
            try {
                if (!DeviceUtils.isXiaomiDevice()) {
                    PreferenceScreen preferenceScreen = getPreferenceScreen();
                    Preference xiaomiPref = findPreference("xiaomiIntegration");
                    if (preferenceScreen != null && xiaomiPref != null) {
                        preferenceScreen.removePreference(xiaomiPref);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Like the other click handlers, it returns false so the click is not reported as handled.
         */
        private boolean onRestoreClick(Preference preference) {
            restorePurchasesFromPref();
            return false;
        }

        private boolean onRestoreInfoClick(Preference preference) {
            showInfoDialog();
            return false;
        }

        private boolean onRestoreConfirmClick(Preference preference) {
            showConfirmDialog();
            return false;
        }

        /**
         * A plain thank-you dialog with only OK; the activity also calls it after a successful
         * in-app restore.
         */
        public void showInfoDialog() {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_manage_subs_thank_you);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }

        /**
         * Yes hands off to SubscriptionUtils.openSubscriptions, and No only closes the dialog.
         */
        public void showConfirmDialog() {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_manage_subs_info);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SubscriptionUtils.openSubscriptions(activity);
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        }

        /**
         * Picks one of four states in order: the entry is removed when computeEnabled is false,
         * offers restore when ads should show, shows the info dialog when the remove-ads type is
         * 0, and otherwise shows the confirm dialog. Each call replaces the summary and listener,
         * so a call after a restore switches the entry to the new state.
         */
        public void setupManageSubsPref() {
            Preference preference = findPreference("manageSubs");
            if (preference != null) {
                if (!DeviceUtils.computeEnabled(activity)) {
                    PreferenceScreen preferenceScreen = getPreferenceScreen();
                    preferenceScreen.removePreference(preference);
                } else if(AdsState.shouldShowAds(activity)) {
                    preference.setSummary(R.string.restore_purchases_summary);
                    preference.setOnPreferenceClickListener(preference1 -> onRestoreClick(preference1));
                } else if(AppPrefs.getTypeRemoveAds(activity) == 0){
                    preference.setSummary(R.string.manage_subscriptions_advanced_desc);
                    preference.setOnPreferenceClickListener(preference1 -> onRestoreInfoClick(preference1));
                } else {
                    preference.setSummary(R.string.manage_subscriptions_summary);
                    preference.setOnPreferenceClickListener(preference1 -> onRestoreConfirmClick(preference1));
                }
            }
        }

        /**
         * Reaches the outer class's private restorePurchases, which nesting allows.
         */
        private void restorePurchasesFromPref(){
            ((SettingsActivity) activity).restorePurchases();
        }

        /**
         * Tapping the entry runs clearPurchases, which finishes the activity when consumption
         * reports back.
         */
        private void setupClearPurchasesPref(){
            Preference preference = findPreference("cLearPurchases");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ((SettingsActivity) activity).clearPurchases();
                        return false;
                    }
                });
            }

        }

        /**
         * Wires the consent and privacy entries, then the purchase entries, so every listener is
         * in place by the end of onCreate.
         */
        private void setupGdprPrefs() {
            Preference preference1 = findPreference("gdprSet");
            if (preference1 != null) {
                preference1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        boolean consentManagerShown = AppPrefs.getAppodealCMngShown(getActivity());
                        // The consent helper's update is used only when ads should show and the
                        // consent manager was shown before; otherwise ConsentDataActivity opens.
                        if (AdsState.shouldShowAds(getActivity()) && consentManagerShown) {
                            AppodealConsentHelper appodealConsentHelper = new AppodealConsentHelper(new AppodealConsentHelper.ConsentListener() {
                                @Override
                                public void onConsentLoaded() {
                                    ((SettingsActivity) getActivity()).dismissProgress();
                                }

                                @Override
                                public void onConsentFinished(boolean failed) {
                                    SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                                    // The thank-you dialog appears only when the form closed
                                    // without an SDK error. The progress dialog is dismissed either way.
                                    if (!failed) {
                                        // false keeps the thank-you dialog cancelable and leaves
                                        // settings open after OK.
                                        settingsActivity.showFinishDialog(false);
                                    }
                                    settingsActivity.dismissProgress();

                                    //Check also if user needs to request consent
                                    ConsentLauncher.launchConsentIfRequired(getActivity());
                                }
                            });
                            // Progress is shown right after the request, and onConsentLoaded or
                            // onConsentFinished dismisses it.
                            appodealConsentHelper.requestConsentUpdate(getActivity(), true);
                            ((SettingsActivity) getActivity()).showProgress();
                        } else {
                            Intent myIntent = new Intent(getActivity(),
                                    ConsentDataActivity.class);
                            myIntent.putExtra("EXTRA_FROM_SETTINGS", true);
                            getActivity().startActivity(myIntent);
                        }
                        return false;
                    }
                });
            }

            Preference preference2 = findPreference("privacyKey");
            if (preference2 != null) {
                preference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        RegionUtils.openPrivacyPolicy(getActivity());
                        return false;
                    }
                });
            }


            // This is the first time the manage-subscriptions state is computed; successful
            // restores call it again later.
            setupManageSubsPref();
            setupClearPurchasesPref();

        }
    }

}
