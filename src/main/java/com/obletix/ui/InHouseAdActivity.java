/*
 * Shows either a timed in-house ad or, when isAd is false, a plain page with an up button and no
 * banner. In ad mode a CountdownThread takes 1000 ms off remainingMillis each second under the
 * activity's lock and posts timer and progress updates to the UI thread. At zero, finishCountdown
 * marks the reward granted through RewardedVideoAdHelper. onPause stops the thread and onResume
 * starts a new one from the remaining time, so the countdown advances only while the screen is
 * resumed.
 */
package com.obletix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.obletix.memesoundboard.R;

import app.ads.RewardedVideoAdHelper;
import app.firebase.AnalyticsHelper;
import app.update.ui.BaseActivity;
import app.sound.StringUtils;
import app.sound.ViewUtils;
import app.sound.WidgetHelper;

public class InHouseAdActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private boolean isAd;
    private ActionBar actionBar;

    private View closeButton;
    private TextView timerText;
    private RelativeLayout bannerLayout;

    private ProgressBar progressBar;
    private CountdownThread countdownThread;
    private boolean hasStarted;
    /**
     * readIntentExtras turns this into 10,000 ms, and updateProgress divides by it.
     */
    private final int maxCountdown = 10; //seconds

    /**
     * Written by the countdown thread and read on the UI thread. A value of 0 means the countdown
     * is over or this screen is not an ad.
     */
    private volatile long remainingMillis = 0;

    private boolean fromWidget = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.getAnalytics(this);
        activity = this;
        enableFullscreen();

        setContentView(R.layout.activity_in_house_ad);
        readIntentExtras();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAd) {
            stopTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAd) {
            // If time already ran out, finishCountdown runs again on this and every later resume,
            // repeating its reward calls.
            if (remainingMillis > 0) {
                startTimer();
            } else {
                finishCountdown();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Because back goes through this check, it is ignored in ad mode until the countdown ends;
        // non-ad screens start at 0, so back works at once.
        exitIfCountdownDone();
    }

    private void exitIfCountdownDone() {
        if (remainingMillis <= 0) {
            super.onBackPressed();
        }
    }

    private void readIntentExtras() {
        hasStarted = false;
        isAd = getIntent().getBooleanExtra("isAd", false);
        fromWidget = getIntent().getBooleanExtra("EXTRA_FROM_WIDGET", false);
        if (isAd) {
            remainingMillis = maxCountdown * 1000;
        } else {
            remainingMillis = 0;
        }
    }

    private void setupViews() {
        actionBar = getSupportActionBar();
        closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
        timerText = (TextView) this.findViewById(R.id.timer_text);
        // Shows the full 10 before the first tick; the thread's first update shows 9.
        timerText.setText(StringUtils.formatNumber(maxCountdown));

        bannerLayout = this.findViewById(R.id.banner_layout);
        bannerLayout.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (isAd) {
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                ViewUtils.setActionBarTitle(activity, actionBar, R.string.app_name);
            }
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(bannerLayout)) {
            exitIfCountdownDone();
        } else if (v.equals(closeButton)) {
            // Unlike back and the banner, the close button finishes without checking the
            // countdown.
            closeAd();
        }
    }

    private void closeAd() {
        if (fromWidget) {
            WidgetHelper.widgetRefreshed = true;
        }
        finish();
    }

    private void startTimer() {
        // Only one thread runs at a time. After stopTimer clears the field, the next resume builds
        // a new thread, since a finished Java Thread cannot be started again.
        if (countdownThread == null) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
    }

    private void stopTimer() {
        if (countdownThread != null) {
            // Takes the same monitor as the thread's synchronized block, so once this returns the
            // thread makes no further decrement and ends after its current sleep.
            synchronized (this) {
                countdownThread.running = false;
            }
            countdownThread = null;
        }
    }

    private void finishCountdown() {
        // Zero time lets back and banner taps exit; the timer text becomes X.
        remainingMillis = 0;
        timerText.setText("X");
        RewardedVideoAdHelper.getInstance(activity).setRewardGranted(true);
        RewardedVideoAdHelper.getInstance(activity).onRewardFinished(activity);
    }

    private void updateTimer(int remaining) {
        if (remaining > 0) {
            timerText.setText(StringUtils.formatNumber(remaining));
        } else {
            stopTimer();
            finishCountdown();
        }
    }

    private void updateProgress(int remaining) {
        if (remaining > 0) {
            // Example: remaining 7 gives 7 / 10 = 0.7, rounded to 70 percent. Any value above
            // maxCountdown would pass 100 and is capped.
            float remainFraction = remaining / (float) maxCountdown;
            int remainPercent = Math.round(remainFraction * 100f);
            if (remainPercent > 100) {
                remainPercent = 100;
            }

            progressBar.setProgress(remainPercent);
        } else {
            progressBar.setProgress(0);
        }
    }

    private class CountdownThread extends Thread {
        /**
         * Checked again inside the lock, since stopTimer may clear it while the loop waits for the
         * monitor.
         */
        private volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                final long finalRemainingSeconds;
                synchronized (InHouseAdActivity.this) {
                    if (!running) {
                        break;
                    }
                    // Decrements before reading, so 10,000 becomes 9,000 and shows 9. The tenth
                    // tick reaches 0, and updateTimer then stops the thread and finishes the
                    // countdown.
                    remainingMillis -= 1000;

                    finalRemainingSeconds = remainingMillis / 1000;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimer((int) finalRemainingSeconds);
                        updateProgress((int) finalRemainingSeconds);
                    }
                });
                try {
                    // The sleep is outside the lock, so stopTimer on the UI thread is not blocked
                    // for a second. An interrupt is only logged and the loop goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
