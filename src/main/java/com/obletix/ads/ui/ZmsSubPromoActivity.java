/*
 * Drives a paywall screen that sells a monthly or yearly subscription or a lifetime product,
 * restores earlier purchases, and closes itself once the user is entitled. On the first resume,
 * initBilling connects to billing, loads the lifetime price and then the subscription offers, and
 * only after both succeed marks products as loaded. Button taps go through choosePlan, which
 * routes to a subscription, lifetime or restore flow. Each of those flows checks the network,
 * takes the shared lock, shows a progress dialog and installs a one-shot callback on the dialog
 * helper before starting its request. Each callback branch that completes then hides the dialog
 * and releases the lock on the UI thread.
 */
package com.obletix.ads.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.memesoundboard.R;
import com.obletix.ui.UnderlineTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ads.PromoAdHelper;
import app.billing.AdsState;
import app.billing.BillingHelper;
import app.billing.SubscriptionUtils;
import app.firebase.AnalyticsHelper;
import app.update.ui.BaseActivity;
import app.update.ui.ItemView;

// Billing result codes used below: 2 = already owned / restored, 1 = purchased, 0 = failed.
public class ZmsSubPromoActivity extends BaseActivity {

    /**
     * Index of the highlighted plan card: 0 monthly, 1 yearly, 2 lifetime, and -1 before
     * setupViews selects the monthly card.
     */
    private int selectedPlan;
    /**
     * True until the first onResume, so billing is initialised once per activity instance and not
     * on every return to the foreground.
     */
    private boolean firstResume;
    /**
     * Set only after the lifetime price and a non-empty subscription offer list have both loaded;
     * choosePlan acts on a tap only when this is true.
     */
    private boolean productsLoaded;
    /**
     * Destination requested by choosePlan while products were not yet loaded; -1 means none.
     */
    private int pendingPlan;

    /**
     * Subscription product whose offers fill offerDetails; passed with the chosen offer to
     * launchSubscription.
     */
    private ProductDetails productDetails;
    FirebaseAnalytics analytics;

    /**
     * Raw list of ProductDetails.SubscriptionOfferDetails, replaced as a whole each time
     * loadProductDetails gets a non-empty result.
     */
    private ArrayList offerDetails;

    private ItemView monthlyCard;
    private ItemView yearlyCard;
    private ItemView lifetimeCard;
    private UnderlineTextView legalLink;
    /**
     * Cards in the order monthly, yearly, lifetime, so a card's list index equals the plan number
     * that selectPlan receives.
     */
    private ArrayList planCards;
    Activity activity;

