// Stand-in for the Google Play Billing Library client (com.android.billingclient.api.BillingClient).
// There is no Play Store here, so it answers as a store where this user owns nothing: no purchases,
// no products, and a purchase flow ends as cancelled by the user. Answers arrive on the main looper.
// Only test code (in this package) may fill ownedPurchases or products; the app's code never does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each answer is worked out during the call, and only its delivery is posted to the main looper,
 * so a listener never runs inside the call itself. The ready flag is set only when
 * startConnection's posted task runs. Until then, queries, launches and acknowledgements answer
 * SERVICE_DISCONNECTED.
 */
public class BillingClient {

    /** Purchases the store holds for this user; empty unless a test adds some. */
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Products the store offers; empty unless a test adds some. */
    static final List<ProductDetails> products = new ArrayList<>();

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas Play Billing records this call and its build() throws
         * IllegalArgumentException if it was skipped.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * The context is ignored here, whereas Play Billing uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds here, and onBillingServiceDisconnected is never called, unlike Play Billing,
     * where setup can fail and a live connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult result;
        final List<Purchase> found = new ArrayList<>();
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            result = result(BillingResponseCode.OK, "");
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases) {
                    if (purchase.productType.equals(params.getProductType())) {
                        found.add(purchase);
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final BillingResult result;
        final List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            result = result(BillingResponseCode.OK, "");
            synchronized (products) {
                for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                    for (ProductDetails details : products) {
                        if (details.getProductId().equals(wanted.getProductId())
                                && details.getProductType().equals(wanted.getProductType())) {
                            found.add(details);
                        }
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, found);
            }
        });
    }

    /**
     * Returns at once whether the flow could start; the flow's outcome reaches the
     * PurchasesUpdatedListener. No purchase screen exists here, so the user always backs out.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product given");
        }
        ProductDetails details = list.get(0).getProductDetails();
        if (details.getSubscriptionOfferDetails() != null && !hasOfferToken(details, list.get(0).getOfferToken())) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs one of its offer tokens");
        }
        String productId = details.getProductId();
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getProducts().contains(productId)) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * While disconnected this answers ITEM_NOT_OWNED, where Play Billing reports
     * SERVICE_DISCONNECTED.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final BillingResult result = result(removeOwned(token) ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED, "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (ready && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = result(code, "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static boolean hasOfferToken(ProductDetails details, String offerToken) {
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private boolean removeOwned(String token) {
        if (!ready) {
            return false;
        }
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return ownedPurchases.remove(purchase);
                }
            }
        }
        return false;
    }
}
