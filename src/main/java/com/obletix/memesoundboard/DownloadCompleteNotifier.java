/*
 * Runs on the UI thread once polling finds the rewarded ad loaded: closes the progress dialog,
 * then shows the ad.
 */
package com.obletix.memesoundboard;

class DownloadCompleteNotifier implements Runnable {

    final DownloadPollTask poll;

    public void run() {
        poll.owner.dismissProgressDialog();
        poll.helper.showFsAd3(poll.owner.activity);
    }

    DownloadCompleteNotifier(DownloadPollTask p) {
        poll = p;
    }
}
