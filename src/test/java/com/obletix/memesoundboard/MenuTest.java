/*
 * Checks the main screen's options menu under Robolectric. Each item is clicked through the
 * activity's shadow, and the test inspects the intent the activity started or the dialog it
 * showed. click returns the next started intent after a short idle, and clickButton presses a
 * button on the most recent dialog, which may be either an AndroidX or a framework AlertDialog.
 * Rating asks first and then opens the store. When nothing can handle that, it falls back to the
 * web store page, and when that also fails it shows a toast. The back key is also tested, since it
 * asks before the app exits.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AdsHost;
import host.Host;
import host.Soundboard;

/** The main screen's menu: feedback, messenger, rate, share, about, other apps; back asks first. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * For items that show a dialog instead of starting an activity, the returned intent is ignored
     * by the caller.
     */
    private static Intent click(MainActivity2 main, int item) {
        shadowOf(main).clickMenuItem(item);
        // The 100 ms idle lets work posted by the click run before the started intent is read.
        Host.idleFor(100);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void clickButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The base Dialog type has no getButton, and the app shows both AndroidX and framework
        // alert dialogs, so each kind is cast separately.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Host.idleFor(100);
    }

    @Test
    public void linksOpenMailMessengerShareAndTheStorePage() {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        String app = main.getString(R.string.app_name);

        // Feedback is wrapped in a chooser, and the mail intent itself travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = click(main, R.id.action_social_send_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        // The subject pairs the app name with the version string.
        assertEquals(app + " 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The chat link opens as a plain VIEW intent with a web address, without a chooser.
        Intent messenger = click(main, R.id.action_social_messenger);
        assertEquals(Intent.ACTION_VIEW, messenger.getAction());
        assertEquals("https://m.me/ExampleMemePage", messenger.getDataString());

        // Share is also a chooser. Its inner intent carries one text line made of the app name and
        // the store page address.
        Intent share = click(main, R.id.action_social_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app + ": https://play.google.com/store/apps/details?id=com.obletix.memesoundboard",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate first shows a confirmation dialog; only its positive button opens the store app
        // link.
        click(main, R.id.action_social_rate);
        assertEquals(main.getString(R.string.rate_app_message), AdsHost.dialogMessage());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.obletix.memesoundboard",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreAppTheWebStoreOpensAndWithNoBrowserAToastSaysSo() {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // With checkActivities on, starting an intent that no activity resolves fails. This makes
        // the store app link unopenable here.
        shadowOf(main.getApplication()).checkActivities(true);
        click(main, R.id.action_social_rate);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Neither the store app link nor the web page resolves yet, so the app ends on the
        // failedApp toast.
        assertEquals(main.getString(R.string.failedApp), ShadowToast.getTextOfLatestToast());

        String web = "https://play.google.com/store/apps/details?id=com.obletix.memesoundboard";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the web store address makes that single intent resolvable. The
        // second attempt therefore reaches the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        click(main, R.id.action_social_rate);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutAndOtherAppsDialogs() {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        click(main, R.id.action_about);
        // About is a framework AlertDialog, read through ShadowAlertDialog. Its title is the app
        // name followed by a v-prefixed version.
        android.app.AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name) + " v1.0", shadowOf(about).getTitle().toString());
        assertEquals(main.getString(R.string.aboutText), shadowOf(about).getMessage().toString());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
        assertFalse(about.isShowing());

        click(main, R.id.action_share_pro_dialog);
        // The offers dialog uses its own layout. One entry opens a package's store page, and the
        // other opens a store search.
        Dialog offers = ShadowDialog.getLatestDialog();
        offers.findViewById(R.id.app_meme_generator).performClick();
        assertEquals("market://details?id=com.obletix.MemeGenerator",
                shadowOf(main).getNextStartedActivity().getDataString());
        offers.findViewById(R.id.app_gif_video_meme).performClick();
        String search = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(search, search.startsWith("market://search?q="));
        // The close button dismisses the dialog itself.
        offers.findViewById(R.id.dialog_btn_close).performClick();
        assertFalse(offers.isShowing());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity2 main = (MainActivity2) Soundboard.start().top();
        // Back does not finish the activity straight away. It asks first: the negative button
        // keeps the activity, and the positive button finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_confirm_exit), AdsHost.dialogMessage());
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
