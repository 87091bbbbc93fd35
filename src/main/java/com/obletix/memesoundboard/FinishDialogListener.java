/*
 * OK handler for the thank-you dialog: it finishes the task's activity only when the task's
 * finishActivity flag is set.
 */
package com.obletix.memesoundboard;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener{
    final FinishDialogTask task;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(task.finishActivity){
            task.activity.finish();
        }
    }

    FinishDialogListener(FinishDialogTask task) {
        this.task = task;
    }
}
