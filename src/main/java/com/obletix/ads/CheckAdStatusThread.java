/*
 * Background loop that calls CheckAdStatusListener.checkAdsNow and then sleeps sleepTime
 * milliseconds, until disableChecking ends it.
 */
package com.obletix.ads;

public class CheckAdStatusThread extends Thread {
    private final long sleepTime;
    private CheckAdStatusListener checkAdStatusListener;
    private boolean doRun;

    public CheckAdStatusThread(long sleepTime, CheckAdStatusListener checkAdStatusListener) {
        this.sleepTime = sleepTime;
        this.checkAdStatusListener = checkAdStatusListener;
        doRun = true;
    }

    public void run() {
        while (doRun) {
            try {
                // The lock pairs with disableChecking: once that returns, any check in progress
                // has finished and no further check starts.
                synchronized (this) {
                    if (checkAdStatusListener != null) {
                        checkAdStatusListener.checkAdsNow();
                    }
                }
                Thread.sleep(sleepTime);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void disableChecking() {
        synchronized (this) {
            doRun = false;
            checkAdStatusListener = null;
        }
    }


    public static interface CheckAdStatusListener {
        public void checkAdsNow();
    }


}
