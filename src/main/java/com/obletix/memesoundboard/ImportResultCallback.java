/*
 * Handles the test-playback verdict for ImportConfirmListener's file: a playable file goes to
 * copyAndImport, which leaves the progress dialog open; otherwise the dialog closes and an OK-only
 * alert says the file cannot play.
 */
package com.obletix.memesoundboard;

import androidx.appcompat.app.AlertDialog;

class ImportResultCallback implements SoundTester.PlaybackCallback {

    final ImportConfirmListener confirm;

    public void onResult(boolean playable) {
        if (playable) {
            confirm.owner.copyAndImport(confirm.path);

        } else {
            confirm.owner.dismissProgressDialog();
            AlertDialog.Builder adb = new AlertDialog.Builder(confirm.owner.activity);
            adb.setMessage(R.string.msg_audio_file_unable_to_play);
            adb.setPositiveButton(R.string.ok, null);
            adb.show();
        }
    }

    ImportResultCallback(ImportConfirmListener listener) {
        confirm = listener;
    }
}
