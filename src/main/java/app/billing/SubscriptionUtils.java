/*
 * Mirrors AdsState's in-app checks for the subscription product, using purchase type 1, and opens
 * the Play subscriptions page. checkSubscription sorts the shared purchase time into the same
 * 28-day and 48-hour buckets. restoreSubscription installs a one-shot purchase callback that has
 * to be set before querySubscriptions is called.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

import app.sound.AppPrefs;
import app.ui.DeviceUtils;

public abstract class SubscriptionUtils {
    private static final String[] offerTags = {"v001"};

    /**
     * Returns true as soon as any tag from offerTags is present, and false when the details have
     * no tag list.
     */
    public static boolean hasOffer(ProductDetails.SubscriptionOfferDetails offerDetails) {
        List<String> tags = offerDetails.getOfferTags();
        if (tags != null) {
            for (String offerTag : offerTags) {
                if (tags.contains(offerTag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openSubscriptions(Context context) {
        int purchaseType = AppPrefs.getTypeRemoveAds(context);
        // Only type 1, which the subscription paths record, gets the deep link to this app's
        // subscription; every other type opens the general page.
        if (purchaseType == 1) {
            openSubscriptionPage(context, true);
        } else {
            openSubscriptionPage(context, false);
        }
    }

    public static void openSubscriptionPage(Context context, boolean includeSubscriptionId) {
        String url = "https://play.google.com/store/account/subscriptions";
        if (includeSubscriptionId) {
            // For example, this yields subscriptions?sku=zms_pro_sub&package= followed by the
            // application's package name.
            url += "?sku=" + subscriptionSku();
            url += "&package=" + context.getApplicationContext().getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void checkSubscription(Activity activity, BillingSession billing, BillingHelper.StatusCallback statusCallback) {
        if (DeviceUtils.isGooglePlayAvailable(activity)) {
            long now = System.currentTimeMillis();
            // The timestamp is shared with the in-app path, so a recent in-app record also skips
            // the subscription query.
            long time = AppPrefs.getIapRemoveAds(activity);
            long diff = now - time;
            // Past 28 days (2,419,200,000 ms) ads are turned back on with type 1 before querying.
            if (diff > 28 * 24 * 3600 * 1000L) {
                AdsState.setAdsState(activity, true, null, 1);
                RecheckThrottle.recheckSub(activity);
                restoreSubscription(activity, billing, statusCallback);
                billing.querySubscriptions(subscriptionSku());
            } else if (diff > 48 * 3600 * 1000L) {
                restoreSubscription(activity, billing, statusCallback);
                billing.querySubscriptions(subscriptionSku());
            } else {
                // Within 48 hours it reports status 2 without any query.
                statusCallback.onStatus(2);
            }
        } else {
            AdsState.setAdsState(activity, true, null, 1);
            statusCallback.onStatus(0);
            RecheckThrottle.recheckSub(activity);
        }
    }

    public interface PurchaseCallback {
        void onPurchaseResult(int status, Purchase purchase, String orderId);
    }

    public static String subscriptionSku() {
        return "zms_pro_sub";
    }

    /**
     * Only registers the callback. Status 2 re-records the saved product id and refreshes the
     * timestamp, status 0 shows ads and zeroes the time, and other statuses are only forwarded.
     */
    public static void restoreSubscription(Activity activity, BillingSession billing, BillingHelper.StatusCallback statusCallback) {
        billing.setPurchaseCallback(new SubscriptionUtils.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int status, Purchase purchase, String orderId) {
                billing.setPurchaseCallback(null);
                if (status == 2) {
                    // restore
                    String sku = AppPrefs.getSkuRemoveAds(activity);
                    if (sku != null) {
                        AdsState.setAdsState(activity, false, sku, 1);
                    }
                } else if (status == 0) {
                    RecheckThrottle.recheckSub(activity);
                    AdsState.setAdsState(activity, true, null, 1);
                    AppPrefs.setIapRemoveAds(activity, 0);
                }
                statusCallback.onStatus(status);
            }
        });
    }

    public interface StatusCallback {
        void onStatus(int status);
    }

    public interface BooleanCallback {
        void onResult(boolean available);
    }

    public interface ProductsCallback {
        void onProductDetails(ProductDetails subDetails, List skuDetails);
    }
}
