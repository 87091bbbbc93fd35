/*
 * Robolectric tests of the remote config fetch. A local web server, app.web, answers for the three
 * hosts and records every request, and configRequests pulls out the hosts asked, in order. CONFIG
 * is a document the app accepts; results are read back through NastavitveHelper. The first test
 * follows one accepted config through the ad provider settings, the emergency dialog and the
 * hidden memes of the next start. The second shows that with no accepted answer the defaults, or
 * values stored earlier, stay.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.obletix.help.NastavitveHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.MemeApp;
import host.ShadowDrawableInflater;

/**
 * The remote config, read at most every four hours from the first of its three servers
 * that answers: ad providers, an emergency message and hidden memes. The servers are placeholders
 * no name service knows; here a local server plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawableInflater.class)
public class RemoteConfigTest {

    @Rule
    public final MemeApp app = new MemeApp();

    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<appConfig>\n"
            + "  <checkFile>isZomboFile</checkFile>\n"
            + "  <banner><provider name=\"facebook\"/><provider name=\"admob\"/></banner>\n"
            + "  <interstitial><provider name=\"admob\"/></interstitial>\n"
            + "  <emergency show=\"yes\"><title>Notice</title><text>Service message</text>"
            + "<button>Read more</button><linkToOpen>www.example.com/news</linkToOpen></emergency>\n"
            + "  <hidden version=\"2\"><meme id=\"1\"/><meme id=\"45\"/></hidden>\n"
            + "</appConfig>\n";

    /**
     * Each recorded request is the URL followed by " |"; the host is parsed from the text before
     * that separator, and a request without it makes substring throw.
     */
    private List<String> configRequests() {
        List<String> asked = new ArrayList<>();
        for (String request : app.web.requests) {
            if (request.contains("/appconfig/")) {
                asked.add(java.net.URI.create(request.substring(0, request.indexOf(" |"))).getHost());
            }
        }
        return asked;
    }

    @Test
    public void configFromTheFirstServerThatAnswersIsStoredAndApplied() {
        // The first host serves another file name, so the path the app asks for is missing there
        // and it moves on to the next host.
        app.web.serve("https://www.config-one.example/appconfig/other.xml", "a server without the file");
        app.web.serve("https://www.config-two.example/appconfig/mg6_free_gplay.xml", CONFIG);
        Context context = RuntimeEnvironment.getApplication();
        Host.Task task = app.start();
        // Polled on the interstitial setting, because the config is stored after the start
        // returns.
        Host.idleUntil(() -> NastavitveHelper.getFSAdsV3(context).equals("admob"), 5000);
        // All three hosts, in the order asked: the first lacks the file, the second gets no answer
        // from the local server, and the third answers.
        assertEquals(List.of("www.config-one.example", "s3-us-west-2.amazonaws.com", "www.config-two.example"), configRequests());
        // The banner providers are stored joined by "-" in document order; the interstitial list
        // has only one.
        assertEquals("facebook-admob", NastavitveHelper.getAdsV3(context));
        assertEquals("admob", NastavitveHelper.getFSAdsV3(context));

        // the emergency message shows on the first return to the main screen, once in 8 hours
        MainActivity main = (MainActivity) task.top();
        // Each visit opens the first meme in the editor and backs out to the main screen.
        for (int visit = 0; visit < 2; visit++) {
            AlertDialog before = MemeApp.dialog();
            MemeApp.click(MemeApp.list(main), 0);
            task.until(GeneratorActivity.class, 5000).onBackPressed();
            task.until(MainActivity.class, 5000);
            Host.idleFor(300);
            // Compared by identity with the dialog from before the visit, so an older dialog is
            // not taken for a new one.
            AlertDialog shown = MemeApp.dialog() == before ? null : MemeApp.dialog();
            if (visit == 0) {
                assertEquals("Notice", shadowOf(shown).getTitle());
                assertEquals("Service message", MemeApp.message(shown));
                MemeApp.press(shown, AlertDialog.BUTTON_NEGATIVE);
                assertEquals("http://www.example.com/news", MemeApp.external(main).intent.getDataString());
            } else {
                assertEquals(null, shown);
            }
        }
        // The version from the document, 2; without an accepted config the second test reads 1.
        assertEquals("the hidden memes are stored for the next start", 2, NastavitveHelper.getCensorVersionLoaded(context));

        // the next start, within four hours: no new read, the hidden memes gone, the banner's first provider asked
        ShadowLog.clear();
        // A new start of the app, reusing the stored config time.
        main = (MainActivity) app.start().top();
        MemeApp.drawer(main, 0);
        List<String> all = MemeApp.rows(MemeApp.list(main));
        // 43 memes remain, Angry Cat among those hidden.
        assertEquals("43 memes and the blank last row", 44, all.size());
        assertFalse(all.contains("Angry Cat"));
        // Still the three requests of the first start: within the interval no new read is made.
        assertEquals(3, configRequests().size());
        List<String> banners = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerAdHelper")) {
            banners.add(item.msg);
        }
        // In the log the first banner provider is set up before the second, following the stored
        // order.
        assertTrue(banners.toString(), banners.indexOf("initFacebookAds()") >= 0
                && banners.indexOf("initFacebookAds()") < banners.indexOf("initAdmobAds()"));
    }

    @Test
    public void withoutAnAnsweringServerNothingIsStored() {
        // The checkFile value is changed, and the document is then not accepted even though the
        // host answers.
        app.web.serve("https://www.config-one.example/appconfig/mg6_free_gplay.xml", CONFIG.replace("isZomboFile", "other"));
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) app.start().top();
        Host.idleUntil(() -> configRequests().size() == 3, 5000);
        Host.idleFor(300);
        assertEquals("the defaults", "admob", NastavitveHelper.getAdsV3(context));
        // The defaults with nothing stored: "admob" for banners and an empty string for the
        // interstitial.
        assertEquals("", NastavitveHelper.getFSAdsV3(context));
        assertEquals(1, NastavitveHelper.getCensorVersionLoaded(context));
        MemeApp.drawer(main, 0);
        assertTrue(MemeApp.rows(MemeApp.list(main)).contains("Angry Cat"));

        // a later read that finds no server keeps what an earlier one stored
        NastavitveHelper.setAdsV3(context, "facebook-admob");
        // A config time of 0 makes the last read look old enough to read again, so the next start
        // asks all three hosts once more, six requests in all.
        NastavitveHelper.setConfigTime(context, 0);
        app.start();
        Host.idleUntil(() -> configRequests().size() == 6, 5000);
        Host.idleFor(300);
        assertEquals("facebook-admob", NastavitveHelper.getAdsV3(context));
    }
}
