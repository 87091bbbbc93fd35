/*
 * Lets the user name, color and preview a sound widget, then saves it, sometimes after a rewarded
 * ad. The intent extras pick the mode: with no sound id the activity edits the stored data of a
 * widget already placed, otherwise it builds new widget data from a sound. onCreate reads the
 * extras and binds the views, onStart loads widget state once, and onResume creates the
 * MediaPlayer once, so the sound info set in onStart exists before loadSound reads it. Saving
 * passes a notification permission check and an optional ad flow run by UnlockPoller, TimeoutTask
 * and UnlockedTask, and ends in finishSave.
 */
package com.obletix.ui.widget;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.memesoundboard.R;
import com.obletix.data.SoundWidgetData;

import app.ui.ActivityHolder;
import app.ads.PromoAdHelper;
import app.ads.RewardedVideoAdHelper;
import app.update.ui.BaseActivity;
import app.billing.AdsState;
import ui.dialogs.ShareDialogs;
import app.firebase.AnalyticsHelper;
import app.firebase.RemoteConfigHelper;
import app.sounds.Sound;
import app.storage.ExternalStorageHelper;
import u7.SoundManager;
import u7.SoundWidgetStorage;
import app.sound.AppPrefs;
import app.sound.ConsentNotifier;
import app.sound.NotificationPermissions;
import app.sound.ToastUtils;
import app.sound.ViewUtils;
import app.sound.WidgetHelper;

