/*
 * Shared base for the app's activities: it forwards pause, resume and destroy to an optional
 * banner helper, records a usage session on each pause, and re-applies the fullscreen preference
 * on every resume. It also holds a lazily created billing session, at most one progress dialog and
 * a simple busy flag. Dialogs are posted through runOnUiThreadSafely, so nothing is shown once the
 * activity is destroyed. Subclasses that want the banner callbacks call initLifecycleDelegate
 * first; otherwise each delegate call is skipped by its null check.
 */
package app.update.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obletix.memesoundboard.R;

import app.ads.BannerAdHelper;
import app.billing.BillingSession;
import app.billing.Dialogs;
import app.sound.AppPrefs;
import app.sound.UsageTracker;
import app.ui.DeviceUtils;
import app.storage.ExternalStorageHelper;
import ui.dialogs.ShareDialogs;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first getDialogHelper call and released in onDestroy; stays null if never
     * requested.
     */
    private BillingSession dialogHelper;
    private BannerAdHelper lifecycleDelegate;
    /**
     * Non-null while a dialog from showProgressDialog is tracked; cleared only by
     * hideProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Set on each resume and handed to UsageTracker on the following pause, so a session spans one
     * resume to the next pause.
     */
    private long lastResumeTime;
    /**
     * Starts true, the same value enableFullscreen sets, so applyFullscreenFlags touches the
     * window only when the saved preference differs from it.
     */
    private boolean fullscreenEnabled = true;
    private boolean busy = false;

    protected void enableFullscreen() {
        if (AppPrefs.isFullScreenMode(this)) {
            fullscreenEnabled = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            fullscreenEnabled = true;
        }
    }

    /**
     * Returns true only when external storage and Google Play are both available. With
     * showErrorDialog true, a missing card shows the mem_card_not_available message; with the card
     * present, a missing Play shows the billing error dialog. At most one dialog appears per call.
     */
    protected boolean checkNetworkAvailable(boolean showErrorDialog) {

        boolean allowOpenActivity = false;
        if (ExternalStorageHelper.isAvailable(this)) {
            boolean googlePlayAvailable = DeviceUtils.isGooglePlayAvailable(this);
            if (googlePlayAvailable) {
                allowOpenActivity = true;
            } else if (showErrorDialog) {
                Dialogs.showErrorDialog(this);
            }
        } else if (showErrorDialog) {
            ShareDialogs.showMessageDialog(getString(R.string.mem_card_not_available), this);
        }
        return allowOpenActivity;
    }

    /**
     * Drops the action once the activity is destroyed; otherwise runOnUiThread runs it at once on
     * the UI thread or posts it from any other thread.
     */
    public void runOnUiThreadSafely(Runnable action) {
        if (!isDestroyed()) {
            runOnUiThread(action);
        }
    }

    protected void initLifecycleDelegate() {
        lifecycleDelegate = new BannerAdHelper(this);
    }

    protected void releaseDelegate() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // Banner and billing resources are released before super.onDestroy runs.
        if (lifecycleDelegate != null) {
            lifecycleDelegate.cleanUpBannerAd2();
        }
        if (dialogHelper != null) {
            dialogHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onPause2();
        }
        UsageTracker.trackSession(this, lastResumeTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onResume2();
        }
        applyFullscreenFlags();

        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Example: fullscreenEnabled is true and the user turned the preference off elsewhere. The
     * next resume adds FORCE_NOT_FULLSCREEN, clears FULLSCREEN and stores false, and later resumes
     * with the same preference do nothing.
     */
    private void applyFullscreenFlags() {
        // switch the window flags only when the mode changed
        if (AppPrefs.isFullScreenMode(this)) {
            if (!fullscreenEnabled) {
                fullscreenEnabled = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }

        } else {
            if (fullscreenEnabled) {
                fullscreenEnabled = false;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Not reentrant: once busy is set, every caller gets false, including the thread that set it,
     * until releaseLock runs. Example: two quick taps give true, then false.
     */
    public synchronized boolean tryAcquireLock() {

        if (busy) {
            return false;
        } else {
            busy = true;
            return true;
        }
    }

    public synchronized void releaseLock() {
        busy = false;
    }

    /**
     * Synchronized so that concurrent first callers share one BillingSession for this activity.
     */
    public synchronized BillingSession getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new BillingSession(this);
        }
        return dialogHelper;
    }

    /**
     * With finishOnClose true the dialog cannot be cancelled, so only OK closes it and OK finishes
     * the activity; with false, OK or back just dismiss it.
     */
    protected void showErrorDialog(final boolean finishOnClose) {
        runOnUiThreadSafely(new ErrorDialogTask(this, finishOnClose));
    }

    class ErrorDialogTask implements Runnable {
        final BaseActivity activity;
        final boolean finishOnClose;

        ErrorDialogTask(BaseActivity activity, boolean finishOnClose) {
            this.activity = activity;
            this.finishOnClose = finishOnClose;
        }

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.somethingWrong)
                    .setPositiveButton(R.string.ok, new ErrorDialogClickListener(this));
            if (finishOnClose) {
                builder.setCancelable(false);
            }
            builder.show();
        }

        class ErrorDialogClickListener implements DialogInterface.OnClickListener {
            final ErrorDialogTask task;

            ErrorDialogClickListener(ErrorDialogTask task) {
                this.task = task;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (task.finishOnClose) {
                    task.activity.finish();
                }
            }
        }
    }

    protected void showProgressDialog() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                // A call while a dialog is tracked does nothing. The dialog is cancelable and the
                // field is cleared only by hideProgressDialog, so a dialog closed with the back
                // key still stops new ones until hide runs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
