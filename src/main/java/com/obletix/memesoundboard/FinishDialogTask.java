/*
 * Shows the thank-you dialog when run on the UI thread, with an OK button handled by
 * FinishDialogListener. The constructor's cancelable argument is stored as finishActivity: true
 * makes the dialog non-cancelable and makes OK finish the activity, while false leaves it
 * cancelable and OK only closes it.
 */
package com.obletix.memesoundboard;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obletix.memesoundboard.R;

class FinishDialogTask implements Runnable{
    final SettingsActivity settingsActivity;
    final Activity activity;
    final boolean finishActivity;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.thank_you);

        builder.setPositiveButton(R.string.ok, new FinishDialogListener(this));

        if(finishActivity){
            builder.setCancelable (false);
        }

        builder.show();
    }

    FinishDialogTask(SettingsActivity settingsActivity, Activity activity, boolean cancelable){
        this.settingsActivity = settingsActivity;
        this.activity = activity;
        this.finishActivity = cancelable;
    }
}