public class EditWidgetActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "EditWidgetActivity";

	/**
	 * Time the ad wait began, in milliseconds; UnlockPoller stops waiting once more than 15000 ms
	 * have passed since this value.
	 */
	long startTime = 0;

	private FirebaseAnalytics analytics;

	private TextView titleText;
	private EditText nameEdit;
	private TextView labelText;
	private TextView previewText;
	private LinearLayout soundLayout;
	private View playLayout;
	private View stopLayout;
	private LinearLayout saveLayout;
	private ImageView colorImage;

    /**
     * Index into WidgetHelper.colorIconIds for the chosen color; it starts at 0 and is saved and
     * restored across recreation.
     */
    private int colorIndex;
    private SoundWidgetData widgetData;

    private Sound soundInfo;
	private int soundId, widgetId;
    /**
     * True when the intent carried no sound id, which selects the path that edits an already
     * stored widget's data.
     */
    private boolean isNewWidget = true;
    /**
     * Set only by onPrepared and cleared in onDestroy; playSound and pauseSound do nothing while
     * it is false.
     */
    private boolean playerPrepared;
	private MediaPlayer player;
	private boolean playStarted;
	/**
	 * Set by playSound and read by onCompletion, which rewinds only after a play that playSound
	 * requested.
	 */
	private boolean playRequested;
	/**
	 * Shared with UnlockPoller, which treats a null value as the user having left the wait.
	 */
	ProgressDialog progressDialog3;
	/**
	 * Written by the UI thread and by the UnlockPoller thread; the poller loops while it is true,
	 * and clearing it from either side ends the loop.
	 */
	boolean awaitingUnlock;
	/**
	 * Marks that the ad flow has handed off; it is saved in onSaveInstanceState, so resumeAfterAd
	 * still polls for the reward after the activity is recreated.
	 */
	boolean returnedFromAd;
    /**
     * One-shot flags, so onStart and onResume load the state and the sound only the first time,
     * not on every return to the activity.
     */
    private boolean needsStartInit;
    private boolean needsResumeSound;
    /**
     * Reference to this instance; the poller tasks reach the activity through this field.
     */
    EditWidgetActivity activity;


	/**
	 * Fills the title, name field and preview either from stored widget data or from the sound.
	 * With both ids at -1 it shows the error dialog and stops. On the sound path the sound's title
	 * is also the default widget name, and it loads only when ConsentNotifier reports ready.
	 */
	private void loadWidgetState() {
      if (soundId == -1 && widgetId == -1) {
		    showErrorDialog(true);
        return;
      }

	  if (isNewWidget) {
    	  widgetData = SoundWidgetStorage.loadSoundWidget(activity, widgetId);
    	  if (widgetData != null) {
    	      titleText.setText(widgetData.getName());
    	      nameEdit.setText(widgetData.getWidgetName());
    	      previewText.setText(widgetData.getWidgetName());
    	      // The stored color index picks the icon and becomes the current choice, so saving
    	      // without picking keeps the old color.
    	      int ci = widgetData.getColorIndex();
    	      colorImage.setImageResource(WidgetHelper.colorIconIds[ci]);
    	      colorIndex = ci;
    	  } else {
    	      Log.i(TAG, "soundWidgetData == null");
    	      showErrorDialog(true);
    	  }
      } else {
    	  if (ConsentNotifier.isReady()) {
          soundInfo = SoundManager.getInstance().getSoundById(activity, soundId);
          titleText.setText(soundInfo.getTitle());
          nameEdit.setText(soundInfo.getTitle());
          previewText.setText(soundInfo.getTitle());
    	  } else {
    	      showErrorDialog(true);
    	  }
      }
	}

	/**
	 * On Android 13 and later, saving needs the notification permission; without it the permission
	 * is requested and saving continues in onRequestPermissionsResult once it is granted.
	 */
	private void checkPermissionAndSave() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (NotificationPermissions.hasNotificationPermission(activity)) {
				saveWidget();
			} else {
				NotificationPermissions.requestNotificationPermission(activity, getString(R.string.widget_notification_reason), false);
			}
		} else {
			saveWidget();
		}
	}

	/**
	 * Runs when ads are not shown. If the promo flag is set, it is cleared first so the dialog
	 * appears only once, then the delegate is released and the unlock dialog is offered.
	 */
	private void checkAdReturn() {
		if (PromoAdHelper.enabled) {
	        PromoAdHelper.enabled = false;
			reloadAdContent();
			showUnlockDialog();
		}
	}

	/**
	 * Waits for the rewarded-ad grant. Call 0 acts only when returnedFromAd is set and clears it.
	 * Calls 0, 1 and 2 each show the unlock dialog if the reward was granted, or else retry after
	 * 1000 ms. Call 3 gives up and only hides the progress dialog. With the 500 ms start delay,
	 * the wait lasts about 3.5 s.
	 */
	private void pollShareUnlock(final int tryCount) {
		Log.i(TAG, "checkShareUnlock tryCount: " + tryCount);
		if (tryCount == 0) {
			if (returnedFromAd) {
		        returnedFromAd = false;
				if (RewardedVideoAdHelper.getInstance(activity).getRewardGranted()) {
					// The grant flag is reset before the dialog opens, so a later save does not
					// see a stale reward.
					RewardedVideoAdHelper.getInstance(activity).setRewardGranted(false);
					dismissProgress();
					showUnlockDialog();
				} else {
				    saveLayout.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	pollShareUnlock(tryCount + 1);
				        }
				    }, 1000);
				}
			}
		} else if (tryCount <= 2) {
			if (RewardedVideoAdHelper.getInstance(activity).getRewardGranted()) {
				RewardedVideoAdHelper.getInstance(activity).setRewardGranted(false);
				dismissProgress();
                showUnlockDialog();
			} else {
			    saveLayout.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	pollShareUnlock(tryCount + 1);
			        }
			    }, 1000);
			}
		} else {
			dismissProgress();
		}
	}

	/**
	 * Both ids default to -1 when missing, and loadWidgetState treats that as an error. The play
	 * and unlock flags are reset here; only returnedFromAd survives recreation, read back from the
	 * saved bundle.
	 */
	private void readIntentExtras(Bundle savedInstanceState) {
		Intent intent = getIntent();
        if (intent != null) {
        	soundId = intent.getIntExtra("EXTRA_SOUND_ID", -1);
        	widgetId = intent.getIntExtra("EXTRA_WIDGET_ID", -1);
        }
        Log.i(TAG, "soundId: " + soundId);
        Log.i(TAG, "widgetId: " + widgetId);
        // For example, an intent with only EXTRA_WIDGET_ID 5 leaves soundId at -1, so isNewWidget
        // becomes true.
        isNewWidget = soundId == -1 ? true : false;

		needsStartInit = true;
        needsResumeSound = true;

		colorIndex = 0;
		playerPrepared = false;
		playStarted = false;
		playRequested = false;
		awaitingUnlock = false;

		if (savedInstanceState != null) {
			returnedFromAd = savedInstanceState.getBoolean("stateReturnFromAd");
		} else {
			returnedFromAd = false;
		}
	}

	/**
	 * Sends all four clickable rows to onClick. The action bar title and the label text follow
	 * isNewWidget, and the sound title row is hidden on the stored-widget path.
	 */
	private void bindViews(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
			int resId = isNewWidget ?  R.string.widget_unlock_title : R.string.widget_add_title;
			ViewUtils.setActionBarTitle(activity, actionBar, resId);
        }

		titleText = (TextView) findViewById(R.id.widget_sound_title);
		nameEdit = (EditText) findViewById(R.id.widget_name_edit);
		labelText = (TextView) findViewById(R.id.widget_label);
		previewText = (TextView) findViewById(R.id.widget_preview);
        LinearLayout soundTitleLayout = (LinearLayout) findViewById(R.id.widget_sound_title_row);
		colorImage = (ImageView) findViewById(R.id.widget_color_image);
		soundLayout = (LinearLayout) findViewById(R.id.widget_color_row);
		playLayout = findViewById(R.id.widget_play);
		stopLayout = findViewById(R.id.widget_stop);
		saveLayout = (LinearLayout) findViewById(R.id.widget_save);

		soundLayout.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		stopLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);

    	if (isNewWidget == true) {
    		soundTitleLayout.setVisibility(View.GONE);
    		labelText.setText(R.string.widget_unlock_title);
    	} else {
    		soundTitleLayout.setVisibility(View.VISIBLE);
    		labelText.setText(R.string.widget_add_title);
    	}

		// Copies every edit of the name into the preview text.
		nameEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				previewText.setText(nameEdit.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

	/**
	 * Creates the player and prepares it asynchronously; playSound does nothing until onPrepared
	 * sets playerPrepared. Custom sounds are read from their file path, others from the app assets
	 * using the descriptor's offset and length. The descriptor is closed once the data source is
	 * set. Any exception shows the error dialog.
	 */
	private void loadSound() {
    	Log.i(TAG, "loadSound");
    	player = new MediaPlayer();

    	try {
             if (soundInfo.isCustom()) {
                 player.setDataSource(soundInfo.getPath());
             } else {
                AssetFileDescriptor afd = getAssets().openFd(soundInfo.getPath());
                player.setDataSource(afd.getFileDescriptor(),
                afd.getStartOffset(), afd.getLength());
                afd.close();
             }

        	 player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                 public void onPrepared(MediaPlayer mp) {
                	Log.i(TAG, "onPrepared");
                 	playerPrepared = true;
                 }
             });

              player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                     public void onCompletion(MediaPlayer mp) {
                	    	Log.i(TAG, "onCompletion isDestroyed:" + isDestroyed());
                	    	Log.i(TAG, "onCompletion isPrepared:" + playerPrepared);
                    	    // Rewinds only while the activity is alive and the play came from
                    	    // playSound, and resets both flags so the next tap starts from the
                    	    // beginning.
                    	    if (playerPrepared && !isDestroyed()) {
                   			if (playRequested) {
                			    player.seekTo(0);
                   	            playStarted = false;
              			        playRequested = false;
                   			}
                    	    }
                     }
              });

              player.prepareAsync();
         }
         catch (Exception e) {
        	 e.printStackTrace();
      	   showErrorDialog(true);
         }
    }

	/**
	 * Reports which path finished: "unlock" for the stored-widget path and "add" otherwise.
	 */
	private void logWidgetSaved() {
		String state = isNewWidget ? "unlock" : "add";
		AnalyticsHelper.logStringEvent(analytics, "WidgetFinished", "operation", state);
	}

	/**
	 * Starts or resumes playback only once the player is prepared; taps before that are ignored.
	 */
	private void playSound() {
		if (playerPrepared) {
			if (!playStarted) {
				playStarted = true;
				Log.i(TAG, "mp.start()");
			}
			playRequested = true;
			player.start();
		}
	}


	/**
	 * Offers the ad dialog only when ads should be shown and the rewarded-ad cooldown is over;
	 * otherwise it saves at once. Confirming the dialog starts the ad flow, and cancelling it
	 * opens the promo.
	 */
	private void saveWidget() {
		boolean showAd = false;
		if (AdsState.shouldShowAds(activity)) {
			if (RewardedVideoAdHelper.getInstance(activity).isCooldownOver(activity)) {
				// Clears any earlier grant so that only a reward from this flow counts.
				RewardedVideoAdHelper.getInstance(activity).setRewardGranted(false);
				showAd = true;
			}
		}

		if (showAd) {
			ShareDialogs.showSoundDialog(activity, nameEdit.getText().toString(), colorIndex, new ShareDialogs.ConfirmListener() {
				@Override
				public void onConfirmed() {
					startShareFlow();
				}

				@Override
				public void onCancelled() {
					PromoAdHelper.openPromo(activity, false);
				}

			});
		} else {
			finishSave();
		}
	}


    /**
     * Shows at most one progress dialog; a call while one already exists does nothing. Only a
     * cancelable dialog gets listeners, which clear awaitingUnlock and the reference so that
     * UnlockPoller stops. A non-cancelable dialog stays until dismissProgress.
     */
    private void showProgress(boolean isCancelable) {
        if (progressDialog3 == null) {
            progressDialog3 = new ProgressDialog(activity);
            progressDialog3.setCancelable(isCancelable);
			if (isCancelable) {
				progressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						awaitingUnlock = false;
						progressDialog3 = null;
					}
				} );
				progressDialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						awaitingUnlock = false;
						progressDialog3 = null;
					}
				});
			}

			progressDialog3.setMessage(getString(R.string.please_wait));
            progressDialog3.show();
        }
    }

    /**
     * Saving continues only through the OK button.
     */
    private void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.widget_unlock_dialog_title);
        builder.setMessage(R.string.widget_unlock_dialog_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		finishSave();
            }
        });

        builder.show();
    }

	/**
	 * After an ad hand-off, shows a cancelable progress dialog and starts polling for the reward
	 * 500 ms later.
	 */
	private void resumeAfterAd() {
		if (returnedFromAd) {
			showProgress(true);
	    		saveLayout.postDelayed(new Runnable() {
	    			@Override
	    			public void run() {
	    				pollShareUnlock(0);
	    			}
	    		}, 500);
		}
	}

	/**
	 * Needs external storage and otherwise only shows a toast. An ad that is already loaded is
	 * shown at once. If none is loaded yet, it shows a non-cancelable progress dialog and starts
	 * UnlockPoller on a new thread, which later shows the ad or times out.
	 */
	private void startShareFlow() {
		if (ExternalStorageHelper.isAvailable(activity)) {
			RewardedVideoAdHelper adHelper = RewardedVideoAdHelper.getInstance(activity);
			adHelper.setState(RewardedVideoAdHelper.State.widget);
			adHelper.initRewardedAd(activity);
			if (adHelper.isAdLoaded()) {
				adHelper.showFsAd3(activity);
			} else {
				awaitingUnlock = true;
				// Set before the thread starts, so the poller measures its 15 s from this moment.
				startTime = System.currentTimeMillis();
				showProgress(false);
				new Thread(new UnlockPoller(this, adHelper )).start();
			}
		} else {
			ToastUtils.makeCenteredToast(activity, R.string.mem_card_not_available, Toast.LENGTH_LONG ).show();
		}
	}


	/**
	 * Pauses and rewinds to the start, so this acts as a stop; it does nothing when nothing is
	 * playing.
	 */
	private void pauseSound() {
		if (playerPrepared) {
			if (playStarted) {
				player.pause();
				player.seekTo(0);
		    	playStarted = false;
				Log.i(TAG, "mp.pause()");
			}
		}

	}

	/**
	 * The stored-widget path updates the loaded data with the edited name and color. The other
	 * path builds new data from the sound, clears the widget lock, records the time and returns
	 * RESULT_OK with the widget id. Both paths store the data, redraw this widget and all widgets,
	 * finish the activity and log the event.
	 */
	private void finishSave() {
		ActivityHolder.finishCurrentActivity();

		if (isNewWidget == true) {
			// unlocking an already placed widget
			widgetData.setWidgetName(nameEdit.getText().toString());
			widgetData.setColorIndex(colorIndex);
			SoundWidgetStorage.storeSoundWidget(activity, widgetData);

			WidgetHelper.markWidgetAdded(activity);
			WidgetHelper.updateWidgetView(activity, widgetId, widgetData, AppWidgetManager.getInstance(this), false);
			WidgetHelper.updateAllWidgets(activity);
			Toast.makeText(activity, R.string.widget_unlocked, Toast.LENGTH_LONG).show();
			activity.finish();

		} else {
			// this is a normal widget
			SoundWidgetData data = new SoundWidgetData(soundInfo.getTitle(), nameEdit.getText().toString(),
			soundInfo.getPath(), colorIndex, widgetId, soundInfo.isCustom());
			SoundWidgetStorage.storeSoundWidget(activity, data);

			// Clears the lock pref that PlaySoundWidget checks to choose between opening this
			// screen and playing the sound.
			AppPrefs.setWidgetLocked(activity, false);
			AppPrefs.setWidgetAddedTime(activity, System.currentTimeMillis());

			WidgetHelper.updateWidgetView(activity, widgetId, data, AppWidgetManager.getInstance(this), false);
			WidgetHelper.updateAllWidgets(activity);

			Intent resultValue = new Intent();
			resultValue.putExtra("EXTRA_WIDGET_ID", widgetId);

			activity.setResult(RESULT_OK, resultValue);
			activity.finish();
		}

		// Log analytics success event
		logWidgetSaved();

	}

	/**
	 * The save row stops playback first, so the sound does not keep playing behind the dialogs
	 * that follow.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(soundLayout)) {
			pickColor();
		} else if (view.equals(playLayout)) {
			playSound();
		} else if (view.equals(stopLayout)) {
			pauseSound();
		} else if (view.equals(saveLayout)) {
			pauseSound();
            checkPermissionAndSave();
		}
	}

    /**
     * The content view must be set before bindViews looks up views. The extras must be read before
     * bindViews too, because it uses isNewWidget.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

		analytics = AnalyticsHelper.getAnalytics(this);

		enableFullscreen();
        setContentView(R.layout.activity_edit_widget);
        activity = this;

        readIntentExtras(savedInstanceState);
        bindViews(savedInstanceState);
        initLifecycleDelegate();
    }

 
    /**
     * stop sits in its own try because MediaPlayer can throw IllegalStateException from stop in
     * some states, and release must still run. Clearing the reference and flag keeps later calls
     * off the released player.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");

        try {
            // Stop and release mediaplayer
            if (player != null) {
                try {
                    player.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player.release();
	     	    player.setOnCompletionListener(null);
                player = null;
                playerPrepared = false;
            }
        } catch (Exception e) {
      	  e.printStackTrace();
        } 

    	super.onDestroy();
    }

    /**
     * The up arrow acts like back; any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * For request code 2, waits 200 ms on a background thread, then continues on the UI thread. A
     * grant calls saveWidget again. A denial, including an empty result array, shows the rationale
     * on Android 13 and later when the system allows it, or else the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			// If request is cancelled, the result arrays are empty.
			case 2:
				if ((grantResults.length > 0)
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(200);
								runOnUiThread(new Runnable() {
									public void run() {
										saveWidget();
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(200);
								runOnUiThread(new Runnable() {
									public void run() {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
											if (NotificationPermissions.shouldShowNotificationRationale(activity)) {
												NotificationPermissions.showNotificationRationale(activity, getString(R.string.widget_notification_reason), false);
											} else {
												NotificationPermissions.showNotificationSettingsDialog(activity, getString(R.string.widget_notification_reason), null);
											}
										}
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;

		}

	}

    /**
     * Restores the typed name and color saved in onSaveInstanceState; -1 marks a missing color
     * index, so the current color is kept.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
  	
    	 Log.i(TAG, "onRestoreInstanceState");
  	 
    	 String name = savedInstanceState.getString("STATE_WIDGET_NAME");
    	 if (name != null) {
    		 nameEdit.setText(name);
    	 }
    	 
   		  Integer colorIndexInt = savedInstanceState.getInt("STATE_COLOR_INDEX", -1);
   		  if (colorIndexInt >= 0) {
  			 colorIndex = colorIndexInt;
  			 colorImage.setImageResource(WidgetHelper.colorIconIds[colorIndex]);
  		  }
  		 
	    super.onRestoreInstanceState(savedInstanceState);
    }

    
    /**
     * Loads the player once, and only on the sound path, because the other path has no sound. With
     * ads active it resumes polling for the ad reward; otherwise it checks for a return from the
     * promo.
     */
    @Override        	
    protected void onResume() {
    	super.onResume();
    	Log.i(TAG, "onResume");
    	
		if (needsResumeSound) {
				needsResumeSound = false;
                if (isNewWidget == false) {
                    loadSound();
                }
		}

		if (AdsState.shouldShowAds(activity) ) {
		  resumeAfterAd();
		} else {
			checkAdReturn();
		}

    }

    /**
     * Saves the ad hand-off flag for readIntentExtras and the color and typed name for
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) { 

    	Log.i(TAG, "onSaveInstanceState returnFromRewardedVideo: " + returnedFromAd);
    	savedInstanceState.putBoolean("stateReturnFromAd", returnedFromAd);

    	 savedInstanceState.putInt("STATE_COLOR_INDEX", colorIndex);
		 savedInstanceState.putString("STATE_WIDGET_NAME", nameEdit.getText().toString());
    
	    // Always call the superclass so it can restore the view hierarchy
	    super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs the remote config check and loads widget state only on the first start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");

		if (needsStartInit) {
			needsStartInit = false;
			RemoteConfigHelper.checkRemoteConfig(activity);
			loadWidgetState();
		}
	}

	/**
	 * Called by TimeoutTask when no ad loaded in time; it opens the promo instead.
	 */
	void markAdPending() {
		PromoAdHelper.openPromo(activity, true);
	}

	/**
	 * Called from the poller tasks. The dismissal is posted through runOnUiThreadSafely, and the
	 * null check lets a second call do nothing.
	 */
	void dismissProgress() {
		runOnUiThreadSafely(new Runnable() {
			@Override
			public void run() {
				try {
					if (progressDialog3 != null) {
						progressDialog3.dismiss();
						progressDialog3 = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * The picked index sets both the icon and colorIndex, which finishSave stores.
	 */
	private void pickColor() {

        ShareDialogs.showImagePickerDialog(activity, new ShareDialogs.ImagePickListener() {
            @Override
            public void onImagePicked(int index){
                colorImage.setImageResource(WidgetHelper.colorIconIds[index]);
                colorIndex = index;
            }
        } );

    }

	/**
	 * Releases the lifecycle delegate started in onCreate.
	 */
	private void reloadAdContent() {
		releaseDelegate();
	}

}
