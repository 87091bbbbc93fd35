/*
 * Shows a full-screen data-consent screen. onCreate picks an action-bar title by region, reads two
 * intent extras, then calls setupViews to fill the texts and wire the buttons. The OK button
 * stores data and analytics consent and closes the screen. The second button opens ConsentDialog,
 * whose choice is stored before the app either restarts or the screen closes. Back works only when
 * the screen was opened from settings.
 */
package com.obletix.dataprotection;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obletix.memesoundboard.R;

import app.consent.RegionUtils;

import app.firebase.AnalyticsHelper;

import app.sound.AppPrefs;

import app.sound.ConsentNotifier;

public class ConsentDataActivity extends AppCompatActivity {

    /**
     * Set from EXTRA_RESTART; decides whether a ConsentDialog choice restarts the app or just
     * finishes this screen.
     */
    private boolean restartRequested;
    /**
     * Set from EXTRA_FROM_SETTINGS; enables back navigation and suppresses the ConsentGranted02
     * analytics event.
     */
    private boolean fromSettings;
    /**
     * Assigned in onCreate before setupViews runs, so the anonymous listeners below can reach the
     * activity through it.
     */
    private Activity activity;

    private ActionBar actionBar;

    private void setupViews() {
        String appName = getString(R.string.app_name);

        TextView textView1 = findViewById(R.id.textview1);
        textView1.setText(appName + " " + getString(R.string.app_data));

        TextView textView2 = findViewById(R.id.textview2);
        textView2.setText(appName + " " + getString(R.string.does_not_encrypt_warning)
                + " " + appName + " " + getString(R.string.app_data_info));

        TextView textView3 = findViewById(R.id.textview3);
        String preText = getString(R.string.consent_dialog_main) + " ";
        String appText = " " + getString(R.string.consent_dialog_main_2);
        String linkText = getString(R.string.consent_dialog_main_linkbutton);
        // The link text sits between the two parts, so the span bounds follow from the lengths: a
        // 5-char preText and a 14-char linkText give a clickable range of 5 to 19.
        String mainText = preText + linkText + appText;
        SpannableString spannableStr = new SpannableString(mainText);
        int pos1 = preText.length();
        int pos2 = pos1 + linkText.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Only the underline is removed; the span keeps the default link color from the
                // superclass.
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                RegionUtils.openPrivacyPolicy(activity);
            }
        };
        spannableStr.setSpan(clickableSpan, pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView3.setText(spannableStr);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // policy link would do nothing.
        textView3.setMovementMethod(LinkMovementMethod.getInstance());
        textView3.setHighlightColor(activity.getResources().getColor(R.color.colorPrimary));

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores data consent as 1; ConsentDialog treats only 2 as declined, so 1 shows
                // its consent switch as on.
                AppPrefs.setDataConsent(activity, 1);
                AppPrefs.setAnalyticsConsent(activity, true);
                // Called before finish; recordConsentGranted catches its own exceptions, so an
                // analytics failure cannot keep the screen open.
                recordConsentGranted();
                activity.finish();
            }
        });

        View consentButton2 = findViewById(R.id.consent_button2);
        consentButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ConsentDialog.show(activity, new ConsentDialog.ConsentChoiceListener() {
                    @Override
                    public void onConsentChanged(boolean consentGranted, boolean personalized) {
                        AppPrefs.setDataConsent(activity, 1);
                        AppPrefs.setAnalyticsConsent(activity, personalized);

                        // The dialog result is stored first, so a restarted app reads the new
                        // preferences.
                        if (restartRequested) {
                            ConsentNotifier.restartApp(activity);
                        } else {
                            activity.finish();
                        }
                    }
                });
            }
        });

        // textView1 is filled above but hidden here, so its text never shows.
        textView1.setVisibility(View.GONE);
        TextView textFooter = findViewById(R.id.textfooter);
        textFooter.setText(R.string.does_not_track_youth);
    }

    private void recordConsentGranted() {
        try {
            // The event is logged only for the flow not started from settings.
            if (fromSettings == false) {
                AnalyticsHelper.logEvent(AnalyticsHelper.getAnalytics(activity), "ConsentGranted02");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside the settings flow, back is swallowed so the user must choose through the
        // buttons.
        if (fromSettings) {
            super.onBackPressed();
        } else {
            //back pressed not allowed
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The returned instance is discarded; recordConsentGranted fetches it again when logging.
        AnalyticsHelper.getAnalytics(this);

        // The window flag is set before setContentView so the layout is laid out full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.act_consent_data);

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Checks run USA, then Brazil, then EU; a device matching several regions gets the
            // first matching title.
            if (RegionUtils.isUsa(activity)) {
                actionBar.setTitle(getString(R.string.consent_dialog_main_linkbutton) + " / " + getString(R.string.ccpa_title));
            } else if (RegionUtils.isBrazil(activity)) {
                actionBar.setTitle(getString(R.string.brazil_policy));
            } else if (RegionUtils.isEu(activity)) {
                actionBar.setTitle(getString(R.string.consent_header));
            } else {
                actionBar.setTitle(getString(R.string.consent_dialog_main_linkbutton));
            }
        }

        // Both extras default to false when absent, and they are read before setupViews so the
        // listeners see final values.
        restartRequested = getIntent().getBooleanExtra("EXTRA_RESTART", false);
        fromSettings = getIntent().getBooleanExtra("EXTRA_FROM_SETTINGS", false);

        setupViews();
    }
}
