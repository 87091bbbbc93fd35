/*
 * Tries once to restore a subscription and then an in-app purchase, and reports a single boolean.
 * start2 starts a 10-second timer thread. When storage and Play are both available, it takes the
 * activity's lock and queries subscriptions, falling back to in-app purchases on any status other
 * than 2. finish passes on only the first result, so whichever of the timer or the query ends
 * first decides the outcome, and the later call does nothing.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import app.storage.ExternalStorageHelper;
import app.update.ui.BaseActivity;
import app.ui.DeviceUtils;

public class AutoProRestore {
    private BaseActivity billing;
    private RestoreCallback callback;

    public AutoProRestore(BaseActivity billing, RestoreCallback callback) {
        this.billing = billing;
        this.callback = callback;
    }

    private boolean isReady() {
        if (ExternalStorageHelper.isAvailable(billing)) {
            return DeviceUtils.isGooglePlayAvailable(billing);
        }
        return false;
    }

    public interface RestoreCallback {
        void onResult(boolean hasPurchase);
    }

    /**
     * The one-shot error callback is set before queryPurchases so the result is not missed. On
     * status 2 the error string is stored as the product id, with type 0.
     */
    private void restoreIap(SubscriptionUtils.StatusCallback statusCallback) {
        billing.getDialogHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int status, String error) {
                billing.getDialogHelper().setErrorCallback(null);
                if (status == 2) {
                    AdsState.setAdsState(billing, false, error, 0);
                }
                statusCallback.onStatus(status);
            }
        });
        billing.getDialogHelper().queryPurchases();
    }

    /**
     * Same pattern for subscriptions: the callback is set before querySubscriptions, and status 2
     * records the third argument as the product id, with type 1.
     */
    private void restoreSub(SubscriptionUtils.StatusCallback statusCallback) {
        billing.getDialogHelper().setPurchaseCallback(new SubscriptionUtils.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int status, Purchase purchase, String error) {
                billing.getDialogHelper().setPurchaseCallback(null);
                if (status == 2) {
                    AdsState.setAdsState(billing, false, error, 1);
                }
                statusCallback.onStatus(status);
            }
        });
        billing.getDialogHelper().querySubscriptions(SubscriptionUtils.subscriptionSku());
    }

    private void checkRestorePurchase() {
        Log.i("AutoProRestore", "checkRestorePurchaseInternal");
        // If the lock is already held, it reports false at once without querying.
        if (billing.tryAcquireLock()) {
            restoreSub(new SubscriptionUtils.StatusCallback() {
                @Override
                public void onStatus(int status) {
                    Log.i("AutoProRestore", "checkRestoreSub purchaseState: " + status);
                    if (status == 2) {
                        Log.i("AutoProRestore", "Sub restored");
                        // The lock is released on this success path, and after the in-app result
                        // on the other path, so each branch releases it exactly once.
                        billing.releaseLock();
                        finish(true);
                    } else {
                        restoreIap(new SubscriptionUtils.StatusCallback() {
                            @Override
                            public void onStatus(int status) {
                                Log.i("AutoProRestore", "checkRestoreIap purchaseState: " + status);
                                if (status == 2) {
                                    finish(true);
                                    Log.i("AutoProRestore", "Iap restored");
                                } else {
                                    finish(false);
                                }
                                billing.releaseLock();
                            }
                        });
                    }
                }
            });
        } else {
            finish(false);
        }
    }

    /**
     * Synchronized because the timer thread and the billing callback can both call this; the first
     * caller nulls the callback, which makes later calls no-ops.
     */
    private synchronized void finish(boolean hasPurchase) {
        if (callback != null) {
            callback.onResult(hasPurchase);
            callback = null;
        }
    }

    /**
     * After 10 s it reports false if no result has arrived yet; in that case the callback runs on
     * this background thread. An interrupt is rethrown as a RuntimeException on this thread.
     */
    private void startTimeout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
                Log.i("AutoProRestore", "startMaxTimeTimer returnCallBack");
                finish(false);
            }
        }).start();
    }

    public void start2() {
        // The timer starts before the readiness check, so it still runs after an immediate
        // finish(false), but by then its own finish does nothing.
        startTimeout();
        if (isReady()) {
            checkRestorePurchase();
        } else {
            Log.i("AutoProRestore", "checkInternetAndPlayServicesForIap false");
            finish(false);
        }
    }
}