    /**
     * Queries one-time purchases and reports the billing code to statusListener. On code 2 it
     * records the entitlement with the message from the callback and type 0, the type used for the
     * lifetime product.
     */
    private void restoreIapPurchases(final SubscriptionUtils.StatusCallback statusListener) {
        getDialogHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int responseCode, String message) {
                // The error callback is cleared first so that it fires once and later results from
                // the dialog helper do not reach this stale handler.
                getDialogHelper().setErrorCallback(null);
                if (responseCode == 2) {
                    AdsState.setAdsState(activity, false, message, 0);
                }
                statusListener.onStatus(responseCode);
            }
        });
        getDialogHelper().queryPurchases();
    }

    /**
     * Manual restore: checks subscriptions first and falls back to one-time purchases only when no
     * subscription is reported as owned (code 2). Either success closes the screen. When both
     * checks miss, a failure toast is shown and the screen stays open.
     */
    private void restoreSubscriptions() {
        if (!checkNetworkAvailable(true)) {
            return;
        }

        // A false result means another billing flow already holds the lock, so a repeated tap
        // returns without starting a second request.
        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();
        queryActivePurchases(new SubscriptionUtils.StatusCallback() {
            @Override
            public void onStatus(final int status) {
                if (status == 2) {
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            // queryActivePurchases has already written the subscription to
                            // AdsState, so this branch only ends the dialog, unlocks and closes.
                            hideProgressDialog();
                            releaseLock();
                            Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_success_sub, Toast.LENGTH_LONG).show();
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "SubManualRestore");
                        }
                    });
                } else {
                    // The progress dialog and lock stay held across this second query and are
                    // released only in its callback.
                    restoreIapPurchases(new SubscriptionUtils.StatusCallback() {
                        @Override
                        public void onStatus(final int iapStatus) {
                            runOnUiThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    releaseLock();
                                    if (iapStatus == 2) {
                                        Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_success, Toast.LENGTH_LONG).show();
                                        PromoAdHelper.enabled = true;
                                        finish();
                                        AnalyticsHelper.logEvent(analytics, "IapManualRestore");
                                    } else {
                                        Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_fail, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Installs a one-shot purchase callback and queries the subscription product. On code 2 it
     * stores the returned sku as a type 1 entitlement before passing the code to statusListener,
     * so callers see the state already saved.
     */
    private void queryActivePurchases(final SubscriptionUtils.StatusCallback statusListener) {
        getDialogHelper().setPurchaseCallback(new SubscriptionUtils.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int responseCode, Purchase purchase, String sku) {
                getDialogHelper().setPurchaseCallback(null);
                if (responseCode == 2) {
                    AdsState.setAdsState(activity, false, sku, 1);
                }
                statusListener.onStatus(responseCode);
            }
        });
        getDialogHelper().querySubscriptions(SubscriptionUtils.subscriptionSku());

    }

    /**
     * Consumes purchases through the dialog helper, then toasts and finishes on whatever code the
     * error callback reports, because no branch checks responseCode.
     */
    private void clearPurchases() {
        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();

        getDialogHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int responseCode, String message) {
                getDialogHelper().setErrorCallback(null);
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        releaseLock();
                        Toast.makeText(ZmsSubPromoActivity.this.activity, "Purchases cleared", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        });
        getDialogHelper().consumePurchases();
    }

    /**
     * Starts the purchase of the lifetime product and maps the result: 2 means it is already
     * owned, 1 means newly bought, and both save it as type 0 and close. 0 shows the error dialog
     * and keeps the screen open. Any other code only hides the dialog and releases the lock.
     */
    private void purchaseLifetime() {
        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();
        getDialogHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int responseCode, String sku) {
                getDialogHelper().setErrorCallback(null);
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        releaseLock();
                        if (responseCode == 2) {
                            Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_success, Toast.LENGTH_LONG).show();
                            AdsState.setAdsState(ZmsSubPromoActivity.this.activity, false, "zms_pro_lifetime", 0);
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "IapAutoRestore");
                        } else if (responseCode == 1) {
                            Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
                            AdsState.setAdsState(ZmsSubPromoActivity.this.activity, false, "zms_pro_lifetime", 0);
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "IapPurchaseOk");
                        } else if (responseCode == 0) {
                            showErrorDialog(false);
                            AnalyticsHelper.logEvent(analytics, "IapPurchaseFail");
                        }
                    }
                });
            }
        });

        // The callback is installed before the purchase starts, so a result that arrives
        // immediately is still handled.
        getDialogHelper().purchaseProduct("zms_pro_lifetime");
        AnalyticsHelper.logEvent(analytics, "IapPurchaseStart");
    }

    /**
     * Buys the subscription offer for plan, where 1 is yearly and any other value is monthly.
     * Returns before touching the lock or dialog when offerDetails has no matching base plan, for
     * example before offers have loaded. Result codes are handled like purchaseLifetime, but the
     * entitlement is stored with the returned sku as type 1.
     */
    final void purchaseSubscription(int plan) {
        ProductDetails.SubscriptionOfferDetails selectedOffer = findSubscriptionOffer(plan);
        if (selectedOffer == null) {
            return;
        }

        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();

        getDialogHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
            @Override
            public void onError(int responseCode, String sku) {
                getDialogHelper().setErrorCallback(null);
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        releaseLock();

                        if (responseCode == 2) {
                            String manualRestoreSuccess = activity.getString(R.string.manual_restore_success_sub);
                            Toast.makeText(ZmsSubPromoActivity.this.activity, manualRestoreSuccess, Toast.LENGTH_LONG).show();
                            AdsState.setAdsState(ZmsSubPromoActivity.this.activity, false, sku, 1);
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "SubAutoRestore");
                        } else if (responseCode == 1) {
                            Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
                            AdsState.setAdsState(ZmsSubPromoActivity.this.activity, false, sku, 1);
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "SubPurchaseOk");
                        } else if (responseCode == 0) {
                            showErrorDialog(false);
                            AnalyticsHelper.logEvent(analytics, "SubPurchaseFail");
                        }
                    }
                });
            }
        });

        getDialogHelper().launchSubscription(productDetails, selectedOffer);
        AnalyticsHelper.logEvent(analytics, "SubPurchaseStart");
    }

    /**
     * Linear search of offerDetails for the base plan id picked by plan; for example, plan 0 maps
     * to the monthly id. Returns the first match, or null when none is found.
     */
    private ProductDetails.SubscriptionOfferDetails findSubscriptionOffer(int plan) {
        ProductDetails.SubscriptionOfferDetails selectedOffer = null;
        String selectedPlanId;
        if (plan == 1) {
            selectedPlanId = "zms-pro-sub-year";
        } else {
            selectedPlanId = "zms-pro-sub-mon";
        }

        for (Object item : offerDetails) {
            ProductDetails.SubscriptionOfferDetails offer = (ProductDetails.SubscriptionOfferDetails) item;
            if (offer.getBasePlanId().equals(selectedPlanId)) {
                selectedOffer = offer;
                break;
            }
        }

        return selectedOffer;
    }

    /**
     * Fills the two feature lines by joining string resources with a spaced bullet, three features
     * on the top line and two on the bottom.
     */
    private void setFeatureTexts() {
        TextView featuresTopView = (TextView) findViewById(R.id.text_features_top);
        String featuresTop = getString(R.string.feature_text_no_ads);
        featuresTop += " \u2022 ";
        featuresTop += getString(R.string.feature_text_no_watermark);
        featuresTop += " \u2022 ";
        featuresTop += getString(R.string.feature_text_pro_photos);
        featuresTopView.setText(featuresTop);

        TextView featuresBottomView = (TextView) findViewById(R.id.text_features_bottom);
        String featuresBottom = getString(R.string.feature_text_pro_themes);
        featuresBottom += " \u2022 ";
        featuresBottom += getString(R.string.feature_text_updates);
        featuresBottomView.setText(featuresBottom);
    }

    /**
     * Builds the three selectable cards with their colours, backgrounds, title and badge text.
     * Each card's listener calls selectPlan with its own index. The "x.xx" subtitle is overwritten
     * through setSubtitle once prices arrive.
     */
    private void createPlanCards() {
        View cardMonthlyView = findViewById(R.id.card_monthly_view);
        monthlyCard = new ItemView(false, R.color.colorPrimary, R.drawable.bkg_offer_green, R.color.colorWhite,
                R.drawable.bkg_square, getString(R.string.paywall_plan_monthly), "x.xx",
                "", cardMonthlyView, new ItemView.ItemSelectionListener() {

            @Override
            public void onSelected() {
                selectPlan(0);
            }
        });

        View cardYearlyView = findViewById(R.id.card_yearly_view);
        yearlyCard = new ItemView(true, R.color.colorPrimary, R.drawable.bkg_offer_green, R.color.colorWhite,
                R.drawable.bkg_square, getString(R.string.paywall_plan_yearly), "x.xx",
                getString(R.string.paywall_best_value), cardYearlyView, new ItemView.ItemSelectionListener() {
            @Override
            public void onSelected() {
                selectPlan(1);
            }
        });

        View cardLifetimeView = findViewById(R.id.card_lifetime_view);
        lifetimeCard = new ItemView(true, R.color.MKC4, R.drawable.bkg_offer_purple, R.color.colorWhite,
                R.drawable.bkg_square_purple, getString(R.string.paywall_plan_lifetime), "x.xx",
                getString(R.string.paywall_limited_offer), cardLifetimeView, new ItemView.ItemSelectionListener() {
            @Override
            public void onSelected() {
                selectPlan(2);
            }
        });

        // The insertion order must match the plan numbers 0, 1 and 2 because selectPlan matches
        // cards by list index.
        planCards = new ArrayList();
        planCards.add(monthlyCard);
        planCards.add(yearlyCard);
        planCards.add(lifetimeCard);
    }

    /**
     * Must run before setupViews; otherwise it would reset selectedPlan to -1 after setupViews has
     * selected the monthly card.
     */
    private void initState() {
        firstResume = true;
        productsLoaded = false;
        pendingPlan = -1;
        offerDetails = new ArrayList();
        selectedPlan = -1;
    }

    /**
     * Hides the action bar and wires the buttons. legalLink and the plan cards are created before
     * selectPlan(0) because selectPlan iterates planCards and toggles legalLink.
     */
    private void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        legalLink = findViewById(R.id.legal_view);

        findViewById(R.id.close_button)
                .setOnClickListener(this::onCloseClicked);
        createPlanCards();
        setFeatureTexts();
        selectPlan(0);
        findViewById(R.id.id_buy_button)
                .setOnClickListener(this::onBuyClicked);
        // This view triggers choosePlan(3), the restore path, not a purchase.
        findViewById(R.id.id_lifetime_purchase)
                .setOnClickListener(this::onRestoreClicked);
        findViewById(R.id.id_resell_bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPurchases();
            }
        });
    }

    /**
     * Asks for prices of the pro product ids. A non-empty map counts as success: it reports true
     * and then shows the lifetime price on the UI thread. An empty map reports false.
     */
    private void checkOwnedProducts(SubscriptionUtils.BooleanCallback statusListener) {
        List productIds = AdsState.proProductIds(activity);
        getDialogHelper().queryPrices(productIds, new BillingHelper.MapCallback() {
            @Override
            public void onResult(final HashMap tempPrices) {
                if (tempPrices.size() > 0) {
                    statusListener.onResult(true);
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            showLifetimePrice(tempPrices);
                        }
                    });
                } else {
                    statusListener.onResult(false);
                }

            }
        });
    }

    /**
     * Chains three asynchronous steps: connect, then load the lifetime price, then load
     * subscription offers. Only when all three succeed is productsLoaded set. A failure at any
     * step hides the dialog, releases the lock and shows the error dialog with true, so each exit
     * path unlocks exactly once.
     */
    private void initBilling() {
        if (!checkNetworkAvailable(false)) {
            return;
        }

        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();
        getDialogHelper().initConnection(new BillingHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    checkOwnedProducts(new SubscriptionUtils.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                loadProductDetails(new SubscriptionUtils.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (result) {
                                            productsLoaded = true;
                                            hideProgressDialog();
                                            releaseLock();
                                        } else {
                                            hideProgressDialog();
                                            releaseLock();
                                            showErrorDialog(true);
                                        }
                                    }
                                });
                            } else {
                                hideProgressDialog();
                                releaseLock();
                                showErrorDialog(true);
                            }
                        }
                    });
                } else {
                    hideProgressDialog();
                    releaseLock();
                    showErrorDialog(true);
                }
            }
        });
    }

    /**
     * Loads offers for the subscription product. A non-empty list replaces offerDetails in place
     * and renders prices on the UI thread. An empty list reports false, which initBilling treats
     * as a load failure.
     */
    private void loadProductDetails(SubscriptionUtils.BooleanCallback statusListener) {
        getDialogHelper().queryProductDetails(SubscriptionUtils.subscriptionSku(), new SubscriptionUtils.ProductsCallback() {
            @Override
            public void onProductDetails(ProductDetails details, List offers) {
                // statusListener is told true before productDetails and offerDetails are assigned
                // in the lines below, so the caller's continuation runs before those fields
                // change.
                if (offers.size() > 0) {
                    statusListener.onResult(true);
                    productDetails = details;
                    offerDetails.clear();
                    offerDetails.addAll(offers);
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            showPrices(offers);
                        }
                    });
                } else {
                    statusListener.onResult(false);
                }
            }
        });
    }

    /**
     * Highlights only the card whose index equals plan and deselects the rest; a plan outside 0 to
     * 2 would leave every card unselected.
     */
    private void selectPlan(int plan) {
        selectedPlan = plan;
        for (int index = 0; index < planCards.size(); index++) {
            ItemView components = (ItemView) planCards.get(index);
            if (index == plan) {
                components.updateSelection(true);
            } else {
                components.updateSelection(false);
            }
        }

        // INVISIBLE hides the legal link for the lifetime plan while keeping its layout space, so
        // the screen does not shift when plans are switched.
        if (plan == 2) {
            legalLink.setVisibility(View.INVISIBLE);
        } else {
            legalLink.setVisibility(View.VISIBLE);
        }
    }

    private void applyStatusBarColor() {
        Window window = this.getWindow();
        // setStatusBarColor takes effect only while the window draws system bar backgrounds, hence
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusDark));
    }

    /**
     * For plan 0 or 1, first checks whether a subscription is already owned. Code 2 restores it
     * and closes the screen. Any other code leads to a purchase of the chosen plan.
     */
    private void handleSubscriptionPlan(int plan) {
        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();

        getDialogHelper().setPurchaseCallback(new SubscriptionUtils.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int responseCode, Purchase purchase, String sku) {
                getDialogHelper().setPurchaseCallback(null);
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // The lock is released before purchaseSubscription, which re-checks the
                        // network and acquires the lock again through tryAcquireLock on its own.
                        releaseLock();
                        if (responseCode == 2) {
                            Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_success, Toast.LENGTH_LONG).show();
                            AdsState.setAdsState(ZmsSubPromoActivity.this.activity, false, sku, 1);
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "SubAutoRestore");
                        } else {
                            purchaseSubscription(plan);
                        }
                    }
                });
            }
        });

        getDialogHelper().querySubscriptions(SubscriptionUtils.subscriptionSku());
    }

    /**
     * Lifetime path: an owned subscription is restored first. Otherwise the lifetime product is
     * checked, restored on code 2, and bought through purchaseLifetime for any other code.
     */
    private void handleLifetimeRestore() {
        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (!tryAcquireLock()) {
            return;
        }

        showProgressDialog();
        queryActivePurchases(new SubscriptionUtils.StatusCallback() {
            @Override
            public void onStatus(final int status) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 2) {
                            hideProgressDialog();
                            releaseLock();
                            Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_success_sub, Toast.LENGTH_LONG).show();
                            PromoAdHelper.enabled = true;
                            finish();
                            AnalyticsHelper.logEvent(analytics, "SubAutoRestore");
                        } else {
                            // no subscription restored - check the lifetime product, purchase it if not owned
                            getDialogHelper().setErrorCallback(new BillingHelper.ErrorCallback() {
                                @Override
                                public void onError(int responseCode, String sku) {
                                    getDialogHelper().setErrorCallback(null);
                                    runOnUiThreadSafely(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Dialog and lock are released before purchaseLifetime
                                            // because that method takes both again itself.
                                            hideProgressDialog();
                                            releaseLock();
                                            if (responseCode == 2) {
                                                Toast.makeText(ZmsSubPromoActivity.this.activity, R.string.manual_restore_success, Toast.LENGTH_LONG).show();
                                                AdsState.setAdsState(ZmsSubPromoActivity.this.activity, false, "zms_pro_lifetime", 0);
                                                PromoAdHelper.enabled = true;
                                                finish();
                                                AnalyticsHelper.logEvent(analytics, "IapAutoRestore");
                                            } else {
                                                purchaseLifetime();
                                            }
                                        }
                                    });
                                }
                            });
                            getDialogHelper().checkProduct("zms_pro_lifetime");
                        }
                    }
                });
            }
        });
    }

    /**
     * Plans 0 and 1 are subscriptions; 2 and anything above go to the lifetime flow.
     */
    private void handlePlan(int plan) {
        if (plan <= 1) {
            handleSubscriptionPlan(plan);
        } else {
            handleLifetimeRestore();
        }
    }

    /**
     * Sets the lifetime card subtitle to the price stored under the lifetime product id, followed
     * by " / " and the lifetime label.
     */
    private void showLifetimePrice(HashMap tempPrices) {
        String tip = getString(R.string.lifetime);
        String formattedPrice = (String) tempPrices.get("zms_pro_lifetime");
        formattedPrice += " / ";
        formattedPrice += tip;
        lifetimeCard.setSubtitle(formattedPrice);
    }

    /**
     * Uses only the first pricing phase of the monthly offer, producing a subtitle such as price
     * followed by " / " and the monthly label.
     */
    private void showMonthlyPrice(ProductDetails.SubscriptionOfferDetails tempPrice) {
        String tip = getString(R.string.paywall_monthly);

        ProductDetails.PricingPhase pricingPhase = tempPrice.getPricingPhases().getPricingPhaseList().get(0);
        String formattedPrice = pricingPhase.getFormattedPrice()
                + " / " + tip;
        monthlyCard.setSubtitle(formattedPrice);
    }

    /**
     * Routes each offer by base plan id to the matching card; offers with other ids are ignored.
     * The per-month figure for the yearly card is computed only when BillingHelper.isPlayAvailable
     * returns true, otherwise it stays null and is left out.
     */
    private void showPrices(List offers) {
        for (Object object : offers) {
            ProductDetails.SubscriptionOfferDetails tempPrice = (ProductDetails.SubscriptionOfferDetails) object;
            if (tempPrice.getBasePlanId().equals("zms-pro-sub-mon")) {
                showMonthlyPrice(tempPrice);
            } else if (tempPrice.getBasePlanId().equals("zms-pro-sub-year")) {
                int yearlySavings = yearlySavingsPercent(offers);
                String amountPerMonth = null;

                if (BillingHelper.isPlayAvailable(this.activity)) {
                    amountPerMonth = formatMonthlyEquivalent(offers);
                }
                showYearlyPrice(tempPrice, yearlySavings, amountPerMonth);
            }
        }
    }

    /**
     * Builds the yearly subtitle as price " / " yearly, with "(billed <amount> / monthly)"
     * appended when amountPerMonth is given. The badge shows the best-value text plus the rounded
     * percent, for example "... 44%".
     */
    private void showYearlyPrice(ProductDetails.SubscriptionOfferDetails tempPrice, int percent, String amountPerMonth) {
        String tip = getString(R.string.paywall_yearly);
        ProductDetails.PricingPhase pricingPhase = tempPrice.getPricingPhases().getPricingPhaseList().get(0);
        String formattedPrice = pricingPhase.getFormattedPrice() + " / " + tip;
        if (amountPerMonth != null) {
            formattedPrice = formattedPrice + " (" + getString(R.string.billed) + " " + amountPerMonth + " / " + getString(R.string.paywall_monthly) + ")";
        }
        yearlyCard.setSubtitle(formattedPrice);
        String saveTip = getString(R.string.paywall_best_value);
        saveTip = saveTip + " " + percent + "%";
        yearlyCard.setLabel(saveTip);
    }

    /**
     * Divides the yearly first-phase price in micros by 12 and then by one million, and formats it
     * in the yearly offer's currency. For example, 19,990,000 micros becomes 1.66583, shown at the
     * currency's usual precision, such as 1.67.
     */
    private String formatMonthlyEquivalent(List offers) {
        double monthlyPriceMicros = 1;
        double yearlyPriceMicros = 12;
        String currencyCode = "";
        for (Object object : offers) {
            ProductDetails.SubscriptionOfferDetails tempPrice = (ProductDetails.SubscriptionOfferDetails) object;
            if (tempPrice.getBasePlanId().equals("zms-pro-sub-mon")) {
                ProductDetails.PricingPhase pricingPhase = tempPrice.getPricingPhases().getPricingPhaseList().get(0);
                monthlyPriceMicros = pricingPhase.getPriceAmountMicros();
            } else if (tempPrice.getBasePlanId().equals("zms-pro-sub-year")) {
                ProductDetails.PricingPhase pricingPhase = tempPrice.getPricingPhases().getPricingPhaseList().get(0);
                yearlyPriceMicros = pricingPhase.getPriceAmountMicros();
                currencyCode = pricingPhase.getPriceCurrencyCode();
            }
        }

        Currency currency = Currency.getInstance(currencyCode);

        String langCode = Locale.getDefault().getLanguage();
        // A locale built from the language alone controls separators and symbol placement, while
        // setCurrency makes the symbol and decimals follow the offer's currency.
        Locale locale = new Locale(langCode);

        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(currency);

        double monthlyPrice = yearlyPriceMicros;
        monthlyPrice /= 12;
        monthlyPrice /= 1000000;
        return format.format(monthlyPrice);
    }

    /**
     * Compares the yearly price with twelve monthly payments, using the first pricing phase of
     * each. For example, a monthly price of 2,990,000 and a yearly price of 19,990,000 give 100 ×
     * (1 − 19.99 / 35.88) ≈ 44.29, which rounds to 44. When neither plan is in the list, the
     * defaults 1 and 12 give 0.
     */
    private int yearlySavingsPercent(List offers) {
        double monthlyPrice = 1;
        double yearlyPrice = 12;
        for (Object object : offers) {
            ProductDetails.SubscriptionOfferDetails tempPrice = (ProductDetails.SubscriptionOfferDetails) object;
            if (tempPrice.getBasePlanId().equals("zms-pro-sub-mon")) {
                ProductDetails.PricingPhase pricingPhase = tempPrice.getPricingPhases().getPricingPhaseList().get(0);
                monthlyPrice = pricingPhase.getPriceAmountMicros();
            } else if (tempPrice.getBasePlanId().equals("zms-pro-sub-year")) {
                ProductDetails.PricingPhase pricingPhase = tempPrice.getPricingPhases().getPricingPhaseList().get(0);
                yearlyPrice = pricingPhase.getPriceAmountMicros();
            }
        }
        double percent = 100 * (1 - (yearlyPrice / (monthlyPrice * 12)));
        return (int) Math.round(percent);
    }

    /**
     * Destinations 0 to 2 are plans and 3 is restore. When products are not loaded, it stores the
     * destination in pendingPlan and restarts billing initialisation instead of acting on the tap.
     */
    private void choosePlan(int destination) {
        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (productsLoaded) {
            pendingPlan = -1;
            if (destination <= 2) {
                handlePlan(destination);
            } else {
                restoreSubscriptions();
            }
        } else {
            pendingPlan = destination;
            initBilling();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        // activity is assigned before any billing callback can use it, and the layout is set
        // before setupViews looks up views.
        super.onCreate(state);
        analytics = AnalyticsHelper.getAnalytics(this);
        activity = this;
        enableFullscreen();
        this.setContentView(R.layout.activity_subpromo);
        applyStatusBarColor();
        initState();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Billing starts here rather than in onCreate and runs once, because firstResume is
        // cleared on the first pass.
        if (firstResume) {
            firstResume = false;
            initBilling();
        }
    }

    private void onCloseClicked(View button) {
        finish();
    }

    private void onBuyClicked(View button) {
        // Passes the highlighted card's index, so the buy button buys whichever plan was last
        // selected.
        choosePlan(selectedPlan);
    }

    private void onRestoreClicked(View button) {
        choosePlan(3);
    }
}
