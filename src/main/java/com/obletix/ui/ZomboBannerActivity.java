/*
 * Base activity for screens that may show a banner ad. It forwards resume, pause and destroy to an
 * optional BannerAdHelper and records usage time between each resume and the pause that follows
 * it. Subclasses opt into the banner by calling initZomboBannerAd.
 */
package com.obletix.ui;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obletix.ads.BannerAdHelper;
import com.obletix.help.AppUsage;
import com.obletix.help.SettingsHelper;

public class ZomboBannerActivity extends AppCompatActivity {
    /**
     * Stays null unless initZomboBannerAd is called, which is why every lifecycle hook checks it
     * first.
     */
    private BannerAdHelper bannerAdHelper;
    private long onResumeTime;

    /**
     * Sets the fullscreen window flag only when the user setting is on.
     */
    protected void applyFullScreenAndLocale() {
        if (SettingsHelper.getFullScreenMode(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(bannerAdHelper != null) {
            bannerAdHelper.onResume();
        }
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bannerAdHelper != null) {
            bannerAdHelper.onPause();
        }
        // The start time comes from the latest onResume.
        AppUsage.storeUseTime(this, onResumeTime);
    }

    @Override
    protected void onDestroy() {
        if(bannerAdHelper != null) {
            bannerAdHelper.cleanUpBannerAd();
        }
        super.onDestroy();
    }

    protected void initZomboBannerAd() {
        bannerAdHelper = new BannerAdHelper(this);
    }

    protected void runOnUiSafeThread(Runnable runnableToRun) {
        // Work posted after the activity is destroyed is dropped rather than run on a dead
        // activity.
        if(!isDestroyed()) {
            this.runOnUiThread(runnableToRun);
        }
    }
}
