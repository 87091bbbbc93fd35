/*
 * Import button of the recording prompt: shows a non-cancelable progress dialog, then test-plays
 * the file at path and hands the outcome to ImportResultCallback.
 */
package com.obletix.memesoundboard;

import android.content.DialogInterface;

class ImportConfirmListener implements DialogInterface.OnClickListener {

    final MainActivity2 owner;
    final String path;

    public void onClick(DialogInterface dialog, int which) {
        owner.showProgressDialog(false);
        SoundTester.play(path, new ImportResultCallback(this));
    }

    ImportConfirmListener(MainActivity2 activity, String filePath) {
        owner = activity;
        path = filePath;
    }
}
