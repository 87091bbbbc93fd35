/*
 * Decides whether ads are shown and records ad-removal purchases in preferences. A purchase is
 * marked by encrypting the device id with a key made from a fixed prefix plus a fresh random UUID,
 * and shouldShowAds hides ads only when decrypting the stored value gives back the current device
 * id. checkPurchaseExpiry uses the age of the stored purchase time to choose one of three paths:
 * reset the state, re-query purchases through the one-shot error callback that restorePurchase
 * installs, or report status 2 at once.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.crypto.Cipher;
import app.sound.AppPrefs;
import app.ui.DeviceUtils;

public abstract class AdsState {
    /**
     * Never assigned in the shown code; it only gates the log lines.
     */
    private static boolean debug;

    /**
     * Returns the four in-app product ids in a fixed order: remove ads, tip 1, tip 2, lifetime.
     */
    public static List proProductIds(Context context) {
        ArrayList list = new ArrayList();
        list.add(removeAdsSku(context));
        list.add(removeAdsTip1Sku(context));
        list.add(removeAdsTip2Sku(context));
        list.add(lifetimeSku(context));
        return list;
    }

    public static boolean shouldShowAds(Context context) {
        // Ads stay shown unless every check passes, so a missing UUID, a missing encrypted value
        // or any exception from Cipher leaves this true.
        boolean z = true;
        if (DeviceUtils.isGooglePlayAvailable(context)) {
            String deviceId = DeviceUtils.getDeviceId(context);
            String storedKey = AppPrefs.getStoredValueTwo(context);
            if (storedKey != null) {
                String value = AppPrefs.getStoredValueOne(context);
                if (value != null) {
                    try {
                        // The key is built as the prefix followed by the stored UUID, the same
                        // form setAdsState uses when encrypting, so the two must change together.
                        String str = Cipher.decrypt("ENCRYPTION_KEY_PLACEHOLDER" + storedKey, value);
                        if (str != null && str.equals(deviceId)) {
                            z = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (debug) {
            Log.i("IapHelper", "getShowAds " + z);
        }
        return z;
    }

    private static String removeAdsSku(Context context) {
        return "zsm_remove_ads";
    }

    private static String lifetimeSku(Context context) {
        return "zms_pro_lifetime";
    }

    private static String removeAdsTip1Sku(Context context) {
        return "zsm_remove_ads_tip_1";
    }

    private static String removeAdsTip2Sku(Context context) {
        return "zsm_remove_ads_tip_2";
    }

    /**
     * Only installs the callback and starts no query; the caller must call queryPurchases
     * afterwards, as checkPurchaseExpiry does.
     */
    public static void restorePurchase(Activity activity, BillingSession billing, BillingHelper.StatusCallback statusCallback) {
        billing.setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int status, String error) {
                // Clearing the callback first makes it fire once per query.
                billing.setErrorCallback(null);
                // Status 2 re-records the saved product id, which refreshes the timestamp and the
                // UUID. Status 0 turns ads back on and zeroes the purchase time. Any other status
                // is only forwarded.
                if (status == 2) {
                    // restore
                    String sku = AppPrefs.getSkuRemoveAds(activity);
                    if (sku != null) {
                        setAdsState(activity, false, sku, 0);
                    }
                } else if (status == 0) {
                    RecheckThrottle.recheckIap(activity);
                    setAdsState(activity, true, null, 0);
                    AppPrefs.setIapRemoveAds(activity, 0);
                }
                statusCallback.onStatus(status);
            }
        });
    }

    public static void checkPurchaseExpiry(Activity activity, BillingSession billing, BillingHelper.StatusCallback statusCallback) {
        if (DeviceUtils.isGooglePlayAvailable(activity)) {
            long now = System.currentTimeMillis();
            long time = AppPrefs.getIapRemoveAds(activity);
            long diff = now - time;
            // 28 * 24 * 3600 fits in an int (2,419,200) and multiplying by 1000L makes the result
            // long, 2,419,200,000 ms. A stored time of 0 makes diff equal to now, so ads are
            // switched back on before the query runs.
            if (diff > 28 * 24 * 3600 * 1000L) {
                setAdsState(activity, true, null, 0);
                RecheckThrottle.recheckIap(activity);
                restorePurchase(activity, billing, statusCallback);
                billing.queryPurchases();
            } else if (diff > 48 * 3600 * 1000L) {
                restorePurchase(activity, billing, statusCallback);
                billing.queryPurchases();
            } else {
                statusCallback.onStatus(2);
            }
        } else {
            setAdsState(activity, true, null, 0);
            statusCallback.onStatus(0);
            RecheckThrottle.recheckIap(activity);
        }
    }

    /**
     * Showing ads clears only the encrypted value, which is enough to make shouldShowAds return
     * true; the timestamp, product id and UUID stay. Hiding ads draws a new UUID each time, so any
     * earlier encrypted value no longer pairs with the stored key.
     */
    public static void setAdsState(Context context, boolean showAds, String productId, int purchaseType) {
        if (debug) {
            Log.i("IapHelper", "setShowAds " + showAds);
        }
        if (showAds) {
            AppPrefs.setStoredValueOne(context, null);
            DeviceUtils.resetEnabled(context);
        } else {
            String deviceId = DeviceUtils.getDeviceId(context);
            String uuid = UUID.randomUUID().toString();
            // The UUID is saved before the try, so if encryption fails the new UUID is left next
            // to the previous encrypted value.
            AppPrefs.setStoredValueTwo(context, uuid);
            try {
                AppPrefs.setStoredValueOne(context, Cipher.encrypt("ENCRYPTION_KEY_PLACEHOLDER" + uuid, deviceId));
                AppPrefs.setIapRemoveAds(context, System.currentTimeMillis());
                AppPrefs.setSkuRemoveAds(context, productId);
                AppPrefs.setTypeRemoveAds(context, purchaseType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static boolean isPro(Context context) {
        return shouldShowAds(context) && AppPrefs.getIapRemoveAds(context) > 0;
    }
}
