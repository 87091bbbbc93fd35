/*
 * Shows a terms screen with an up-navigation action bar, a header joined from two strings, an ad
 * disclaimer built from the static appName and appVersion fields, and a sentence ending in an
 * uppercase link that opens the privacy policy. onCreate stores the activity reference and sets
 * the layout. It then calls setupViews, which configures the action bar and fills the three text
 * views. The static fields are read only during onCreate, so they must be assigned before the
 * screen opens to appear in the disclaimer.
 */
package com.obletix.ads.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.consent.RegionUtils;
import app.firebase.AnalyticsHelper;
import app.update.ui.BaseActivity;
import com.obletix.memesoundboard.R;

public class ZomboTermsActivity extends BaseActivity {

    /**
     * Used by the click handler, which runs after onCreate has assigned it.
     */
    private Activity activity;

    /**
     * Read once by setupDisclaimer at creation, so later changes show only after the screen is
     * recreated.
     */
    public static String appName = "xx";
    public static String appVersion = "xx";
    private void setupViews(Bundle savedInstanceState) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_bar_title_terms);
            actionBar.setElevation(0.0f);
        }
        setupHeader();
        setupTermsLink();
        setupDisclaimer();
    }

    private void setupPlaceholder() {

    }

    private void setupTermsLink() {
        TextView textView = findViewById(R.id.termsLink);

        String textOnly = getString(R.string.terms_txt);
        String link = textOnly + " " + getString(R.string.terms_link).toUpperCase();

        // Only the appended link text is styled and clickable
        int startSpan = textOnly.length() + 1;
        // Example: if terms_txt is "Read our" (8 characters), the span starts at 9, which skips
        // the joining space, and ends at the full string length.
        int endSpan = link.length();

        SpannableString spannableString = new SpannableString(link);
        // Exclusive-exclusive flags keep text inserted at either edge of the range from taking on
        // the style.
        spannableString.setSpan(new UnderlineSpan(), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RegionUtils.openPrivacyPolicy(activity);

            }
        };

        spannableString.setSpan(clickableSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    private void setupDisclaimer() {

        String text1 = getString(R.string.ad_disclaimer_txt1);
        String text2 = getString(R.string.ad_disclaimer_txt2);
        String text3 = getString(R.string.ad_disclaimer_txt3);

        // No space is added between appVersion and text3, so text3 follows the version directly.
        String disclaimerTxt = text1 + " " + appName + " " + text2 + " " + appVersion + text3;

        TextView disclaimer = (TextView) findViewById(R.id.termsDisclaimer);
        disclaimer.setText(disclaimerTxt);
    }

    private void setupHeader() {
        TextView title = (TextView) findViewById(R.id.termsHeader);
        String header = getString(R.string.terms_txt1) + " " + getString(R.string.terms_txt2);
        title.setText(header);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.getAnalytics(this);

        this.activity = this;

        enableFullscreen();
        setContentView(R.layout.activity_terms);
        // Must follow setContentView, because the setup methods look up views in this layout.
        setupViews(savedInstanceState);
        setupPlaceholder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow reports android.R.id.home. It is handled as a back press and
        // consumed by returning true.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
