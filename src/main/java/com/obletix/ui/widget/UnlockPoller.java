/*
 * Background loop that waits up to 15 s for a rewarded ad to load while the progress dialog stays
 * up. Each second it stops if the dialog is gone, posts TimeoutTask once more than 15000 ms have
 * passed since startTime, or posts UnlockedTask when the ad loads. Clearing awaitingUnlock before
 * posting keeps the two tasks from both running.
 */
package com.obletix.ui.widget;

import app.ads.RewardedVideoAdHelper;

class UnlockPoller implements Runnable {
    final EditWidgetActivity activity;
    final RewardedVideoAdHelper adHelper;

    UnlockPoller(EditWidgetActivity activity, RewardedVideoAdHelper adHelper) {
        this.activity = activity;
        this.adHelper = adHelper;
    }

    @Override
    public void run() {
        try {
            while (activity.awaitingUnlock) {
                if (activity.progressDialog3 == null) {
                    activity.awaitingUnlock = false;
                }
                long delta = System.currentTimeMillis() - activity.startTime;
                if (delta > 15000) {
                    activity.awaitingUnlock = false;
                    activity.activity.runOnUiThreadSafely(new TimeoutTask(this));
                }
                if (activity.awaitingUnlock && adHelper.isAdLoaded()) {
                    activity.awaitingUnlock = false;
                    activity.activity.runOnUiThreadSafely(new UnlockedTask(this));
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
