/*
 * Runs the launch sequence that can end by opening MainActivity2 and finishing itself. The first
 * onStart waits on a worker for both a fixed 1.2-second delay and sound initialization. It then
 * continues on the UI thread with the notification permission and, when ads apply, storage
 * permission, a restore step and consent. Several steps hand control to another screen or a system
 * dialog, so the chain resumes from onActivityResult, onRequestPermissionsResult or onResume. The
 * flags needsConsent, awaitingSelection, selectionDone and awaitingSettings steer it there. Only
 * awaitingSelection is carried across recreation, through the saved instance state.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import app.ads.PromoAdHelper;
import app.billing.AdsState;
import app.billing.AutoProRestore;
import app.consent.AppodealConsentHelper;
import app.consent.ConsentLauncher;
import app.consent.RegionUtils;
import app.consent.TcfConsentReader;
import app.firebase.AnalyticsHelper;
import app.firebase.CrashlyticsHelper;
import app.firebase.RemoteConfigHelper;
import app.sound.AppPrefs;
import app.sound.NotificationPermissions;
import u7.SoundInitializer;
import app.storage.ExternalStorageHelper;
import app.update.ui.BaseActivity;

public class SplashActivity extends BaseActivity{

    private Activity activity;
    /**
     * Set in onDestroy; startInit's worker checks it before posting checkStartup.
     */
    private boolean destroyed = false;
    /**
     * Makes onStart start the init sequence once per instance.
     */
    private boolean firstStart = true;
    private AppodealConsentHelper consentHelper;
    /**
     * True when showConsentIfEligible returned true in goToNext, or after showConsentIfEligible
     * has run; while it is set, each onResume calls goToNext again.
     */
    private boolean needsConsent = false;
    /**
     * True while the screen launched with request code 11 is awaited; it is saved across
     * recreation as isWaitingForConsentOrPro.
     */
    private boolean awaitingSelection;
    /**
     * A selection result that arrived while awaitingSelection was false; showConsentOrPro replays
     * it after recreation.
     */
    private Intent pendingIntent;
    /**
     * Raised by the 400 ms worker in handleSelection and consumed once by resumeFlow.
     */
    private boolean selectionDone;
    /**
     * Raised when the storage request opens the settings screen; resumeFlow consumes it on the
     * next resume.
     */
    private boolean awaitingSettings;


    /**
     * doCheck is passed through unchanged to the helper. When consent comes back granted, the
     * chain moves to goToNext. Otherwise checkConsent decides between moving on and showing the
     * consent-or-pro screen.
     */
    private void showConsent(final boolean doCheck) {
        consentHelper = new AppodealConsentHelper(new AppodealConsentHelper.ConsentListener() {
            @Override
            public void onConsentLoaded() {

            }

            @Override
            public void onConsentFinished(boolean hasConsent) {
                if (hasConsent) {
                    goToNext();
                } else {
                    checkConsent();
                }
            }
        });

        consentHelper.requestConsentUpdate(activity, doCheck);
    }

    /**
     * Reaches showConsentOrPro only when the remote flag is on, the prefs record that the consent
     * screen was shown earlier, and the stored consent is not valid. In every other case it calls
     * goToNext.
     */
    private void checkConsent() {
        if (RemoteConfigHelper.isShowConsentOrPro(activity)) {
            if (AppPrefs.getAppodealCMngShown(activity)) {
                TcfConsentReader reader = new TcfConsentReader();

                if (reader.hasValidConsent(activity)) {
                    goToNext();
                } else {
                    showConsentOrPro();
                }
            } else {
                goToNext();
            }
        } else {
            goToNext();
        }
    }

    /**
     * Called on each onResume; it retries goToNext when an earlier step left needsConsent set,
     * such as after a cancelled selection screen.
     */
    private void proceedIfReady() {
        if (needsConsent == true) {
            goToNext();
        }
    }

    private void handleSelection(Intent data) {
        if (awaitingSelection) {
            awaitingSelection = false;
            // The chosen path goes on by itself, so the next onResume must not start main too.
            needsConsent = false;
            // A missing extra defaults to true and takes the promo branch.
            boolean adFreePurchased = data.getBooleanExtra("EXTRA_SELECTION", true);
            if (adFreePurchased) {
                PromoAdHelper.openPromo(activity, false);

                // The worker only raises selectionDone after 400 ms; the next onResume that sees
                // it reruns checkPermissionFlow.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        selectionDone = true;
                    }
                });
                th.start();

            } else {
                showConsent(true);
            }
        } else {
            // Kept for showConsentOrPro, which hands it back here once awaitingSelection is true
            // again.
            pendingIntent = data;
        }
    }

    private void goToNext() {
        // MainActivity2 opens only when showConsentIfEligible returns false; otherwise onResume
        // retries through proceedIfReady.
        needsConsent = RegionUtils.showConsentIfEligible(activity, false);

        if (!needsConsent) {
            goToMain();
        }
    }

    /**
     * A callback status of 0 opens the settings screen and marks awaitingSettings; any other
     * status goes straight to checkStorage.
     */
    private void requestPermission() {
        if (!isDestroyed()) {
            if (ExternalStorageHelper.isGranted(activity)) {
                checkStorage();
            } else {
                ExternalStorageHelper.request(SplashActivity.this, new ExternalStorageHelper.StoragePermissionCallback() {

                    @Override
                    public void onResult(int permissionStatus) {
                        if (permissionStatus == 0) {
                            awaitingSettings = true;
                            ExternalStorageHelper.openSettings(activity);
                        } else {
                            checkStorage();
                        }
                    }
                });

            }
        }
    }

    /**
     * The storage step runs only when ads are shown; otherwise the chain jumps to goToNext.
     */
    private void checkPermissionFlow() {
        if (AdsState.shouldShowAds(activity)) {
            requestPermission();
        } else {
            goToNext();
        }
    }

    /**
     * When ads are shown, a successful restore goes to goToNext and a failed one shows consent
     * without the check.
     */
    private void checkStorage() {
        if (AdsState.shouldShowAds(activity)) {
            AutoProRestore restore = new AutoProRestore(this, new AutoProRestore.RestoreCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        goToNext();
                    } else {
                        showConsent(false);
                    }
                }
            });
            restore.start2();
        } else {
            goToNext();
        }
    }

    /**
     * Handles at most one pending step per resume, and selectionDone takes precedence over
     * awaitingSettings.
     */
    private void resumeFlow() {
        if (selectionDone) {
            selectionDone = false;
            checkPermissionFlow();
        } else if (awaitingSettings){
            awaitingSettings = false;
            showConsentAfterDelay();
        }
    }

    private void checkStartup() {
        if (NotificationPermissions.hasNotificationPermission(this)) {
            checkPermissionFlow();
        } else {
            // The answer continues in onRequestPermissionsResult.
            NotificationPermissions.promptNotificationPermission(this);
        }
    }

    private void showConsentOrPro() {
        // needsConsent is set first so that a cancelled screen still continues through
        // proceedIfReady on the next resume.
        needsConsent = true;
        awaitingSelection = true;
        if (waitingRestored) {
            waitingRestored = false;
            // A cancelled screen leaves no result and continues as onResume would.
            if (pendingIntent != null) {
                handleSelection(pendingIntent);
            } else {
                goToNext();
            }
        } else {
            // Request code 11 is the one onActivityResult matches.
            ConsentLauncher.startConsentActivityForResult(activity, 11);
        }
    }

    /**
     * Restored from the saved state; true means the activity was recreated while the selection
     * screen was awaited, so that screen is not launched again.
     */
    private boolean waitingRestored;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as false.
        waitingRestored = savedInstanceState.getBoolean("isWaitingForConsentOrPro");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("SplashActivity", "onSaveInstanceState");
        outState.putBoolean("isWaitingForConsentOrPro", awaitingSelection);
        super.onSaveInstanceState(outState);
    }


    /**
     * Records the finished splash in the prefs before starting MainActivity2, then finishes so the
     * splash leaves the back stack.
     */
    private void goToMain() {
        AppPrefs.setSplashInitComplete(activity, true);
        Intent intent = new Intent(activity, MainActivity2.class);
        startActivity(intent);
        finish();
    }

    /**
     * The delay thread and the init thread run in parallel, so the splash lasts at least 1.2
     * seconds, or longer if initialization is slower. An interrupted join still proceeds to
     * checkStartup.
     */
    private void startInit() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                Thread splashThread = createSplashThread();
                Thread initThread = createInitThread();

                splashThread.start();
                initThread.start();

                try {
                    splashThread.join();
                    initThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!destroyed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkStartup();
                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Used after returning from the settings screen. With storage granted, checkStorage runs at
     * once. Otherwise a progress dialog shows for 5 seconds and checkStorage runs anyway.
     */
    private void showConsentAfterDelay() {
        if (ExternalStorageHelper.isGranted(activity)) {
            checkStorage();
        } else {
            showProgressDialog();
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    hideProgressDialog();

                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            checkStorage();
                        }
                    });
                }
            });
            th.start();
        }

    }

    private Thread createInitThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                            SoundInitializer.initialize(activity);
                        }
        });
    }

    private Thread createSplashThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called at the end of every onStart; it does nothing in this class.
     */
    private void hookStart() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            // The remote config check and the init sequence are started only on the first onStart
            // of the instance.
            RemoteConfigHelper.checkRemoteConfig(activity);

            startInit();
        }
        hookStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Resets every flag on creation; onRestoreInstanceState may then set waitingRestored from
        // the saved state.
        destroyed = false;
        firstStart = true;
        awaitingSelection = false;
        selectionDone = false;
        awaitingSettings = false;
        waitingRestored = false;
        pendingIntent = null;


        CrashlyticsHelper.logCrashlyticsEvent(this);
        AnalyticsHelper.getAnalytics(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onDestroy() {
        Log.i("SplashActivity", "onDestroy()");
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for request 11 reach handleSelection; any other outcome is left
        // to proceedIfReady in onResume.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                handleSelection(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2 is the notification request of checkStartup: granted or not, the chain goes on.
        if (requestCode == 2) {
            checkPermissionFlow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending steps from resumeFlow run before the needsConsent retry.
        resumeFlow();
        proceedIfReady();
    }
}
