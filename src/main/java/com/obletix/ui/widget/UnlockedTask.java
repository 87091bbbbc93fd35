/*
 * Runs on the UI thread once the ad loads: it marks the hand-off, hides the progress dialog and
 * shows the ad.
 */
package com.obletix.ui.widget;

class UnlockedTask implements Runnable {
    final UnlockPoller poller;

    UnlockedTask(UnlockPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.activity.returnedFromAd = true;
        poller.activity.dismissProgress();
        poller.adHelper.showFsAd3(poller.activity.activity);
    }
}
