/*
 * Background loop that waits for the rewarded ad requested in the owner's showLoadingAndWait. It
 * checks once a second while owner.scanning stays true, and posts exactly one notifier to the UI
 * thread before it stops.
 */
package com.obletix.memesoundboard;

import app.ads.RewardedVideoAdHelper;

class DownloadPollTask implements Runnable {

    final MainActivity2 owner;
    final RewardedVideoAdHelper helper;

    public void run() {
        try {
            while (owner.scanning) {
                // A cancel or dismiss of the cancelable dialog nulls progressDialog4, so the loop
                // ends quietly without posting anything.
                if (owner.progressDialog4 == null) {
                    owner.scanning = false;
                }
                long now = System.currentTimeMillis();
                long elapsed = now - owner.scanStartTime;
                // Example: scanStartTime was set just before this thread started, so at 16000 ms
                // without a loaded ad the timeout notifier runs.
                if (owner.scanning && elapsed > 15000) {
                    owner.scanning = false;
                    owner.runOnUiThread(new DownloadTimeoutNotifier(this));
                }
                if (owner.scanning && helper.isAdLoaded()) {
                    owner.scanning = false;
                    owner.runOnUiThread(new DownloadCompleteNotifier(this));
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    DownloadPollTask(MainActivity2 activity, RewardedVideoAdHelper h) {
        owner = activity;
        helper = h;
    }
}
