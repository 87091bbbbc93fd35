package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Test code only: plays the Play Store's part for the billing stand-in, with the app's products
 * on sale and what this user owns.
 */
public final class StoreSide {

    private StoreSide() {
    }

    /** The app's catalogue: the lifetime product and the subscription's two base plans. */
    public static void offerProducts(String lifetimePrice, long monthlyMicros, long yearlyMicros) {
        synchronized (BillingClient.products) {
            BillingClient.products.add(new ProductDetails("zms_pro_lifetime", BillingClient.ProductType.INAPP,
                    new ProductDetails.OneTimePurchaseOfferDetails(lifetimePrice), null));
            BillingClient.products.add(new ProductDetails("zms_pro_sub", BillingClient.ProductType.SUBS, null, List.of(
                    offer("zms-pro-sub-mon", "mon-token", monthlyMicros),
                    offer("zms-pro-sub-year", "year-token", yearlyMicros))));
        }
    }

    private static ProductDetails.SubscriptionOfferDetails offer(String basePlan, String token, long micros) {
        String price = String.format(java.util.Locale.US, "$%.2f", micros / 1e6);
        return new ProductDetails.SubscriptionOfferDetails(basePlan, List.of("v001"), token,
                new ProductDetails.PricingPhases(List.of(new ProductDetails.PricingPhase(price, micros, "USD"))));
    }

    /** The user bought the product earlier (type INAPP or SUBS). */
    public static void own(String productType, String productId) {
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.add(new Purchase(productType, Collections.singletonList(productId),
                    "token-" + productId, Purchase.PurchaseState.PURCHASED));
        }
    }

    public static int ownedCount() {
        synchronized (BillingClient.ownedPurchases) {
            return BillingClient.ownedPurchases.size();
        }
    }

    /** A new store: nothing on sale, nothing owned. */
    public static void clear() {
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.clear();
        }
        synchronized (BillingClient.products) {
            BillingClient.products.clear();
        }
    }
}
