/*
 * Runs on the UI thread when the ad wait times out, and opens the promo instead.
 */
package com.obletix.ui.widget;

class TimeoutTask implements Runnable {
    final UnlockPoller poller;

    TimeoutTask(UnlockPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.activity.returnedFromAd = true;
        poller.activity.dismissProgress();
        poller.activity.markAdPending();
    }
}
