/*
 * Checks that the terms screen shows the action bar title, a fixed header and a disclaimer built
 * from its static app name and version. It also checks that the clickable span in its link text
 * starts a view of the privacy policy. The statics are set before the activity is built, so the
 * texts created during setup already contain them.
 */
package com.obletix.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.obletix.memesoundboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The terms screen: its texts, and its link opens the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void termsShowTheAppAndTheirLinkOpensThePolicy() {
        Host.prepare();
        ZomboTermsActivity.appName = "Soundboard";
        ZomboTermsActivity.appVersion = "3.1";
        ZomboTermsActivity terms = Robolectric.buildActivity(ZomboTermsActivity.class).setup().get();
        assertEquals(terms.getString(R.string.action_bar_title_terms), terms.getSupportActionBar().getTitle());
        assertEquals("By using this app you agree to its terms of use.",
                ((TextView) terms.findViewById(R.id.termsHeader)).getText().toString());
        // Both "Soundboard" and "3.1" come from the statics assigned above, so this shows the
        // disclaimer is formatted from them.
        assertEquals("Ads in Soundboard are served by third parties. Version 3.1.",
                ((TextView) terms.findViewById(R.id.termsDisclaimer)).getText().toString());

        Spanned link = (Spanned) ((TextView) terms.findViewById(R.id.termsLink)).getText();
        // Only the first span is examined, so the link text must carry at least one ClickableSpan
        // or indexing spans[0] throws.
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        assertEquals("PRIVACY POLICY", link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());
        // Clicking the span with the link view starts no real browser. The shadow activity records
        // the started intent so the next line can read it back.
        spans[0].onClick(terms.findViewById(R.id.termsLink));
        Intent view = shadowOf(terms).getNextStartedActivity();
        // Only the intent's data string is compared, so any view intent carrying the policy
        // address passes.
        assertEquals("https://www.iubenda.com/privacy-policy/00000000", view.getDataString());
    }
}
