/*
 * Wraps one BillingClient for one activity and turns its asynchronous answers into the status
 * codes of two caller callbacks. Each public query first goes through initConnection, then through
 * ownedPurchases or productDetails, and ends in reportError or reportPurchase. A purchase flow
 * starts in launchFlow and ends either there, on an immediate refusal, or in onPurchasesUpdated,
 * which the client calls because this object is its listener. flowProductId carries the product
 * between those two halves. Set the callbacks before starting a query: an answer that finds its
 * callback null is only logged.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Play Billing session of one activity. Results use the status codes of the callers:
 * 2 = already owned / restored, 1 = bought now, 0 = none or failed.
 * In-app results (queryPurchases, checkProduct, purchaseProduct, launchSubscription,
 * consumePurchases) go to the error callback as (status, product id or error message);
 * subscription queries go to the purchase callback as (status, purchase, product id or error message).
 */
public class BillingSession implements PurchasesUpdatedListener {
    private static final String TAG = "BillingSession";

    private final Activity activity;
    private final BillingClient client;
    /**
     * Written under this object's lock by the setters and read once per report, so a callback set
     * from another thread applies to the next answer; null means results are only logged.
     */
    private BillingHelper.ErrorCallback errorCallback;
    private SubscriptionUtils.PurchaseCallback purchaseCallback;
    /**
     * Product id of the last flow launched; onPurchasesUpdated reports it for ITEM_ALREADY_OWNED
     * because that answer carries no purchase. A second flow started before the first answers
     * overwrites it.
     */
    private String flowProductId;

    public BillingSession(Activity activity) {
        this.activity = activity;
        // This object is the purchases-updated listener, so every flow's outcome arrives in
        // onPurchasesUpdated; with pending purchases enabled, an unpaid purchase can arrive there
        // in PENDING state.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    public void release() {
        client.endConnection();
    }

    public synchronized void setErrorCallback(BillingHelper.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public synchronized void setPurchaseCallback(SubscriptionUtils.PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * Copies the callback under the lock but calls it outside, so the callback does not run while
     * holding this object's lock and a setter on another thread is not blocked meanwhile.
     */
    private void reportError(int status, String message) {
        BillingHelper.ErrorCallback callback;
        synchronized (this) {
            callback = errorCallback;
        }
        Log.i(TAG, "in-app status " + status + ": " + message);
        if (callback != null) {
            callback.onError(status, message);
        }
    }

    /**
     * Same pattern as reportError, for the subscription callback.
     */
    private void reportPurchase(int status, Purchase purchase, String message) {
        SubscriptionUtils.PurchaseCallback callback;
        synchronized (this) {
            callback = purchaseCallback;
        }
        Log.i(TAG, "subscription status " + status + ": " + message);
        if (callback != null) {
            callback.onPurchaseResult(status, purchase, message);
        }
    }

    /**
     * Connects once; later calls answer at once while the connection holds.
     */
    public void initConnection(final BillingHelper.BooleanCallback callback) {
        // A ready client answers synchronously on the caller's thread; otherwise the answer comes
        // later from the setup listener.
        if (client.isReady()) {
            callback.onResult(true);
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK counts as not connected, and each caller then reports 0
                // or an empty result.
                callback.onResult(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; isReady() then turns false, so the next query's
                // initConnection starts the connection again.
                Log.i(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Result of ownedPurchases: a list (possibly empty) with a null error, or a null list with an
     * error message.
     */
    private interface PurchasesCallback {
        void onPurchases(List<Purchase> purchases, String error);
    }

    /**
     * Reports the purchases of the given type in the PURCHASED state, or null and the error.
     */
    private void ownedPurchases(final String productType, final PurchasesCallback callback) {
        initConnection(new BillingHelper.BooleanCallback() {
            @Override
            public void onResult(boolean connected) {
                if (!connected) {
                    callback.onPurchases(null, "Billing service unavailable");
                    return;
                }
                // One query per product type, so in-app and subscription purchases are looked up
                // separately.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
                client.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // A failed query reports no list at all, so callers tell failure from
                        // nothing owned by the null.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callback.onPurchases(null, billingResult.getDebugMessage());
                            return;
                        }
                        List<Purchase> owned = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // PENDING purchases are left out, so a purchase that is not yet paid
                            // never counts as owned.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                owned.add(purchase);
                            }
                        }
                        callback.onPurchases(owned, null);
                    }
                });
            }
        });
    }

