/*
 * Shows a two-button choice screen and returns which button was pressed to the caller as a boolean
 * result. The title combines two strings around the uppercased app name, with the name in bold.
 * Back is ignored, so the screen ends only through finishWithSelection.
 */
package com.obletix.dataprotection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.obletix.memesoundboard.R;

import app.firebase.AnalyticsHelper;

import app.update.ui.BaseActivity;

public class ConsentOrProActivity extends BaseActivity {

    private Activity activity;

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        TextView titleTextView = findViewById(R.id.title_textview);

        String nagBuyProString = getString(R.string.nag_buy_pro);
        String pro_nag = getString(R.string.pro_nag);
        // A leading space separates the name from the preceding text, and the name is uppercased.
        String appName = " " + getString(R.string.app_name).toUpperCase();
        String finalPrefString = nagBuyProString + appName + pro_nag;

        SpannableString spannableStr = new SpannableString(finalPrefString);
        int pos1 = nagBuyProString.length();
        // The bold range covers only the app name. For example, a 10-char nag text, " APP" (4
        // chars) and a 6-char pro_nag give a 20-char string and a bold range of 10 to 14.
        int pos2 = finalPrefString.length() - pro_nag.length();
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTextView.setText(spannableStr);

        View okButton = findViewById(R.id.ok_pro_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection(true);
            }
        });

        View noButton = findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection(false);
            }
        });
    }

    private void finishWithSelection(boolean value){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_SELECTION",value);
        // RESULT_OK is set for both buttons, so the caller must read EXTRA_SELECTION: true for
        // ok_pro_button, false for no_button.
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    /**
     * Empty on purpose, so back cannot close the screen without a result.
     */
    @Override
    public void onBackPressed() {
        //prevent this activity from pressing back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        AnalyticsHelper.getAnalytics(this);

        setContentView(R.layout.activity_consent_or_pro);

        initViews();
    }
}
