/*
 * Wraps the Checkout billing library to buy, look up and price one remove-ads product, and keeps a
 * local record of whether ads are hidden. That record is a random per-purchase id plus a token
 * made by AESCrypt from the device id, and getShowAds hides ads only when the token decrypts back
 * to that device id. A stored time of the last confirmed purchase drives reCheckIapValidity, which
 * trusts the record for 48 hours and then queries the purchase history. Results reach callers
 * asynchronously through the listener interfaces at the end, as the codes -1, 0, 1 or 2.
 */
package com.obletix.iap;

import android.app.Activity;
import android.content.Context;

import com.obletix.help.SettingsHelper;
import com.obletix.memesoundboard.AppVersion;
import com.obletix.memesoundboard.MemeSoundApplication;
import com.obletix.security.AESCrypt;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class IapHelper {

    /**
     * promoPopUpDisplayDelay1h is 1 * 60 * 60 * 1000 = 3,600,000 ms. Both it and
     * promoPopUpDisplayTime are non-final statics that any code can change.
     */
    public static long promoPopUpDisplayTime = 0;
    public static long promoPopUpDisplayDelay1h = 1 * 60 * 60 * 1000;
    public static final int promoPopUpFrequency = 2;


    /**
     * 48 * 60 * 60 * 1000 = 172,800,000 still fits an int. The four-week value, 28 * 86,400,000 =
     * 2,419,200,000, does not, so its product starts with a long literal.
     */
    private static final long time_48h = 48 * 60 * 60 * 1000;
    private static final long time_4weeks = 28L * 24 * 60 * 60 * 1000;
    /**
     * Joined with the per-purchase UUID to form the string that setShowAds and getShowAds hand to
     * AESCrypt.
     */
    private static final String keyToEncryptIap = "YOUR_IAP_ENCRYPTION_KEY";

    private static final String API_KEY = "YOUR_PLAY_LICENSE_KEY";

    private static final String Sku_removeAds = "zsm_remove_ads";

    /**
     * Expects the Application to be a MemeSoundApplication; any other class makes the cast throw
     * ClassCastException.
     */
    public static Billing getBilling(Activity activity) {
        final MemeSoundApplication application = (MemeSoundApplication) activity.getApplication();
        return application.getBilling();
    }

    /**
     * Returns null without Play Services, so check the result before passing it to
     * makeRemoveAdsPurchase, checkRemoveAdsPurchase or loadRemoveAdsPurchasePrice, which use it
     * without a null check.
     */
    public static ActivityCheckout getCheckout(Activity activity) {
        boolean googlePayServicesEnabled = AppVersion.isGooglePlayServicesAvailable(activity);
        if (googlePayServicesEnabled) {
            return Checkout.forActivity(activity, getBilling(activity));
        } else {
            return null;
        }
    }

    /**
     * Loads the inventory only to confirm that in-app billing is supported, then starts the
     * purchase flow. It reports -1 if billing is unsupported, 1 if the purchase state is
     * PURCHASED, 2 for error response 7, and 0 for any other state or error. It does not touch the
     * ad settings, and the listener must not be null.
     */
    public static void makeRemoveAdsPurchase(final Activity activity, final ActivityCheckout mCheckout, final PurchaseCheckListener purchaseCheckListener) {
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                final Inventory.Product product = products.get(ProductTypes.IN_APP);
                if (!product.supported) {
                    // billing is not supported, user can't purchase any products
                    purchaseCheckListener.checkComplete(-1);
                    return;
                }

                mCheckout.startPurchaseFlow(ProductTypes.IN_APP, getRemoveAdsSku(activity), null, new EmptyRequestListener<Purchase>() {
                    @Override
                    public void onSuccess(@Nonnull Purchase result) {
                        if (result.state == Purchase.State.PURCHASED) {
                            purchaseCheckListener.checkComplete(1);
                        } else {
                            purchaseCheckListener.checkComplete(0);
                        }
                    }

                    @Override
                    public void onError(int response, @Nonnull Exception e) {
                        if (response == 7) { // item already owned
                            purchaseCheckListener.checkComplete(2);
                        } else {
                            purchaseCheckListener.checkComplete(0);
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * Waits for billing to be ready, checks that purchase history is supported, then fetches the
     * whole history. It reports 2 only if the remove-ads SKU is there in the PURCHASED state and 0
     * otherwise, while a failure of either query reports -1. It never reports 1, and a null
     * listener is allowed.
     */
    public static void checkRemoveAdsPurchase(final Activity activity, ActivityCheckout mCheckout, final PurchaseCheckListener purchaseCheckListener) {

        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull final BillingRequests requests) {
                requests.isGetPurchaseHistorySupported(ProductTypes.IN_APP, new EmptyRequestListener<Object>() {
                    @Override
                    public void onSuccess(@Nonnull Object result) {
                        requests.getWholePurchaseHistory(ProductTypes.IN_APP, null, new RequestListener<Purchases>() {
                            @Override
                            public void onSuccess(@Nonnull Purchases result) {
                                if (purchaseCheckListener != null) {
                                    int purchased = 0;
                                    if (result.hasPurchase(getRemoveAdsSku(activity))) {
                                        Purchase purchase = result.getPurchase(getRemoveAdsSku(activity));
                                        if (purchase != null) {
                                            if (purchase.state == Purchase.State.PURCHASED) {
                                                purchased = 2;
                                            }
                                        }
                                    }
                                    purchaseCheckListener.checkComplete(purchased);

                                }
                            }

                            @Override
                            public void onError(int response, @Nonnull Exception e) {
                                if (purchaseCheckListener != null) {
                                    purchaseCheckListener.checkComplete(-1);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int response, @Nonnull Exception e) {
                        if (purchaseCheckListener != null) {
                            purchaseCheckListener.checkComplete(-1);
                        }
                    }
                });
            }

        });
    }

    /**
     * Asks for the remove-ads SKU details and passes its price string to the listener. It passes
     * null if billing is unsupported or the SKU is absent, and the listener must not be null.
     */
    public static void loadRemoveAdsPurchasePrice(final Activity activity, ActivityCheckout mCheckout, final PurchasePriceListener purchasePriceListener) {

        final Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        request.loadSkus(ProductTypes.IN_APP, getRemoveAdsSku(activity));
        mCheckout.loadInventory(request, new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                final Inventory.Product product = products.get(ProductTypes.IN_APP);
                if (!product.supported) {
                    // billing is not supported, user can't purchase any products
                    purchasePriceListener.priceLoaded(null);
                    return;
                }

                Sku zsm_remove_ads = product.getSku(IapHelper.getRemoveAdsSku(activity));
                if (zsm_remove_ads != null) {
                    String price = zsm_remove_ads.price;
                    purchasePriceListener.priceLoaded(price);
                } else {
                    purchasePriceListener.priceLoaded(null);
                }
            }

        });

    }

    /**
     * true clears the stored token, which getShowAds reads as ads shown, but leaves the purchase
     * time alone. false saves a new UUID, then stores the AESCrypt token and the current time. If
     * encryption throws, the new UUID is already saved but the token and time are not updated.
     */
    public static void setShowAds(Context context, boolean show) {

        if (show) {
            SettingsHelper.setShowAds(context, null);
        } else {
            String devideId = AppVersion.getDevideId(context);
            String uniqueIapId = UUID.randomUUID().toString();
            SettingsHelper.setUniqueIapId(context, uniqueIapId);
            try {
                String encrypted = IapHelper.keyToEncryptIap + uniqueIapId;
                String original = AESCrypt.encrypt(encrypted, devideId);
                SettingsHelper.setShowAds(context, original);
                SettingsHelper.setIapRemoveAdsTime(context, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false (ads hidden) only when Play Services is present, the UUID and token both
     * exist, and the token decrypts under the constant-plus-UUID string to exactly the current
     * device id. Every other case, including any exception, returns true.
     */
    public static boolean getShowAds(Context context) {
        boolean isPlayServicesAvailable = AppVersion.isGooglePlayServicesAvailable(context);

        if (isPlayServicesAvailable) {
            String devideId = AppVersion.getDevideId(context);
            String uniqueIapId = SettingsHelper.getUniqueIapId(context);
            if (uniqueIapId != null) {
                try {

                    String encrypted = SettingsHelper.getShowAds(context);
                    if (encrypted != null) {
                        String encryptionKey = IapHelper.keyToEncryptIap + uniqueIapId;
                        String decrypted = AESCrypt.decrypt(encryptionKey, encrypted);
                        if (decrypted != null && decrypted.equals(devideId)) {
                            return false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * True when ads are shown even though a nonzero purchase time is stored, as happens after the
     * four-week reset. reCheckIapValidityInternal zeroes the time when the history reports 0,
     * which ends this state.
     */
    public static boolean wasIapDeactivated(Context context) {
        boolean showAds = getShowAds(context);
        if (showAds) {
            long lastRemoveAdsPurchaseTime = SettingsHelper.getIapRemoveAdsTime(context);
            return lastRemoveAdsPurchaseTime > 0;
        }
        return false;
    }


    /**
     * Without Play Services it shows ads and reports 0, and forceCheck always queries the history.
     * Otherwise, a purchase confirmed three days ago gives 259,200,000 ms, which is past 48 hours
     * but under four weeks, so the history is queried. One confirmed a day ago reports 2 with no
     * query, and a stored time of 0 lands in the four-week branch.
     */
    public static void reCheckIapValidity(final Activity activity, ActivityCheckout mCheckout, boolean forceCheck, final ValidityCheckListener validityCheckListener) {

        boolean isPlayServicesAvailable = AppVersion.isGooglePlayServicesAvailable(activity);

        if (isPlayServicesAvailable) {
            if (forceCheck) {
                reCheckIapValidityInternal(activity, mCheckout, validityCheckListener);
            } else {
                long currentTime = System.currentTimeMillis();

                long lastRemoveAdsPurchaseTime = SettingsHelper.getIapRemoveAdsTime(activity);
                long timeSinceTransaction = (currentTime - lastRemoveAdsPurchaseTime);
                if (timeSinceTransaction > time_4weeks) {
                    // Ads come back on before the query and are hidden again only if the history
                    // reports 2. The caller's validityCheckListener is not called on this path.
                    IapHelper.setShowAds(activity, true);
                    reCheckIapValidityInternal(activity, mCheckout, new ValidityCheckListener() {
                        @Override
                        public void checkComplete(int purchaseResult) {
                            if (purchaseResult == 2) { //If already purchased
                                IapHelper.setShowAds(activity, false);
                            }
                        }
                    });
                } else if (timeSinceTransaction > time_48h) {
                    reCheckIapValidityInternal(activity, mCheckout, validityCheckListener);
                } else {
                    validityCheckListener.checkComplete(2);
                }
            }
        } else {
            IapHelper.setShowAds(activity, true);
            validityCheckListener.checkComplete(0);
        }
    }

    /**
     * A result of 2 sets the stored time to now, which restarts the 48-hour window but leaves the
     * ad token as it is. A result of 0 shows ads and zeroes the time, and -1 changes nothing. The
     * result is then passed on unchanged.
     */
    private static void reCheckIapValidityInternal(final Activity activity, ActivityCheckout mCheckout, final ValidityCheckListener validityCheckListener) {

        checkRemoveAdsPurchase(activity, mCheckout, new PurchaseCheckListener() {
            @Override
            public void checkComplete(int purchaseResult) {
                if (purchaseResult == 2) {
                    long currentTime = System.currentTimeMillis();

                    SettingsHelper.setIapRemoveAdsTime(activity, currentTime);
                } else if (purchaseResult == 0) {
                    IapHelper.setShowAds(activity, true);
                    SettingsHelper.setIapRemoveAdsTime(activity, 0);
                }
                validityCheckListener.checkComplete(purchaseResult);
            }
        });
    }


    /**
     * The context is ignored; the same constant is always returned.
     */
    private static String getRemoveAdsSku(Context context) {
        return Sku_removeAds;
    }

    /**
     * Gets -1, 0 or 2 from the history queries, 2 from the 48-hour shortcut, and 0 when Play
     * Services is missing.
     */
    public interface ValidityCheckListener {
        public void checkComplete(int purchaseResult); //-1 not supported, 0 - not purchased, 1 - purchased now, 2 - purchased already
    }

    /**
     * Only makeRemoveAdsPurchase reports 1; checkRemoveAdsPurchase reports -1, 0 or 2.
     */
    public interface PurchaseCheckListener {
        public void checkComplete(int purchaseResult); //-1 not supported, 0 - not purchased, 1 - purchased now, 2 - purchased already
    }

    public interface PurchasePriceListener {
        public void priceLoaded(String price); //null if not loaded
    }

    public static String getApiKey() {
        return API_KEY;
    }

}
