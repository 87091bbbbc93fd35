/*
 * Runs on the UI thread when the 15-second poll gives up: closes the progress dialog and shows a
 * long centered toast saying the video could not load.
 */
package com.obletix.memesoundboard;

import android.widget.Toast;

import app.sound.ToastUtils;

class DownloadTimeoutNotifier implements Runnable {

    final DownloadPollTask poll;

    public void run() {
        poll.owner.dismissProgressDialog();
        ToastUtils.makeCenteredToast(poll.owner.activity, R.string.dialog_unable_to_load_video, Toast.LENGTH_LONG).show();
    }

    DownloadTimeoutNotifier(DownloadPollTask p) {
        poll = p;
    }
}
