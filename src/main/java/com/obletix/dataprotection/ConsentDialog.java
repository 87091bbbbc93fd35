/*
 * Builds and shows an alert dialog with two switches preloaded from AppPrefs. The switch states go
 * to a listener only when OK is pressed; Cancel just dismisses. Callers go through the static show
 * method, which creates the instance and builds the dialog in one step.
 */
package com.obletix.dataprotection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.obletix.memesoundboard.R;

import app.sound.AppPrefs;

public class ConsentDialog {

    private Activity activity;
    private ConsentChoiceListener listener;
    private AlertDialog dialog;

    private SwitchCompat consentSwitch;
    private SwitchCompat personalizedSwitch;
    private LinearLayout optionsLayout;

    private void applyChoices() {
        // consentSwitch is set only in buildDialog; before that nothing is reported.
        if (consentSwitch != null) {
            boolean consentGranted = consentSwitch.isChecked();
            boolean personalized = personalizedSwitch.isChecked();
            if (listener != null) {
                listener.onConsentChanged(consentGranted, personalized);
            }
        }
    }

    private ConsentDialog(Activity activity, ConsentChoiceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View viewDialog = layoutInflater.inflate(R.layout.dialog_consent, null);
        dialog.setView(viewDialog);

        consentSwitch = viewDialog.findViewById(R.id.consent_switch);
        personalizedSwitch = viewDialog.findViewById(R.id.personalized_switch);
        optionsLayout = viewDialog.findViewById(R.id.options_layout);

        // A stored value of 2 unchecks the switch; any other value, including 1 written by
        // ConsentDataActivity, checks it.
        if (AppPrefs.getDataConsent(activity) == 2) {
            consentSwitch.setChecked(false);
        } else {
            consentSwitch.setChecked(true);
        }

        personalizedSwitch.setChecked(AppPrefs.getAnalyticsConsent(activity));

        optionsLayout.setVisibility(View.GONE);

        View okButton = viewDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choices are read and reported before dismissing, while the switch views still
                // hold the user's states.
                applyChoices();
                dialog.dismiss();
            }
        });

        View cancelButton = viewDialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns an instance whose dialog is already showing.
     */
    public static ConsentDialog show(Activity activity, ConsentChoiceListener listener) {
        ConsentDialog consentDialog = new ConsentDialog(activity, listener);
        consentDialog.buildDialog();
        return consentDialog;
    }

    public interface ConsentChoiceListener {
        void onConsentChanged(boolean consentGranted, boolean personalized);
    }
}