    /**
     * The owned purchase that holds one of the product ids, or null.
     */
    private static Purchase findPurchase(List<Purchase> purchases, List productIds) {
        // Returns the first purchase, in the given order, holding any wanted id; a purchase with
        // several products matches on any of them. Example: ids [pro] and a purchase with [coins,
        // pro] returns that purchase.
        for (Purchase purchase : purchases) {
            for (String product : purchase.getProducts()) {
                if (productIds.contains(product)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private void acknowledge(Purchase purchase) {
        // Already acknowledged purchases are skipped, so repeated queries send nothing. The result
        // is only logged; a failed acknowledgement is tried again the next time the purchase is
        // found.
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.i(TAG, "acknowledge: " + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Reports 2 with the product id when one of the app's pro in-app products is owned, else 0.
     */
    public void queryPurchases() {
        // The id list comes from AdsState; any of its ids being owned gives status 2.
        checkOwned(AdsState.proProductIds(activity));
    }

    /**
     * Reports 2 with the product id when the in-app product is owned, else 0.
     */
    public void checkProduct(String productId) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        checkOwned(productIds);
    }

    /**
     * Takes a raw List, because queryPurchases passes whatever AdsState returns; findPurchase
     * compares with equals through contains.
     */
    private void checkOwned(final List productIds) {
        ownedPurchases(BillingClient.ProductType.INAPP, new PurchasesCallback() {
            @Override
            public void onPurchases(List<Purchase> purchases, String error) {
                // A failed query (null list) and a list without a match both lead to 0; the
                // message is then the query's error or "Not owned".
                Purchase purchase = purchases == null ? null : findPurchase(purchases, productIds);
                if (purchase != null) {
                    acknowledge(purchase);
                    // Reports the purchase's first product id, which is not necessarily the one
                    // that matched when the purchase holds several.
                    reportError(2, purchase.getProducts().get(0));
                } else {
                    reportError(0, error != null ? error : "Not owned");
                }
            }
        });
    }

    /**
     * Reports to the purchase callback 2 with the purchase when the subscription is active, else 0.
     */
    public void querySubscriptions(final String productId) {
        ownedPurchases(BillingClient.ProductType.SUBS, new PurchasesCallback() {
            @Override
            public void onPurchases(List<Purchase> purchases, String error) {
                List<String> productIds = new ArrayList<>();
                productIds.add(productId);
                // Only the one asked-for subscription counts; another active subscription of the
                // app gives 0.
                Purchase purchase = purchases == null ? null : findPurchase(purchases, productIds);
                if (purchase != null) {
                    acknowledge(purchase);
                    // Reports the requested id, unlike checkOwned, which reports the purchase's
                    // first product.
                    reportPurchase(2, purchase, productId);
                } else {
                    reportPurchase(0, null, error != null ? error : "No active subscription");
                }
            }
        });
    }

    /**
     * Consumes every owned in-app purchase, so it can be bought again; then reports 0 with the
     * number consumed, or 0 with the error.
     */
    public void consumePurchases() {
        ownedPurchases(BillingClient.ProductType.INAPP, new PurchasesCallback() {
            @Override
            public void onPurchases(List<Purchase> purchases, String error) {
                // A failed query and a query with nothing owned both end here with one report, so
                // consume calls never start on an empty list.
                if (purchases == null || purchases.isEmpty()) {
                    reportError(0, error != null ? error : "Nothing to consume");
                    return;
                }
                // Counter in a one-element array so the anonymous listeners can decrement it. The
                // report fires when the last consume answers, failures included, so the number
                // counts attempts rather than successes. Example: 3 purchases give a single
                // "Consumed 3" after the third response.
                final int[] remaining = {purchases.size()};
                for (Purchase purchase : purchases) {
                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    client.consumeAsync(params, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            Log.i(TAG, "consume: " + billingResult.getResponseCode());
                            if (--remaining[0] == 0) {
                                reportError(0, "Consumed " + purchases.size());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the details of the products of one type, or an empty list on failure.
     */
    private void productDetails(final List productIds, final String productType, final ProductDetailsResponseListener listener) {
        initConnection(new BillingHelper.BooleanCallback() {
            @Override
            public void onResult(boolean connected) {
                if (!connected) {
                    // A disconnected client is answered through the same listener with
                    // SERVICE_DISCONNECTED and an empty list, so callers only need to handle an
                    // empty list.
                    listener.onProductDetailsResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), new ArrayList<>());
                    return;
                }
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // Each id is cast to String, so a non-String entry in the raw list throws
                // ClassCastException.
                for (Object productId : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId((String) productId).setProductType(productType).build());
                }
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
            }
        });
    }

    /**
     * Reports a map of in-app product id to its formatted price; empty when none is offered.
     */
    public void queryPrices(List productIds, final BillingHelper.MapCallback callback) {
        productDetails(productIds, BillingClient.ProductType.INAPP, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> detailsList) {
                // Only products with a one-time offer get an entry, so the map can hold fewer ids
                // than were asked and is empty on failure.
                HashMap<String, String> prices = new HashMap<>();
                for (ProductDetails details : detailsList) {
                    if (details.getOneTimePurchaseOfferDetails() != null) {
                        prices.put(details.getProductId(), details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                }
                callback.onResult(prices);
            }
        });
    }

    /**
     * Reports the subscription and its offers that carry one of the app's offer tags
     * (SubscriptionUtils.hasOffer); null and an empty list when it is not offered.
     */
    public void queryProductDetails(String productId, final SubscriptionUtils.ProductsCallback callback) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        productDetails(productIds, BillingClient.ProductType.SUBS, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> detailsList) {
                ProductDetails details = null;
                List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
                // Only the first result is used, since one id was asked; a product without
                // subscription offers gives null details and an empty offer list.
                if (!detailsList.isEmpty() && detailsList.get(0).getSubscriptionOfferDetails() != null) {
                    details = detailsList.get(0);
                    for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                        // Offers that fail SubscriptionUtils.hasOffer are dropped, so the list can
                        // be empty while details is not null.
                        if (SubscriptionUtils.hasOffer(offer)) {
                            offers.add(offer);
                        }
                    }
                }
                callback.onProductDetails(details, offers);
            }
        });
    }

    /**
     * Buys an in-app product; the outcome goes to the error callback (1 bought, 2 owned, 0 failed).
     */
    public void purchaseProduct(final String productId) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        productDetails(productIds, BillingClient.ProductType.INAPP, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> detailsList) {
                // An empty list covers both a disconnected client and an id Play does not return,
                // and both report 0 with the id.
                if (detailsList.isEmpty()) {
                    reportError(0, "Product not available: " + productId);
                    return;
                }
                launchFlow(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(detailsList.get(0)).build(), productId);
            }
        });
    }

    /**
     * Buys the subscription with the given offer; the outcome goes to the error callback.
     */
    public void launchSubscription(final ProductDetails productDetails, final ProductDetails.SubscriptionOfferDetails offer) {
        // Reconnects first, because the details may come from a query made while the connection
        // still held.
        initConnection(new BillingHelper.BooleanCallback() {
            @Override
            public void onResult(boolean connected) {
                if (!connected) {
                    reportError(0, "Billing service unavailable");
                    return;
                }
                // The offer token chooses which of the subscription's offers is bought.
                launchFlow(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails).setOfferToken(offer.getOfferToken()).build(),
                        productDetails.getProductId());
            }
        });
    }

    private void launchFlow(BillingFlowParams.ProductDetailsParams productParams, String productId) {
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(productParams);
        // Set before launching, so an ITEM_ALREADY_OWNED in onPurchasesUpdated can name the
        // product.
        flowProductId = productId;
        BillingResult result = client.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build());
        int code = result.getResponseCode();
        // Only immediate refusals are reported here; on OK the outcome comes later through
        // onPurchasesUpdated, so a flow gets one report.
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            reportError(2, productId);
        } else if (code != BillingClient.BillingResponseCode.OK) {
            reportError(0, result.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Reports only the first PURCHASED entry and returns. An update holding only
                // PENDING purchases gives 0 "Purchase pending", and those are not acknowledged.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledge(purchase);
                    reportError(1, purchase.getProducts().get(0));
                    return;
                }
            }
            reportError(0, "Purchase pending");
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The update carries no product here, so the id saved by launchFlow is used; it is
            // null if no flow was launched by this object.
            reportError(2, flowProductId);
        } else {
            // Any other code, such as a cancel by the user, gives 0 with the client's debug
            // message.
            reportError(0, billingResult.getDebugMessage());
        }
    }
}
