/*
 * Main screen of a soundboard: five SoundGridFragment tabs in a ViewPager, a search overlay, a
 * ViewFlipper bar showing the last played sound, and the flows for playing, sharing, saving,
 * setting ringtones, recording and importing sounds. Playback goes through soundActionListener,
 * which uses either a list with a new player per tap or one reusable player per sound in a
 * SparseArray, chosen by a preference, and trims one player each time more than 15 are live.
 * Option-sheet choices store a pendingAction code plus the sound and ringtone type, and
 * executePendingAction runs and clears the code once any storage permission is settled. Imports
 * run from the picker result through worker threads that copy into a cache file, prompt,
 * test-play, copy into the custom sounds folder and add the sound on the UI thread.
 * progressDialog4, scanning and scanStartTime are shared by these flows, by StorageScanThread and
 * by DownloadPollTask.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.InterstitialAdLauncher;
import app.ads.PromoAdHelper;
import app.ads.RewardedVideoAdHelper;
import app.billing.AdsState;
import app.billing.BillingHelper;
import app.billing.Dialogs;
import app.billing.SubscriptionUtils;
import app.firebase.AnalyticsHelper;
import app.firebase.RemoteConfigHelper;
import u7.AppDirectories;
import u7.SoundManager;
import app.sound.AppPrefs;
import app.sound.ChangeTracker;
import app.sound.ConsentNotifier;
import app.sound.FileCopier;
import app.sound.IntentHelper;
import app.sound.NotificationPermissions;
import app.sound.RecordAudioPermissions;
import app.sound.SharedIntentState;
import app.sound.SocialLinks;
import app.sound.StoragePermissions;
import app.sound.StringUtils;
import app.sound.ToastUtils;
import app.sound.UsageTracker;
import app.sound.ViewUtils;
import app.sound.WidgetHelper;
import app.sounds.FileIntents;
import app.sounds.PlaybackSession;
import app.sounds.RingtoneHelper;
import app.sounds.Sound;
import app.sounds.SoundActionHandler;
import app.sounds.SoundSearch;
import app.storage.ExternalStorageHelper;
import app.ui.ActivityHolder;
import app.ui.DeviceUtils;
import app.ui.PlayerRegistry;
import app.ui.SoundGridFragment;
import app.update.ui.BaseActivity;
import app.update.ui.UpdateNotifier;
import soundlist.SoundOptionsSheet;
import ui.dialogs.BottomSheetFragment;
import ui.dialogs.SaveSoundDialog;
import ui.dialogs.ShareDialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends BaseActivity {

    /**
     * Set to this in onCreate before anything else uses it; serves as the Context here and for the
     * notifier and listener classes of this package.
     */
    Activity activity;

    private FirebaseAnalytics analytics;

    private ActionBar actionBar;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * True: each tap builds a new player kept in mediaPlayerList, so taps overlap. False: each
     * sound reuses one player found through mediaPlayerSparse. Re-read from preferences in
     * initState and on every onResume.
     */
    private boolean useMediaPlayerList = true;
    private boolean firstStart = true;

    /**
     * Tab shown when the views are built (1 from initState), then updated on each tab selection.
     */
    private int selectedTab;
    /**
     * Code read by executePendingAction: 0 opens the audio file picker, 1 sets a ringtone type, 2
     * opens the sound-set prompt for pendingSoundIndex, 3 the same prompt for the last played
     * sound, 4 the save dialog; -1 means nothing pending.
     */
    private int pendingAction;

    /**
     * Set when the user is sent to the system write-settings page, so the next onResume finishes
     * the ringtone action through handlePendingWriteSettings.
     */
    private boolean waitingForSettings = false;
    /**
     * Id (sound.getPosition()) of the sound picked in the option sheet for a deferred action; -1
     * when none. Cleared after use by saveSoundSet, shareSoundSet and setAlarmOrRingtone.
     */
    private int pendingSoundIndex = -1;
    /**
     * Id of the most recently tapped sound, recorded in getRank; the share button of the
     * now-playing bar acts on it.
     */
    private int pendingSoundId = -1;
    /**
     * Type passed to RingtoneHelper.setAsRingtone: 0 ringtone, 1 notification, 2 alarm, -1 when
     * none is pending.
     */
    private int pendingRingtoneType = -1;
    private boolean pendingFlag = false;
    private boolean firstResume = true;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * True while the search fragment replaces the tabs; onPrepareOptionsMenu then hides every menu
     * item except search.
     */
    private boolean inSearchMode;
    private FrameLayout fragmentContainer;
    private SoundGridFragment searchFragment;

    /**
     * Lets maybeShowRatePrompt run only on the first onResume after initState.
     */
    private boolean checkPromo = true;
    private long soundDelay;
    private boolean unusedFlag = true;
    /**
     * Set once the sound-set prompt opens; the next onResume clears it and calls
     * showFlipperLoadingThenReady.
     */
    private boolean pendingSearchShow = false;

    /**
     * Handed to the grid fragments through getSoundActionListener: getRank plays a tapped sound,
     * applyToView opens the option sheet for a sound.
     */
    private SoundActionHandler soundActionListener = new SoundActionHandler() {
        // Synchronized on this anonymous handler, not on the activity, so it does not share a lock
        // with the activity's synchronized methods. Both play methods return -1 on every path, so
        // the result is always -1. The finally block records the sound id and shows its title even
        // if playback throws.
        @Override
        public synchronized int getRank(final Sound sound) {
            try {
                // Child 1 is the now-playing bar; updateFlipperState selects it again whenever the
                // title text is non-empty.
                viewFlipper.setDisplayedChild(1);
                resetFirstLaunchFlag();

                if (useMediaPlayerList) {
                    return playSoundMultiPlayer(sound);
                } else {
                    return playSoundSinglePlayer(sound);
                }

            } finally {
                pendingSoundId = sound.getPosition();
                nowPlayingText.setText(sound.getTitle());
            }
        }

        @Override
        public void applyToView(final Sound sound, View view) {
            // The sheet receives the sound's custom and favorite flags, which decide the options
            // it offers, and the main layout's height.
            SoundOptionsSheet sheet =
                    SoundOptionsSheet.newInstance(
                            new SoundOptionsSheet.Listener() {
                                @Override
                                public void onOptionSelected(
                                        SoundOptionsSheet.Option option
                                ) {
                                    // logAction is the operation name sent to analytics;
                                    // trackShare also decides whether the per-sound id event is
                                    // logged, which logShareEvent skips for custom sounds anyway.
                                    String logAction = null;
                                    boolean trackShare = true;

                                    switch (option) {

                                        // The three ringtone options differ only in
                                        // pendingRingtoneType; each goes through the storage check
                                        // before applyRingtoneWithPermission asks for
                                        // write-settings access.
                                        case SET_NOTIFICATION:
                                            pendingSoundIndex = sound.getPosition();
                                            pendingRingtoneType = 1;
                                            pendingAction = 1;
                                            runActionAfterPermission();
                                            logAction = "notification";
                                            break;

                                        case SET_ALARM:
                                            pendingSoundIndex = sound.getPosition();
                                            pendingRingtoneType = 2;
                                            pendingAction = 1;
                                            runActionAfterPermission();
                                            logAction = "alarm";
                                            break;

                                        case SET_RINGTONE:
                                            pendingSoundIndex = sound.getPosition();
                                            pendingRingtoneType = 0;
                                            pendingAction = 1;
                                            runActionAfterPermission();
                                            logAction = "ringtone";
                                            break;

                                        // Saving also needs storage permission below Android 12,
                                        // so it takes the same permission path as the ringtone
                                        // options.
                                        case SAVE:
                                            pendingSoundIndex = sound.getPosition();
                                            pendingAction = 4;
                                            runActionAfterPermission();
                                            logAction = "save";
                                            break;

                                        // Sharing runs at once without the storage check;
                                        // executePendingAction clears the code afterwards.
                                        case SHARE:
                                            pendingSoundIndex = sound.getPosition();
                                            pendingAction = 2;
                                            executePendingAction();
                                            logAction = "share";
                                            break;

                                        case EDIT:
                                            editSound(sound);
                                            trackShare = false;
                                            break;

                                        // Removal can be undone: the sound leaves the lists now,
                                        // and its file is deleted only when the snackbar closes
                                        // without undo.
                                        case REMOVE_CUSTOM:
                                            showRemoveCustomSnackbar(sound);
                                            trackShare = false;
                                            break;

                                        // Add and remove both toggle the same flag; the snackbar
                                        // text then follows the new state, and its undo toggles it
                                        // back.
                                        case ADD_FAVORITE:
                                            sound.toggleSelected();
                                            showFavoriteSnackbar(sound);
                                            logAction = "favoriteAdd";
                                            trackShare = false;
                                            break;

                                        case REMOVE_FAVORITE:
                                            sound.toggleSelected();
                                            showFavoriteSnackbar(sound);
                                            logAction = "favoriteRemove";
                                            trackShare = false;
                                            break;

                                        default:
                                            trackShare = false;
                                            break;
                                    }

                                    logShareEvent(trackShare, sound, logAction);
                                }
                            },
                            sound.isCustom(),
                            sound.isSelected(),
                            findViewById(R.id.main_layout).getHeight()
                    );
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
    };


    private int mediaPlayerKeyCounter = 0;
    /**
     * expectedImports and importedCount are reset by handleActivityResult and compared in
     * maybeFinishImport after each added sound.
     */
    private int expectedImports = 0;
    private int importedCount = 0;
    private SparseArray fragmentsByPosition = new SparseArray();

    /**
     * Shared wait flag: set by showLoadingAndWait and StorageScanThread, and setting it false from
     * any thread or dialog listener ends whichever wait loop is running.
     */
    boolean scanning = false;
    /**
     * Start of the current wait; DownloadPollTask times out 15000 ms after it and
     * StorageScanThread 10000 ms after it.
     */
    long scanStartTime = 0;
    /**
     * The single progress dialog used by the import, save, sound-set and ad-wait flows; null
     * whenever none is showing.
     */
    ProgressDialog progressDialog4;
    private StorageScanThread scanThread;

    /**
     * Single-player mode: players keyed by the sound's playerKey from nextPlayerKey.
     */
    private SparseArray mediaPlayerSparse;
    /**
     * Multi-player mode: players in start order, so index 0 is the oldest.
     */
    private List mediaPlayerList;

    /**
     * Filled by loadSoundsInBackground and null until then; stopAllPlayers checks for null before
     * walking it.
     */
    private List soundList;

    private TabLayout tabLayout;
    private CoordinatorLayout coordinatorLayout;

    private ViewFlipper viewFlipper;
    private TextView nowPlayingText;


    // ------------------------- Ads-related --------------------------------------------------

    private void showStartupAd() {

        // adType 0 picks the purchase-expiry check, any other value the subscription check. With
        // ads on, only pro users run a check, with paid=true; with ads off the check runs with
        // paid=false, so a status of 2 restarts the app state only in the paid case.
        int adType = AppPrefs.getTypeRemoveAds(activity);

        if (AdsState.shouldShowAds(activity)) {
            if (AdsState.isPro(activity)) {
                if (adType == 0) {
                    showRewardAd(true);
                } else {
                    showPromoDialog(true);
                }
            }
        } else {

            if (adType == 0) {
                showRewardAd(false);
            } else {
                showPromoDialog(false);
            }
        }
    }

    /**
     * File whose import waits because an interstitial was shown; processPendingFile imports it on
     * the next onResume.
     */
    private File pendingFile;

    // ------------------------- UI / Tabs / Layout -----------------------------------------------------
    private void resetDownloadsTab() {
        // Index 4 is the downloads tab in setupPagerAdapter's order; it reloads after a favorite
        // change, and the favorites are saved asynchronously.
        SoundGridFragment soundGridFragment = getFragment(4);
        if (soundGridFragment != null) {
            soundGridFragment.loadData();
        }

        SoundManager.getInstance().saveFavoritesAsync(activity);
    }

    private void refreshTabs() {
        // Calls refresh on every registered grid, while notifyFragmentsDataSetChanged calls
        // loadData; used whenever players start, finish or are stopped. Positions whose fragment
        // has not registered are skipped.
        Log.i("MainActivity2L", "refreshTabs size: " + pagerAdapter.getCount());

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            SoundGridFragment soundGridFragment = getFragment(i);
            if (soundGridFragment != null) {
                soundGridFragment.refresh();
            }
        }
    }

    private void notifyFragmentsDataSetChanged() {
        Log.i("MainActivity2L", "notifiyFragmentsDataSetChanged size: " + pagerAdapter.getCount());

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            SoundGridFragment soundGridFragment = getFragment(i);
            if (soundGridFragment != null) {
                soundGridFragment.loadData();
            }
        }
    }

    private void restartAppState(boolean delayConsent) {
        // Releases the lifecycle delegate inherited from BaseActivity and shows the consent flow;
        // reached after a paid status of 2, a changed list-order preference, or a set
        // PromoAdHelper.enabled.
        releaseDelegate();
        ConsentNotifier.showConsent(activity);
        if (delayConsent) {
            ConsentNotifier.showConsent(activity);
        }
    }

    private void showRemoveCustomSnackbar(final Sound sound) {
        // downloaded is used as the pending-removal mark: it stays true unless undo clears it, and
        // onDismissed deletes the sound only while it is still true.
        sound.downloaded = true;
        // The removed positions are kept so undo can put the sound back at the same places in the
        // lists.
        final int[] positions = SoundManager.getInstance().removeAndGetIndices(sound);
        String message = getString(R.string.snackbar_removed_from_list);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.BLACK);
        snackbar.setAction(R.string.snackbar_action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.downloaded = false;
                SoundManager.getInstance().restoreSound(sound, positions);
                notifyFragmentsDataSetChanged();
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Every way of closing the snackbar ends here, including after undo, where
                // downloaded is false and nothing is deleted.
                if (sound.downloaded) {
                    SoundManager.getInstance().deleteSound(activity, sound);
                    // Widget updates run on their own thread after the delete, keeping that work
                    // off the UI thread.
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WidgetHelper.invalidateWidgetsWithDeletedCustomSound(activity, sound.getPath());
                        }
                    });
                    th.start();
                }
            }
        });
        snackbar.show();

        notifyFragmentsDataSetChanged();
    }

    /**
     * Opens the rename dialog for saving a sound by id. The callback shows the progress dialog
     * while saving, closes it on failure or finish, and after a finish shows the flipper's ad
     * child when ads apply.
     */
    private void startSoundDownload(final int soundId) {
        FileIntents.Callback callback = new FileIntents.Callback() {
            @Override
            public void onStarted() {
                showProgressDialog(false);
            }

            @Override
            public void onFailed() {
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();

                // The flipper change is posted to the UI thread, while dismissProgressDialog
                // already posts its own work.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFlipperLoadingThenReady();
                    }
                });
            }
        };

        Sound soundById = SoundManager.getInstance().getSoundById(activity, soundId);
        SaveSoundDialog saveDialog = new SaveSoundDialog(activity, soundById, callback);
        saveDialog.showRenameDialog();
    }

    private void onAddCustomSound() {
        // Code 0 makes executePendingAction open the picker, whose result arrives as request 10 in
        // handleActivityResult.
        this.pendingAction = 0;
        runActionAfterPermission();
        AnalyticsHelper.logEvent(analytics, "CustomSoundAdd");
    }

    private void resetFirstLaunchFlag() {
        // Only the very first tap writes the preference; afterwards it returns early without
        // writing.
        if (!AppPrefs.isFirstPlay(activity)) {
            return;
        }
        AppPrefs.setFirstPlay(activity, false);
    }

    private void importFileAsCustomSound(File file) {

        // Builds a CUSTOM Sound from the file's parent folder, full name, name without extension
        // and the extension with a leading dot; if no extension is found it stays null.
        // getParentFile() must be non-null, which holds for the files built in the custom sounds
        // folder.
        String fileName = file.getName();
        String fileParentPath = file.getParentFile().getAbsolutePath();
        String title = StringUtils.removeExtension(fileName);
        String extension = StringUtils.getFileExtension(fileName);

        if (extension != null) {
            extension = "." + extension;
        }

        Sound sound = new Sound(fileParentPath, fileName, title, extension, null);
        sound.kind = Sound.SoundKind.CUSTOM;

        // The count and the list change happen on the UI thread, and maybeFinishImport then
        // compares importedCount with expectedImports to decide whether to close the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                importedCount++;
                SoundManager.getInstance().addSound(activity, sound);
                notifyFragmentsDataSetChanged();
                maybeFinishImport();
            }
        });
    }

    /**
     * Compares items by identity, so only the given item keeps its visibility while all others get
     * the new value.
     */
    private void setOtherMenuItemsVisible(Menu menu, MenuItem except, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != except) {
                item.setVisible(visible);
            }
        }
    }

    private void showRewardAd(final boolean paid) {

        // When tryAcquireLock returns false nothing starts; otherwise the lock is held until the
        // status callback releases it.
        if (!tryAcquireLock()) {
            return;
        }

        AdsState.checkPurchaseExpiry(activity, getDialogHelper(), new BillingHelper.StatusCallback() {
            @Override
            public void onStatus(int status) {
                releaseLock();

                // Only a paid caller reacts, and only to status 2, by restarting the app state.
                if (paid && status == 2) {
                    restartAppState(false);
                }
            }
        });
    }

    private void setupNowPlayingBar() {
        // Both buttons sit inside the flipper, and the title TextView sits inside the share
        // button; it is set selected, which a marquee-ellipsized TextView needs in order to
        // scroll.
        RelativeLayout btnRecord = (RelativeLayout) viewFlipper.findViewById(R.id.btnRecord);
        RelativeLayout btnShare = (RelativeLayout) viewFlipper.findViewById(R.id.btnShare);
        nowPlayingText = (TextView) btnShare.findViewById(R.id.historySoundName);
        nowPlayingText.setSelected(true);

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecorderDialog();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 acts on pendingSoundId, the last played sound, rather than an
                // option-sheet choice; only a found sound is logged.
                pendingAction = 3;
                executePendingAction();

                Sound sound = SoundManager.getInstance().getSoundById(activity, pendingSoundId);
                if (sound != null) {
                    logShareEvent(true, sound, "share");
                }
            }
        });

        // Starts on child 0 until a sound is played.
        showListView();
    }

    /**
     * Same lock and paid/status-2 handling as showRewardAd, but the status comes from a
     * subscription check.
     */
    private void showPromoDialog(final boolean paid) {

        if (!tryAcquireLock()) {
            return;
        }

        SubscriptionUtils.checkSubscription(
                activity,
                getDialogHelper(),
                new BillingHelper.StatusCallback() {
                    @Override
                    public void onStatus(int status) {
                        releaseLock();

                        if (paid && status == 2) {
                            restartAppState(false);
                        }
                    }
                }
        );
    }

    private void setupPagerAdapter(ViewPager viewPager) {
        // The title order fixes the tab indexes used elsewhere: 3 is recorded
        // (scrollToRecordedTab) and 4 is downloads (resetDownloadsTab). Adding a title adds a
        // page.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addTitle(getString(R.string.tab_all));
        pagerAdapter.addTitle(getString(R.string.tab_popular));
        pagerAdapter.addTitle(getString(R.string.tab_categories));
        pagerAdapter.addTitle(getString(R.string.tab_recorded));
        pagerAdapter.addTitle(getString(R.string.tab_downloads));
        viewPager.setAdapter(pagerAdapter);
    }

    private void applyPendingActivityResult() {
        // Replays a result that onActivityResult stored while consent was not ready; runs after
        // the sounds load. handleActivityResult clears the stored intent first, so a result is
        // replayed once.
        Intent intent = SharedIntentState.intent;

        if (intent != null) {
            handleActivityResult(SharedIntentState.requestCode, SharedIntentState.flags, intent);
        }
    }

    private void openSoundSetDialog(int soundId) {
        // Its callback only shows and closes the progress dialog around the prompt's work.
        FileIntents.Callback callback = new FileIntents.Callback() {
            @Override
            public void onStarted() {
                showProgressDialog(false);
            }

            @Override
            public void onFailed() {
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        };
        Sound soundById = SoundManager.getInstance().getSoundById(activity, soundId);

        // A null lookup shows the error dialog instead. After the prompt opens, pendingSearchShow
        // makes the next onResume show the flipper's ad child.
        if (soundById != null) {
            FileIntents.showSoundSetPrompt(activity, soundById, callback);
            pendingSearchShow = true;
        } else {
            showErrorDialog(false);
        }
    }


    private void checkWriteSettingsState() {
        // Compares the custom-on-top preference with the state SoundManager last used; a null
        // state returns early. On a change the cached lists are invalidated and the consent flow
        // runs again.
        boolean newFlag = AppPrefs.isPerfCustomTop(activity);
        Boolean wasFlag = SoundManager.getInstance().getEdgeFavoriteState();
        if (wasFlag == null) {
            return;
        }
        if (wasFlag != newFlag) {
            SoundManager.getInstance().invalidateLists();
            ConsentNotifier.showConsent(activity);
        }
    }

    // ------------------------- ActionBar menu ----------------------------------------------------------------------
    private void showAddSoundMenu() {
        // Option 0 records from the microphone, asking for RECORD_AUDIO first if needed; option 1
        // picks an audio file. Other values do nothing.
        BottomSheetFragment dialog =
                BottomSheetFragment.newInstance(
                        findViewById(R.id.main_layout).getHeight(),
                        new BottomSheetFragment.OptionListener() {
                            @Override
                            public void onOptionChosen(int which) {
                                switch (which) {
                                    case 0:
                                        openRecorderOrPermission();
                                        break;
                                    case 1:
                                        onAddCustomSound();
                                        break;
                                }
                            }
                        }
                );
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    private void handlePendingWriteSettings() {
        // On return from the settings page the ringtone action finishes whether or not access was
        // granted, the same call the dialog's Cancel makes. It needs a stored sound, so a cleared
        // index leaves waitingForSettings set.
        if (waitingForSettings && pendingSoundIndex != -1) {
            waitingForSettings = false;
            setAlarmOrRingtone();
        }
    }

    private void updateFlipperState() {
        // Shows the now-playing bar once any title has been set, otherwise child 0.
        if (nowPlayingText.getText() != null && nowPlayingText.getText().length() > 0) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    private void processPendingFile() {
        // pendingFile is cleared before the thread starts, so a later onResume cannot import the
        // same file again.
        final File file = pendingFile;
        if (file != null) {
            pendingFile = null;
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    importFileAsCustomSound(file);
                }
            });
            th.start();
        }
    }

    private void processPendingLaunch() {
        // The static flag is cleared first. If consent is not ready the change is dropped;
        // otherwise the grids reload and the recorded tab opens scrolled to its end.
        if (ChangeTracker.changed) {
            ChangeTracker.changed = false;
            if (!ConsentNotifier.isReady()) {
                return;
            }

            notifyFragmentsDataSetChanged();
            scrollToRecordedTab();
        }
    }

    private void showFlipperLoadingThenReady() {
        // Only for users who see ads and are not pro: shows child 2 for 5000 ms, then
        // updateFlipperState returns to the bar or child 0.
        if (AdsState.shouldShowAds(activity) && !AdsState.isPro(activity)) {
            viewFlipper.setDisplayedChild(2);
            scheduleFlipperUpdate(5000);
        }
    }

    /**
     * Players are stopped without refreshing the grids, and the static activity reference is
     * cleared so it does not outlive this instance.
     */
    @Override
    protected void onDestroy() {
        stopAllPlayers(false);
        ActivityHolder.setCurrentActivity(null);
        super.onDestroy();
    }

    private void maybeFinishImport() {
        // Example: expectedImports 1 and importedCount 1 give 1 >= 1, so the dialog closes; after
        // a 200 ms pause on a worker thread the recorded tab is shown and scrolled to its end on
        // the UI thread.
        if (importedCount >= expectedImports) {
            dismissProgressDialog();
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scrollToRecordedTab();
                        }
                    });

                }
            });
            th.start();
        }
    }

    private void showExitConfirm() {
        // Yes calls the superclass onBackPressed directly, bypassing this class's override, which
        // would only show this dialog again.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(getString(R.string.msg_confirm_exit));
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity2.super.onBackPressed();
            }
        });
        adb.setNegativeButton(R.string.no, null);
        adb.create().show();
    }

    /**
     * Synchronized with the play methods and getMediaPlayerCount, since it runs from prepare
     * callbacks and re-taps.
     */
    private synchronized void trimMediaPlayers() {

        // Removes at most one player per call, and only when more than 15 are live. Example: a
        // 16th player starts, the count is 16 > 15, and one player is stopped, released and
        // dropped.
        if (getMediaPlayerCount() > 15) {
            Log.i("MainActivity2L", "checkMediaPlayerCount remove");

            if (useMediaPlayerList) {
                // List order is start order, so index 0 is the oldest player.
                MediaPlayer mp = (MediaPlayer) mediaPlayerList.get(0);
                if (mp != null) {
                    mediaPlayerList.remove(mp);
                    mp.stop();
                    mp.release();
                }

            } else {
                Sound lowestRankedSound = SoundSearch.findOldestPlaying(soundList);
                MediaPlayer lowestRankedMP = (MediaPlayer) mediaPlayerSparse.get(lowestRankedSound.playerKey);
                mediaPlayerSparse.remove(lowestRankedSound.playerKey);
                lowestRankedSound.playerKey = -1;
                lowestRankedMP.stop();
                lowestRankedMP.release();
            }
        } else {
            Log.i("MainActivity2L", "checkMediaPlayerCount ok");
        }
    }

    private void importFile(File file) {
        // Runs on a worker thread, so the progress dialog is shown on the UI thread. join blocks
        // that worker while StorageScanThread waits for an interstitial, up to about 10 s plus its
        // final 1 s pause.
        if (InterstitialAdLauncher.checkInterstitialStatus(activity)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(false);
                }
            });

            scanThread = new StorageScanThread();
            scanThread.start();
            try {
                scanThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If the interstitial is shown, the import waits in pendingFile until the next
            // onResume; otherwise it runs now on this worker thread.
            if (InterstitialAdLauncher.showFsAdWithDelay(activity)) {
                this.pendingFile = file;
            } else {
                importFileAsCustomSound(file);
            }
        } else {
            importFileAsCustomSound(file);
        }
    }

    private void openRecorderOrPermission() {
        // Without RECORD_AUDIO a request is made; case 3 of onRequestPermissionsResult opens the
        // recorder after a grant.
        if (RecordAudioPermissions.hasRecordAudioPermission(activity)) {
            openRecorder(null, null);
        } else {

            RecordAudioPermissions.requestRecordAudioPermission(
                    activity,
                    getString(R.string.record_permission_message),
                    false
            );
        }
    }

    private void requestNotificationSetup() {
        // The in-app update check runs only when no notification prompt was shown.
        if (!NotificationPermissions.promptNotificationPermission(activity)) {
            UpdateNotifier.checkForUpdateInApp(activity);
        }
    }

    private void resetAdsFlag() {
        // The static flag is consumed once here and triggers a restart of the app state.
        if (PromoAdHelper.enabled) {
            PromoAdHelper.enabled = false;
            restartAppState(false);
        }
    }

    /**
     * Only one dialog exists at a time, so a call while one is showing does nothing.
     * loadingAd=true, used only by the rewarded-ad wait, makes it cancelable and clears scanning
     * and the field on cancel or dismiss, which ends DownloadPollTask. Other callers pass false
     * and close it through dismissProgressDialog.
     */
    final void showProgressDialog(boolean loadingAd) {
        if (progressDialog4 == null) {
            progressDialog4 = new ProgressDialog(activity);
            progressDialog4.setCancelable(loadingAd);
            if (loadingAd) {
                progressDialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        scanning = false;
                        progressDialog4 = null;
                    }

                });

                progressDialog4.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        scanning = false;
                        progressDialog4 = null;
                    }

                });

            }
            progressDialog4.setMessage(getString(R.string.progress_please_wait));
            progressDialog4.show();
        }
    }

    // ------------------------- Social + ads triggers -----------------------------------------------
    public void openRecorderDialog() {
        // Opens PromoAdHelper's promo with false; used by the ad tile, the make-recording menu
        // item, the status bar button and the rate prompt's decline.
        PromoAdHelper.openPromo(activity, false);
    }

    /**
     * Runs only with Google Play present, ads shown and no pro status. The run counter grows on
     * each call and only even counts go on, then only if SocialLinks.intervalMillis has passed
     * since the last showing. Example: counts 1 to 4 consider the dialog on 2 and 4. Accept starts
     * the rewarded-ad wait; decline opens the promo.
     */
    private void maybeShowRatePrompt() {


        if (!DeviceUtils.isGooglePlayAvailable(activity)) {
            return;
        }

        if (!AdsState.shouldShowAds(activity)) {
            return;
        }

        if (AdsState.isPro(activity)) {
            return;
        }

        int counter = AppPrefs.getRunCount(activity);
        counter++;
        AppPrefs.setRunCount(activity, counter);

        if (counter % 2 == 0) {
            long now = System.currentTimeMillis();
            if (now - SocialLinks.lastShownTime > SocialLinks.intervalMillis) {
                SocialLinks.lastShownTime = now;
                Dialogs.showChoiceDialog(activity, new Dialogs.ChoiceListener() {
                    @Override
                    public void onAccept() {
                        showLoadingAndWait();
                    }

                    @Override
                    public void onDecline() {
                        openRecorderDialog();
                    }
                });
            }
        }
    }

    // ----------------- Import from URI (custom sounds) ------------------------------
    private void importFromUri(final Uri uri) {

        // The copy runs on a worker thread; a null URI shows the error dialog instead.
        if (uri != null) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    copyUriToFile(uri);
                }
            });
            th.start();
        } else {
            showErrorDialog(false);
        }
    }

    private void showWriteSettingsDialog() {
        // OK opens the system write-settings page for this package and sets waitingForSettings so
        // onResume finishes the action; Cancel applies it at once.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(R.string.msg_perm_writesettings2);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitingForSettings = true;
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAlarmOrRingtone();
            }
        });
        builder.show();
    }

    private void copyUriToFile(Uri uri) {
        // Builds a unique cache name: the queried display name plus a space and a millisecond
        // timestamp, or the timestamp alone, then the lowercased second value as extension with
        // mpeg mapped to mp3. Example: ["beep", "MPEG"] gives "beep <timestamp>.mp3".
        String timeString = StringUtils.getTimestampMillis();
        String[] nameAndMime = FileCopier.queryUriInfo(uri, activity);

        String displayName = nameAndMime[0] != null
                ? nameAndMime[0] + " " + timeString
                : timeString;
        String mime = nameAndMime[1];

        String extension = null;
        if (mime != null) {
            extension = mime.toLowerCase();
            if (extension.equals("mpeg")) {
                extension = "mp3";
            }
        }
        if (extension != null) {
            displayName = displayName + "." + extension;
        }

        File audioDir = AppDirectories.getCacheImportDir(activity);
        FileCopier.ensureDirectory(audioDir);
        // Slashes and the platform separator become underscores, so the name cannot reach into
        // another folder.
        final File targetFile = new File(audioDir, displayName.replace('/', '_').replace(File.separatorChar, '_'));
        // The dialog closes on both outcomes; choosing Import in the following prompt opens a new
        // one.
        if (FileCopier.copyUri(uri, targetFile, activity)) {
            dismissProgressDialog();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The queried display name, which may be null, becomes the recorder's
                    // file-name hint.
                    showRecordingSavedDialog(targetFile.getAbsolutePath(), nameAndMime[0]);
                }
            });
        } else {
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.problem_loading_file, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showFavoriteSnackbar(final Sound sound) {
        // The message follows the already-toggled state. Undo toggles back, and both the toggle
        // and the undo reload the downloads tab and save favorites.
        String message = getString(R.string.snackbar_selected);
        if (!sound.isSelected()) {
            message = getString(R.string.snackbar_deselected);
        }
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.BLACK);
        snackbar.setAction(R.string.snackbar_action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.toggleSelected();
                resetDownloadsTab();
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                Log.i("MainActivity2L", "snackbar onDismissed");
            }
        });
        snackbar.show();

        resetDownloadsTab();
    }

    private void runActionAfterPermission() {
        // From Android 12 (S) on the action runs without a storage check. Below it, a missing
        // grant starts a request whose result lands in case 1 of onRequestPermissionsResult, which
        // runs the still-stored action after 200 ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ExternalStorageHelper.isGranted(activity)) {
                executePendingAction();
            } else {
                StoragePermissions.requestStoragePermission(activity, getString(R.string.msg_perm_original_file), false);
            }
        } else {
            executePendingAction();
        }
    }

    private void showSoundList() {
        // Brings back the tabs and pager and hides the search container; invalidateOptionsMenu
        // reruns onPrepareOptionsMenu to show the other items again.
        inSearchMode = false;

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);

        invalidateOptionsMenu();
    }

    private void applyRingtoneWithPermission() {
        // From Android 6 (M) changing system sounds needs write-settings access, which is granted
        // on a system page rather than through a runtime dialog, hence the explanation dialog
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                setAlarmOrRingtone();
            } else {
                showWriteSettingsDialog();
            }
        } else {
            setAlarmOrRingtone();
        }
    }

    // ------------------------- Record from mic flow ----------------------------------------------------
    private void showRecordingSavedDialog(final String path, final String title) {
        // Prompt after a URI copy: Record opens the recorder on the copied file with the name
        // hint; Import test-plays the file and then imports it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(R.string.msg_recording_prompt);
        builder.setPositiveButton(R.string.record, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openRecorder(path, title);
            }
        });
        builder.setNegativeButton(R.string.action_import, new ImportConfirmListener(this, path));
        builder.show();
    }

    private void scrollToRecordedTab() {
        // Index 3 is the recorded tab; if its fragment has not registered yet, only the page
        // switch happens.
        viewPager.setCurrentItem(3);
        SoundGridFragment fragment = getFragment(3);
        if (fragment != null) {
            fragment.scrollToEnd();
        }
    }

    private void executePendingAction() {
        // Runs the stored code and then resets it to -1, so each request runs once; an unknown
        // code only resets it. Codes 2 and 4 also need pendingSoundIndex to be set.
        if (pendingAction == 0) {
            openFilePicker();
        } else if (pendingAction == 1) {
            applyRingtoneWithPermission();
        } else if (pendingAction == 2) {
            shareSoundSet();
        } else if (pendingAction == 3) {
            openSoundSetDialog(pendingSoundId);
        } else if (pendingAction == 4) {
            saveSoundSet();
        }
        pendingAction = -1;
    }

    private void showLoadingAndWait() {
        // An already loaded ad shows at once. Otherwise scanning and scanStartTime are set before
        // the poll thread starts, so its 15 s timeout counts from here, and a cancelable progress
        // dialog lets the user stop waiting.
        if (ExternalStorageHelper.isAvailable(activity)) {
            RewardedVideoAdHelper rewarded = RewardedVideoAdHelper.getInstance(activity);
            rewarded.initRewardedAd(activity);

            if (rewarded.isAdLoaded()) {
                rewarded.showFsAd3(activity);
            } else {
                scanning = true;
                scanStartTime = System.currentTimeMillis();

                showProgressDialog(true);
                Thread th = new Thread(new DownloadPollTask(this, rewarded));
                th.start();
            }
        } else {
            ToastUtils.makeCenteredToast(activity, R.string.mem_card_not_available, Toast.LENGTH_LONG).show();
        }
    }

    private void saveSoundSet() {
        // Does nothing without a stored sound; the index is cleared once the dialog opens.
        if (pendingSoundIndex != -1) {
            startSoundDownload(pendingSoundIndex);
            this.pendingSoundIndex = -1;
        }
    }

    private void setAlarmOrRingtone() {
        // Uses and then clears both pending values; reached after the settings grant, after
        // Cancel, and directly when write access is already there.
        Sound sound = SoundManager.getInstance().getSoundById(activity, pendingSoundIndex);
        RingtoneHelper.setAsRingtone(activity, coordinatorLayout, sound, pendingRingtoneType);
        pendingRingtoneType = -1;
        pendingSoundIndex = -1;
    }

    private void shareSoundSet() {
        // Same prompt as code 3, but for the sound chosen in the option sheet.
        if (pendingSoundIndex != -1) {
            openSoundSetDialog(pendingSoundIndex);
            this.pendingSoundIndex = -1;
        }
    }

    private synchronized int nextPlayerKey() {
        // Pre-increment makes the first key 1, keeping -1 free as the no-player mark.
        return ++mediaPlayerKeyCounter;
    }

    private synchronized int getMediaPlayerCount() {
        // Counts the structure of the current mode only.
        if (useMediaPlayerList) {
            return mediaPlayerList.size();
        } else {
            return mediaPlayerSparse.size();
        }
    }

    private void openRecorder(String preselectPath, String preselectTitle) {
        // Every player is stopped and released before leaving. EXTRA_FILE preloads a file, and the
        // name hint is sent only together with a file.
        stopAllPlayers(true);

        Intent intent = new Intent(this, RecordActivity.class);
        if (preselectPath != null) {
            intent.putExtra("EXTRA_FILE", preselectPath);
            if (preselectTitle != null) {
                intent.putExtra("EXTRA_FILENAME_HINT", preselectTitle);
            }
        }
        startActivity(intent);
        AnalyticsHelper.logEvent(analytics, "CustomSoundAdd");
    }

    // ------------------------- settings -------------------------------------------------
    private void openSettings() {
        // Players are released before settings open; on return onResume re-reads the multi-play
        // preference.
        stopAllPlayers(true);
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Puts every flag and pending value in its no-request state and creates empty player
     * structures. Must run before initViews, whose tab setup reads selectedTab, and after activity
     * is set, since the preference read uses it.
     */
    private void initState() {
        firstStart = true;
        checkPromo = true;
        selectedTab = 1;
        pendingAction = -1;

        useMediaPlayerList = AppPrefs.isPerfMultiPlay(activity);
        mediaPlayerSparse = new SparseArray();
        mediaPlayerList = new ArrayList();

        waitingForSettings = false;
        pendingSoundIndex = -1;
        pendingSoundId = -1;
        pendingRingtoneType = -1;
        pendingFlag = false;
        firstResume = true;
        inSearchMode = false;

        pendingSearchShow = false;
        scanThread = null;
        pendingFile = null;
    }

    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        View customView;
        // The custom action-bar layout differs depending on whether ads are shown.
        if (AdsState.shouldShowAds(activity)) {
            customView = inflater.inflate(R.layout.action_bar_layout, null);
        } else {
            customView = inflater.inflate(R.layout.action_bar_layout2, null);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setTitle(null);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        fragmentContainer = (FrameLayout) findViewById(R.id.search_fragment_container);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        // Needs viewFlipper set just above, since the bar's buttons are found inside it.
        setupNowPlayingBar();

        setupPagerAdapter(viewPager);
        // The tabs take their titles from the adapter, so this follows setupPagerAdapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Log.i("MainActivity2L", "onTabSelected " + position);

                selectedTab = position;

                // Switching tabs while the search field has focus leaves search mode.
                if (searchView != null && searchView.hasFocus()) {
                    clearSearchFocus();
                    showSoundList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("MainActivity2L", "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("MainActivity2L", "onTabReselected");
            }

        });

        View btnStop = findViewById(R.id.btnStop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopAllPlayers returns false when no player existed, which triggers the
                // already-stopped toast.
                if (!stopAllPlayers(true)) {
                    Toast.makeText(activity, R.string.all_already_stopped, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sound loading runs on a worker thread; afterwards the grids reload and any stored activity
     * result is replayed on the UI thread. The grid-frequency value is only logged.
     */
    private void loadSoundsInBackground() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                soundList = SoundManager.getInstance().getDisplaySounds(activity);

                long grid_frequency_rc = (long) RemoteConfigHelper.getInHouseAdGridFrequency(activity);
                Log.i("MainActivity2L", "gridFrequency: " + grid_frequency_rc);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyFragmentsDataSetChanged();
                        applyPendingActivityResult();
                    }
                });
            }
        });
        th.start();
    }

    // ------------------------- Analytics -------------------------------------------------
    private void logShareEvent(boolean eligible, Sound sound, String extra) {
        // The id event is only for eligible built-in sounds; the operation name is logged for any
        // non-null action, custom or not.
        if (eligible && !sound.isCustom()) {
            int soundId = sound.getPosition();
            AnalyticsHelper.logIntEvent(analytics, "SoundSetShareSave", "SoundSetShareSave", soundId);
        }
        if (extra != null) {
            AnalyticsHelper.logStringEvent(analytics, "SoundSetShareSave02", "operation", extra);
        }
    }

    // ---------------------- Clear plenty of media players ----------------------------------------------------------------
    private boolean stopAllPlayers(boolean releaseAll) {
        // Multi mode stops, releases and clears every list entry. Single mode makes two passes
        // over the sparse array and then clears it. Both modes clear PlayerRegistry. Returns
        // whether any player was found; releaseAll only decides whether the grids refresh.
        boolean stoppedAny = false;

        if (useMediaPlayerList) {
            for (int i = 0; i < mediaPlayerList.size(); i++) {
                MediaPlayer mp = (MediaPlayer) mediaPlayerList.get(i);
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    stoppedAny = true;
                }
            }
            mediaPlayerList.clear();

        } else {
            int removeLocation;
            // The first pass follows each sound's key and resets playerKey to -1, so no sound keeps
            // a stale key.
            for (int i = 0; soundList != null && i < soundList.size(); i++) {
                Sound sound = (Sound) soundList.get(i);
                removeLocation = sound.playerKey;
                Log.i("MainActivity2L", "Pause i=" + i + " playerKey=" + removeLocation);

                if (removeLocation != -1) {
                    MediaPlayer mp = (MediaPlayer) mediaPlayerSparse.get(removeLocation);
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                        stoppedAny = true;
                    }

                    sound.playerKey = -1;
                    mediaPlayerSparse.remove(removeLocation);
                }
            }

            // Players still here belong to no sound in soundList, for instance when soundList is
            // null; they are released too.
            for (int i = 0; i < mediaPlayerSparse.size(); i++) {
                removeLocation = mediaPlayerSparse.keyAt(i);
                MediaPlayer mp = (MediaPlayer) mediaPlayerSparse.get(removeLocation);
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    stoppedAny = true;
                }
            }
            mediaPlayerSparse.clear();
        }
        PlayerRegistry.clearPlayers();

        if (releaseAll) {
            refreshTabs();
        }
        return stoppedAny;
    }

    /**
     * Each tap gets a new player, so a sound can overlap itself. It joins mediaPlayerList and
     * PlayerRegistry only after prepare succeeds; on any failure it is released and nothing is
     * tracked.
     */
    private synchronized int playSoundMultiPlayer(final Sound sound) {
        Log.i("MainActivity2L", "playSoundMediaPlayerMulti");
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(1.0f, 1.0f);

        mediaPlayer.setLooping(false);

        AudioAttributes attr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_MEDIA).build();
        mediaPlayer.setAudioAttributes(attr);

        // On completion the player leaves both the list and the registry, and the grids refresh to
        // show it stopped.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("MainActivity2L", "onCompletion");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayerList.remove(mediaPlayer);
                PlayerRegistry.removePlayer(mediaPlayer);
                refreshTabs();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayerReady) {
                Log.i("MainActivity2L", "onPrepared");
                mediaPlayerReady.seekTo(0);
                mediaPlayerReady.start();

                trimMediaPlayers();
            }
        });

        // Custom sounds are files on disk; built-in sounds are opened from the app assets as
        // descriptors.
        if (sound.isCustom()) {
            try {
                mediaPlayer.setDataSource(sound.getPath());
                mediaPlayer.prepare();
                mediaPlayerList.add(mediaPlayer);
                PlayerRegistry.addPlayer(new PlaybackSession(sound, mediaPlayer));

                refreshTabs();

            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
            }
        } else {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = activity.getAssets().openFd(sound.getPath());
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // MediaPlayer keeps its own copy of the descriptor, so it can be closed after
                // setDataSource; nulling it keeps the catch from closing it twice.
                descriptor.close();
                descriptor = null;
                mediaPlayer.prepare();

                mediaPlayerList.add(mediaPlayer);
                PlayerRegistry.addPlayer(new PlaybackSession(sound, mediaPlayer));

                refreshTabs();

            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return -1;
    }

    // Each sound keeps at most one player; its key in mediaPlayerSparse is stored in sound.playerKey.
    private synchronized int playSoundSinglePlayer(final Sound sound) {

        // sound.playerKey is -1 when the sound has no player. sound.preparing marks a player that
        // is still preparing, and taps while it is set are ignored.
        int oldPlayerKey = sound.playerKey;

        Log.i("MainActivity2L", "playSoundMediaPlayerSingle oldPlayerKey " + oldPlayerKey);

        if (oldPlayerKey == -1) {

            if (!sound.preparing) {
                sound.preparing = true;
                // The key is reserved on the sound before the player exists, but the player enters
                // mediaPlayerSparse only after prepare succeeds.
                final int newPlayerKey = nextPlayerKey();
                sound.playerKey = newPlayerKey;
                final MediaPlayer mediaPlayer = new MediaPlayer();

                mediaPlayer.setVolume(1.0f, 1.0f);

                mediaPlayer.setLooping(false);
                AudioAttributes attr = new AudioAttributes.Builder().setContentType(
                        AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_MEDIA).build();
                mediaPlayer.setAudioAttributes(attr);


                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i("MainActivity2L", "onCompletion");
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        // The key is removed and playerKey reset, so the next tap builds a new
                        // player.
                        mediaPlayerSparse.remove(sound.playerKey);
                        Log.i("MainActivity2L", "mediaPlayerSparseArray.remove " + sound.playerKey);
                        sound.playerKey = -1;

                        PlayerRegistry.removePlayer(mediaPlayer);
                        refreshTabs();
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayerReady) {
                        Log.i("MainActivity2L", "onPrepared");

                        sound.preparing = false;

                        mediaPlayerReady.seekTo(0);

                        mediaPlayerReady.start();
                        sound.addedTime = System.currentTimeMillis();

                        trimMediaPlayers();
                    }
                });

                if (sound.isCustom()) {
                    try {
                        mediaPlayer.setDataSource(sound.getPath());
                        mediaPlayer.prepare();
                        mediaPlayerSparse.put(newPlayerKey, mediaPlayer);
                        Log.i("MainActivity2L", "mediaPlayerSparseArray.put " + newPlayerKey);

                        PlayerRegistry.addPlayer(new PlaybackSession(sound, mediaPlayer));
                        refreshTabs();

                    } catch (Exception e) {
                        // On failure the reservation is undone so the next tap can try again.
                        e.printStackTrace();
                        mediaPlayer.release();
                        sound.preparing = false;
                        sound.playerKey = -1;
                    }
                } else {
                    try {
                        AssetFileDescriptor descriptor = activity.getAssets().openFd(sound.getPath());
                        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                        mediaPlayer.prepare();

                        mediaPlayerSparse.put(newPlayerKey, mediaPlayer);
                        Log.i("MainActivity2L", "mediaPlayerSparseArray.put " + newPlayerKey);

                        PlayerRegistry.addPlayer(new PlaybackSession(sound, mediaPlayer));

                        refreshTabs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            // A re-tap of a sound with a ready player restarts it from 0 instead of building
            // another, and records the new start time.
            if (!sound.preparing) {
                MediaPlayer mp = (MediaPlayer) mediaPlayerSparse.get(oldPlayerKey);
                mp.pause();
                mp.seekTo(0);
                mp.start();
                sound.addedTime = System.currentTimeMillis();

                trimMediaPlayers();
            }
        }

        return -1;
    }

    /**
     * On a worker thread, copies the file into the custom sounds folder under its own name, then
     * imports the copy; on any failure the dialog closes and a toast appears on the UI thread.
     */
    final void copyAndImport(String path) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                File fileOrigin = new File(path);
                File dirCustomSounds = AppDirectories.getCustomSoundsDir(activity);
                File fileDest = new File(dirCustomSounds, fileOrigin.getName());
                try {
                    FileCopier.copyFile(fileOrigin, fileDest);
                    importFile(fileDest);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(activity, R.string.problem_loading_file, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Each expansion creates a new search grid (index 99, outside the tab range) and swaps it into
     * the container; the query listeners call search on the current one.
     */
    private void showSearchResults() {
        inSearchMode = true;

        searchFragment = SoundGridFragment.newInstance(99);
        getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment_container, searchFragment).commit();

        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);

        invalidateOptionsMenu();
    }

    /**
     * Custom sounds open in the recorder directly. A built-in sound is first copied from the
     * assets into the cache import folder under its file name, replacing an older copy; the copy
     * runs inside the block posted to the UI thread, and the recorder opens on the copy.
     */
    private void editSound(final Sound sound) {

        if (sound.isCustom()) {
            openRecorder(sound.getPath(), sound.getTitle());

        } else {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            File cacheDir = AppDirectories.getCacheImportDir(activity);
                            FileCopier.ensureDirectory(cacheDir);
                            String name = sound.getFileName();
                            final File file = new File(cacheDir, name);

                            // An existing copy is removed first, so the stream writes a fresh
                            // file.
                            if (file.exists()) {
                                file.delete();
                            }

                            InputStream is = null;
                            boolean copied = true;
                            try {
                                is = activity.getAssets().open(sound.getPath());
                                FileCopier.copyStream(is, file);
                            } catch (Exception e) {
                                e.printStackTrace();
                                copied = false;
                            } finally {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            final boolean copiedFinal = copied;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (copiedFinal) {
                                        openRecorder(file.getAbsolutePath(), sound.getTitle());
                                    } else {
                                        Toast.makeText(activity, R.string.problem_loading_file, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            });
            th.start();
        }

    }

    /**
     * Results that arrive before consent is ready are stored in SharedIntentState, with resultCode
     * in its flags field, and replayed by applyPendingActivityResult after the sounds load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("MainActivity2L", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        if (ConsentNotifier.isReady()) {
            handleActivityResult(requestCode, resultCode, intent);
        } else {
            SharedIntentState.intent = intent;
            SharedIntentState.requestCode = requestCode;
            SharedIntentState.flags = resultCode;
        }
    }

    /**
     * activity and the static holder are set before initState and initViews, which read
     * preferences through activity; initLifecycleDelegate comes from BaseActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        enableFullscreen();
        setContentView(R.layout.activity_main);
        this.activity = this;
        ActivityHolder.setCurrentActivity(this);

        initState();
        initViews();
        initLifecycleDelegate();
    }

    /**
     * Wires the search action: expanding shows the search grid, collapsing returns to the tabs,
     * and each text change or submit filters the grid.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // The cursor drawable uses the public setter from Android 10 (Q); older versions set
        // TextView's private mCursorDrawableRes by reflection, and any failure leaves the default
        // cursor.
        try {
            AutoCompleteTextView searchView_textView = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchView_textView.setTextCursorDrawable(R.drawable.color_cursor2);
            } else {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchView_textView, R.drawable.color_cursor2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFragment.search(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchFragment.search(newText);
                return false;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showSoundList();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showSearchResults();
                return true;
            }
        });

        return true;
    }

    /**
     * Every handled item still ends in the superclass call; the search item does nothing here
     * because its expand listener handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.search:
                break;

            case R.id.action_make_recording:
                openRecorderDialog();
                break;

            case R.id.menu_item_action_add_sound:
                showAddSoundMenu();
                break;

            case R.id.action_social_send_feedback:
                SocialLinks.sendFeedbackEmail(activity, "support@app.example");
                break;

            case R.id.action_social_messenger:
                SocialLinks.openMessengerApp(activity);
                break;

            case R.id.action_social_rate:
                SocialLinks.showSocialLinksDialog(activity);
                break;

            case R.id.action_social_share:
                SocialLinks.shareApp(activity);
                break;

            case R.id.action_settings:
                openSettings();
                break;

            case R.id.action_about:
                ViewUtils.showAboutDialog(activity);
                break;

            case R.id.action_share_pro_dialog:
                ShareDialogs.showShareDialog(activity);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In search mode every item but search is hidden. The make-recording item shows only with ads
     * on and Google Play present, and stays hidden in search mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setOtherMenuItemsVisible(menu, menu.findItem(R.id.search), !inSearchMode);
        MenuItem menuItem = menu.findItem(R.id.action_make_recording);
        boolean adsVisible = AdsState.shouldShowAds(activity);
        boolean playStoreAvailable = DeviceUtils.isGooglePlayAvailable(activity);

        if (adsVisible && playStoreAvailable) {
            if (!inSearchMode) {
                menuItem.setVisible(true);
            }
        } else {
            menuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Case 1 answers the storage request made by runActionAfterPermission, case 3 the RECORD_AUDIO
     * request. Each result waits 200 ms on a worker thread and then acts on the UI thread: a grant
     * runs the pending action or opens the recorder, a denial shows the rationale when the system
     * allows one and a settings dialog otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1: {
                // An empty grantResults, as when the request is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        executePendingAction();
                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    th.start();

                } else {

                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (StoragePermissions.shouldShowStorageRationale(activity)) {
                                            StoragePermissions.showStorageRationale(activity, getString(R.string.msg_perm_original_file), false);
                                        } else {
                                            StoragePermissions.showStorageSettingsDialog(activity, getString(R.string.msg_perm_original_file), null);
                                        }
                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    th.start();
                }
                return;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openRecorder(null, null);
                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    th.start();

                } else {

                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (RecordAudioPermissions.shouldShowRecordAudioRationale(activity)) {
                                            RecordAudioPermissions.showRecordAudioRationale(activity, getString(R.string.record_permission_message), false);
                                        } else {
                                            RecordAudioPermissions.showRecordAudioSettingsDialog(activity, getString(R.string.record_permission_message), null);
                                        }
                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    th.start();
                }
                return;
            }
        }
    }

    /**
     * Each resume re-reads the multi-play preference, finishes a ringtone action waiting on
     * settings, checks the list-order preference and checks for updates. The rate prompt runs only
     * once per creation; after it, changes from other screens reload the grids, a file held back
     * by an interstitial is imported and the promo flag is consumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        analytics = AnalyticsHelper.getAnalytics(this);
        soundDelay = UsageTracker.getSecondsUsed(activity) * 1000L;
        if (pendingSearchShow) {
            pendingSearchShow = false;
            showFlipperLoadingThenReady();
        }
        useMediaPlayerList = AppPrefs.isPerfMultiPlay(activity);
        handlePendingWriteSettings();

        checkWriteSettingsState();

        UpdateNotifier.checkForUpdate(activity);

        if (checkPromo) {
            checkPromo = false;
            maybeShowRatePrompt();
        }

        processPendingLaunch();
        processPendingFile();

        resetAdsFlag();
    }

    /**
     * firstStart makes these start-up tasks run only on the first onStart after initState: remote
     * config, background sound loading, the notification or update prompt and the startup purchase
     * check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;

            RemoteConfigHelper.checkRemoteConfig(activity);

            loadSoundsInBackground();
            requestNotificationSetup();

            showStartupAd();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.i("MainActivity2L", "onUserInteraction " + System.currentTimeMillis());
    }

    /**
     * Clears the stored intent and both counters first, so a replay runs once and counting starts
     * fresh. Only request 10, the file picker, with RESULT_OK imports anything; a single pick
     * comes through getData, several through the ClipData items. Example: one pick sets
     * expectedImports to 1, so the first added sound closes the dialog.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent apkFile) {
        SharedIntentState.intent = null;
        expectedImports = 0;
        importedCount = 0;

        if (resultCode == RESULT_OK && requestCode == 10) {
            ClipData clip = apkFile.getClipData();

            if (clip == null) {
                expectedImports = 1;
                showProgressDialog(false);
                importFromUri(apkFile.getData());

            } else {
                // Each item of a multi-select result gets its own prompt, and each import closes
                // its own dialog.
                int count = clip.getItemCount();
                expectedImports = 1;
                showProgressDialog(false);
                for (int i = 0; i < count; i++) {
                    importFromUri(clip.getItemAt(i).getUri());
                }
            }
        }
    }

    /**
     * Request code 10 matches the check in handleActivityResult.
     */
    private void openFilePicker() {
        IntentHelper.pickAudioFile(activity, 10, false);
    }

    private void showListView() {
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * A Handler built without a Looper uses the calling thread's looper, so this is called on the
     * UI thread.
     */
    private void scheduleFlipperUpdate(long delayMs) {
        Handler uiHandler = new Handler();
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateFlipperState();
            }
        }, delayMs);
    }

    /**
     * Can be called from worker threads because the work is posted to the UI thread, where the
     * field is null-checked and cleared. A failing dismiss is only logged, and the field then
     * stays set.
     */
    final void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog4 != null) {
                        progressDialog4.dismiss();
                        progressDialog4 = null;
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the map read by getFragment; a position without an entry yields null, and every caller
     * here checks for that.
     */
    public void registerFragment(SoundGridFragment fragment, int position) {
        fragmentsByPosition.put(position, fragment);
    }

    /**
     * searchView is set in onCreateOptionsMenu; onSoundPlayed checks it for null before calling
     * this.
     */
    public void clearSearchFocus() {
        searchView.clearFocus();
    }

    public SoundGridFragment getFragment(int tabPosition) {
        return (SoundGridFragment) fragmentsByPosition.get(tabPosition);
    }

    public SoundActionHandler getSoundActionListener() {
        return soundActionListener;
    }

    /**
     * A tap on an ad tile in the grid opens the ad-free offer.
     */
    public void onActionViewClick() {
        openRecorderDialog();
    }

    /**
     * After a tap played a sound, the search field gives up focus so the keyboard closes.
     */
    public void onSoundPlayed() {
        if (searchView != null) {
            clearSearchFocus();
        }
    }

    // Waits up to 10 seconds for the interstitial ad to load.
    class StorageScanThread extends Thread {
        /**
         * Sets the shared scanning flag and start time, loops until 10000 ms pass or the
         * interstitial reports loaded, then pauses 1 s. importFile joins this thread, and these
         * are the same fields DownloadPollTask reads.
         */
        public void run() {
            try {
                scanning = true;
                scanStartTime = System.currentTimeMillis();
                while (scanning) {
                    long now = System.currentTimeMillis();
                    long elapsed = now - scanStartTime;
                    if (elapsed > 10000) {
                        scanning = false;
                    } else if (InterstitialAdLauncher.isInterstitialLoaded(activity)) {
                        scanning = false;
                    }
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back always asks for confirmation before leaving.
     */
    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // ---------------------------Pager adapter showing fragments------------------------------------
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The title list sets the page count; each title gets one grid.
         */
        List titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addTitle(String title) {
            titles.add(title);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Creates the grid for a position; code here finds existing grids through
         * fragmentsByPosition instead.
         */
        @Override
        public Fragment getItem(int position) {
            return SoundGridFragment.newInstance(position);
        }

        /**
         * POSITION_NONE makes ViewPager treat every page as changed when notifyDataSetChanged is
         * called.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }
}
