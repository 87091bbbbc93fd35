/*
 * Opens the paywall from the main screen and drives its plan cards and buttons against a billing
 * client whose catalogue and owned purchases StoreSide fills. Tests configured with
 * ShadowPlayServices get the go-pro menu item and talk to the store; the one without it only sees
 * the billing-missing message. Each test reads its outcome from the dialog or toast shown, whether
 * the paywall finishes, AdsState.shouldShowAds, and what AppPrefs recorded. AdsHost statics are
 * reset around every test so no dialog or state carries over.
 */
package com.obletix.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreSide;
import com.google.firebase.remoteconfig.RemoteValues;
import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.billing.AdsState;
import app.sound.AppPrefs;
import host.AdsHost;
import host.Host;
import host.Screens;
import host.ShadowPlayServices;
import host.Soundboard;

/** The paywall: plans, prices, buy, restore and clear, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Before
    public void setUp() {
        // Reset on both sides, so a test neither inherits nor leaves behind static ads state.
        AdsHost.resetStatics();
    }

    @After
    public void tearDown() {
        AdsHost.resetStatics();
    }

    /**
     * Gathers the texts under one card in the order Screens.texts walks them; assertions compare
     * whole lists, so order and count both matter.
     */
    private static List<String> card(Activity paywall, int id) {
        List<String> texts = new ArrayList<>();
        Screens.texts(paywall.findViewById(id), texts);
        return texts;
    }

    /**
     * A card counts as selected by the radio button inside it, not by the card view itself.
     */
    private static boolean selected(Activity paywall, int id) {
        return ((RadioButton) paywall.findViewById(id).findViewById(R.id.plan_radio)).isChecked();
    }

    /** The main screen's menu as the user opens it: the go-pro item shows only with ads and Play. */
    private static boolean goProShown(Activity main) {
        // Menu creation and preparation run in the framework's order, so any visibility set while
        // preparing is seen.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_make_recording).isVisible();
    }

    /**
     * Fails at once if the item is hidden, then waits up to 5000 ms for the paywall.
     */
    private static ZmsSubPromoActivity openFromMenu(Host.Task task) {
        assertTrue(goProShown(task.top()));
        shadowOf(task.top()).clickMenuItem(R.id.action_make_recording);
        return task.until(ZmsSubPromoActivity.class, 5000);
    }

    /**
     * Presses OK on the newest dialog and idles 100 ms so work posted by its handler runs.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
    }

    @Test
    public void withoutPlayThePlansShowAndEveryActionSaysBillingIsMissing() {
        Host.Task task = Soundboard.start();
        MainActivity2 main = (MainActivity2) task.top();
        // The record button reaches the paywall even without Play, while the menu item stays
        // hidden.
        main.findViewById(R.id.btnRecord).performClick();
        ZmsSubPromoActivity paywall = task.until(ZmsSubPromoActivity.class, 5000);
        assertNotNull("the record button opens the paywall", paywall);
        assertFalse("the menu offers pro only with Play", goProShown(main));

        // With no store details each card shows the x.xx text in place of a price.
        assertEquals(List.of("Monthly", "x.xx"), card(paywall, R.id.card_monthly_view));
        assertEquals(List.of("Yearly", "x.xx", "Save"), card(paywall, R.id.card_yearly_view));
        assertEquals(List.of("Lifetime", "x.xx", "Limited offer"), card(paywall, R.id.card_lifetime_view));
        // Monthly starts selected; picking another card moves the single selection, and the legal
        // text shows for the yearly plan but not for lifetime.
        assertTrue(selected(paywall, R.id.card_monthly_view));
        paywall.findViewById(R.id.card_lifetime_view).performClick();
        assertTrue(selected(paywall, R.id.card_lifetime_view) && !selected(paywall, R.id.card_monthly_view));
        assertEquals(View.INVISIBLE, paywall.findViewById(R.id.legal_view).getVisibility());
        paywall.findViewById(R.id.card_yearly_view).performClick();
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.legal_view).getVisibility());

        // Buy, restore and clear each show the billing-missing dialog; OK closes it before the
        // next button is tried.
        for (int button : new int[] {R.id.id_buy_button, R.id.id_lifetime_purchase, R.id.id_resell_bind_button}) {
            paywall.findViewById(button).performClick();
            assertEquals(paywall.getString(R.string.playBillingNotAvalible), AdsHost.dialogMessage());
            clickOk();
        }
        // Closing returns to the main screen with ads still on.
        paywall.findViewById(R.id.close_button).performClick();
        assertNotNull(task.until(MainActivity2.class, 5000));
        assertTrue(AdsState.shouldShowAds(main));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void storeSellingNothingClosesThePaywallWithItsError() {
        // Play is present but nothing is on sale, so opening the paywall shows the generic error
        // and OK finishes it.
        ZmsSubPromoActivity paywall = openFromMenu(Soundboard.start());
        assertNotNull(paywall);
        assertEquals(paywall.getString(R.string.somethingWrong), AdsHost.dialogMessage());
        clickOk();
        assertTrue(paywall.isFinishing());
        assertTrue(AdsState.shouldShowAds(paywall));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void pricesShowAndTheStoreCancelsEachPurchase() {
        // Prices in micros: 1_990_000 is $1.99 a month and 11_940_000 is $11.94 a year; twelve
        // months cost $23.88, so the yearly plan is half that, matching the Save 50% label.
        StoreSide.offerProducts("$9.99", 1_990_000, 11_940_000);
        Host.Task task = Soundboard.start();
        RemoteValues.set("showYearlySavingsSubs", "true");
        ZmsSubPromoActivity paywall = openFromMenu(task);
        // A filled catalogue opens without any error dialog.
        assertNull(AdsHost.dialogMessage());
        assertEquals(List.of("Monthly", "$1.99 / month"), card(paywall, R.id.card_monthly_view));
        // the "billed ... / month" part also needs the app's signing certificate, which this build lacks
        assertEquals(List.of("Yearly", "$11.94 / year", "Save 50%"), card(paywall, R.id.card_yearly_view));
        assertEquals(List.of("Lifetime", "$9.99 / one-time purchase", "Limited offer"),
                card(paywall, R.id.card_lifetime_view));

        // Nothing is owned, so buying yearly or lifetime ends in the generic error while the
        // paywall stays open for another try.
        for (int plan : new int[] {R.id.card_yearly_view, R.id.card_lifetime_view}) {
            paywall.findViewById(plan).performClick();
            paywall.findViewById(R.id.id_buy_button).performClick();
            assertTrue(Host.idleUntil(() -> AdsHost.dialogMessage() != null, 5000));
            assertEquals(paywall.getString(R.string.somethingWrong), AdsHost.dialogMessage());
            clickOk();
            assertFalse(paywall.isFinishing());
        }
        // This button restores; with nothing owned it only toasts the failure.
        paywall.findViewById(R.id.id_lifetime_purchase).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(paywall.getString(R.string.manual_restore_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(paywall.isFinishing());
        assertTrue("the app stays with ads", AdsState.shouldShowAds(paywall));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void restoredSubscriptionIsKeptAndTheMainScreenDropsItsBanner() {
        StoreSide.offerProducts("$9.99", 1_990_000, 11_940_000);
        Host.Task task = Soundboard.start();
        LinearLayout banner = task.top().findViewById(R.id.bannerAdContainer);
        // One banner view before paying, to compare with after.
        assertEquals(1, banner.getChildCount());
        ZmsSubPromoActivity paywall = openFromMenu(task);
        // The subscription becomes owned only after the paywall has opened, so only the restore's
        // own query can find it.
        StoreSide.own(BillingClient.ProductType.SUBS, "zms_pro_sub");
        paywall.findViewById(R.id.id_lifetime_purchase).performClick();
        // A successful restore finishes the paywall, turns ads off and stores the removal type.
        assertTrue(Host.idleUntil(paywall::isFinishing, 5000));
        assertEquals(paywall.getString(R.string.manual_restore_success_sub), ShadowToast.getTextOfLatestToast());
        assertFalse(AdsState.shouldShowAds(paywall));
        assertEquals(1, AppPrefs.getTypeRemoveAds(paywall));

        // After returning and idling 500 ms the main screen has removed its banner.
        MainActivity2 main = task.until(MainActivity2.class, 5000);
        Host.idleFor(500);
        assertEquals("no banner once paid", 0, ((LinearLayout) main.findViewById(R.id.bannerAdContainer)).getChildCount());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void ownedLifetimeIsRestoredByBuyAndClearConsumesIt() {
        StoreSide.offerProducts("$9.99", 1_990_000, 11_940_000);
        ZmsSubPromoActivity paywall = openFromMenu(Soundboard.start());
        // The lifetime product becomes owned after opening; buying it again restores it instead
        // and stores its product id.
        StoreSide.own(BillingClient.ProductType.INAPP, "zms_pro_lifetime");
        paywall.findViewById(R.id.card_lifetime_view).performClick();
        paywall.findViewById(R.id.id_buy_button).performClick();
        assertTrue(Host.idleUntil(paywall::isFinishing, 5000));
        assertEquals(paywall.getString(R.string.manual_restore_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AdsState.shouldShowAds(paywall));
        assertEquals("zms_pro_lifetime", AppPrefs.getSkuRemoveAds(paywall));

        // A second paywall is launched directly by intent and given 300 ms to set up before its
        // clear button consumes the purchase, leaving the store with nothing owned.
        ZmsSubPromoActivity again = (ZmsSubPromoActivity) Host.launch(
                new android.content.Intent(paywall, ZmsSubPromoActivity.class)).get();
        Host.idleFor(300);
        again.findViewById(R.id.id_resell_bind_button).performClick();
        assertTrue(Host.idleUntil(again::isFinishing, 5000));
        assertEquals("Purchases cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StoreSide.ownedCount());
    }
}
