/*
 * Takes an image shared from another app and opens it in the meme generator. onCreate sets up the
 * window and analytics and shows an empty layout. onStart then schedules loadImage, which reads
 * the image URI from the intent and hands it to a worker thread. That thread computes quality
 * options and stores the image, then the UI thread either asks for a quality or loads the bitmap
 * directly. The bitmap reaches GeneratorActivity through DataTransferHelper and this activity
 * finishes; read failures show an error dialog that also finishes it.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.obletix.help.DataTransferHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.FlurryHelper;
import com.obletix.help.GraficniHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.File;
import java.util.ArrayList;

public class ShareToMemeGen extends AppCompatActivity implements
		GraficniHelper.CallBackQualitiyListener2 {
	/**
	 * Path fragment matched against the shared image's local path; a match means the image already
	 * lives in the custom folder and is used in place.
	 */
	private static String memeCustomFolderCompareString = "/Memes/.hidenCustom/";
	private static final String LOG_TAG = "ShareToMemeGen";
	private static int currentapiVersion = Build.VERSION.SDK_INT;

	Activity activity;
	private ProgressDialog progressDialog;

	private boolean isFreeVersion;
	private boolean isFbMsgVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		activity = this;

		isFreeVersion = AppVersion.isFreeVersion(this);
		isFbMsgVersion = AppVersion.isFbMsgVersion(this);

		if (NastavitveHelper.getFullScreenMode(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// hide the action bar
			actionBar.hide();
		}

        String MY_FLURRY_APIKEY = FlurryHelper.getFlurryID(this);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, MY_FLURRY_APIKEY);

		TextHelper.checkCustomLocale(this);
		setContentView(R.layout.emptyscreen);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// je free verzija
		if (isFreeVersion) {
		}

		AppConfigRemote.checkReadTime(activity);
		Handler handler = new Handler();
		// Posted one second after each onStart; loadImage then reads the intent on the UI thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				loadImage();
			}
		}, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	Uri customUri;
	final String readError = "Error reading shared image!";

	private void loadImage() {
		try {
			String action = getIntent().getAction();
			if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				ArrayList<Uri> imageUris = getIntent()
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
					// Only the first URI is used; an empty list throws from get(0), which the
					// catch turns into the error dialog.
					customUri = imageUris.get(0);
					loadImage2();
				}

			} else {
				Intent intentLoad = getIntent();
				// getExtras() returns null when the intent has no extras, which also ends in the
				// catch and the error dialog.
				customUri = (Uri) intentLoad.getExtras().get(
						Intent.EXTRA_STREAM);
				loadImage2();
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideProgressDialog();
			showErrorDialog();
		}
	}

	private void loadImage2() throws Exception {

		progressDialog = ProgressDialog.show(activity,
				getString(R.string.pleaseWait),
				getString(R.string.loadingImage), true);
		// The dialog can be cancelled, but cancelling does not stop the worker thread, which still
		// calls back on the UI thread.
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					final int[] qualityOptions = IntentHelper.getQualityOptions2(
							customUri, activity);

					String localPath = IntentHelper.getLocalPath2(customUri,
							activity);
					boolean doCopy = true;
					// When no local path can be resolved, doCopy stays true and the copied file is
					// used.
					if (localPath != null) {
						if (localPath.contains(memeCustomFolderCompareString)) {
							doCopy = false;
						} else {
							doCopy = true;
						}
					}

					String storeDir;
					if (isFbMsgVersion) {

						storeDir = WorkPaths
								.getCustomHiddenMemesMessenger(activity);

						// clear whatever is left in the messenger folder
						File dir = new File(storeDir);
						// The folder is created and then deleted with its contents, which empties
						// leftovers before copyImage writes into that path.
						dir.mkdirs();
						FileHelper.deleteFileOrDir(dir);

					} else {
						storeDir = WorkPaths.getCustomHiddenMemes(activity);
					}

					// copyImage runs in every case; when the original is already in the custom
					// folder, its result is replaced by localPath.
					String imagePath = FileHelper.copyImage(customUri, storeDir,
							activity);
					if (!doCopy) {
						imagePath = localPath;
					}

					final String copyImagePath = imagePath;

					Thread.sleep(200);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							processCustomMemeResult(copyImagePath, qualityOptions);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							showErrorDialog();
						}
					});
				}
			}
		}).start();
	}

	private void processCustomMemeResult(String customUri, int[] qualityOptions) {

		// More than one option opens a quality dialog that answers through callBackQualitiy2; a
		// single option goes straight to the generator. An empty array throws at
		// qualityOptions[0].
		if (qualityOptions.length > 1) {
			GraficniHelper.qualityDialog3(activity, customUri, qualityOptions,
					this, null);
		} else {
			goToGeneratorCustom(customUri, qualityOptions[0]);
		}
	}

	private void showErrorDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(readError);
		// Confirming the error finishes the activity, so the user returns to the sharing app.
		dialog.setButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		dialog.show();
	}

	private void hideProgressDialog() {
		try {
			// Nulling the field after dismissing makes a second call do nothing; exceptions from
			// dismiss are caught and printed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goToGeneratorCustom(String customPath, int quality) {
		try {

			Bitmap customSlika = IntentHelper.getBitmapFromPath(customPath,
					quality);
			// A null bitmap or any exception leaves this activity open with an alert instead of
			// finishing it.
			if (customSlika != null) {

				// The bitmap goes through a static holder rather than the intent; the intent
				// carries only the "custom" flag.
				DataTransferHelper.setBitmapTransfer(customSlika);

				Intent genaratorIntent = new Intent(this,
						GeneratorActivity.class);

				genaratorIntent.putExtra("custom", true);
				startActivity(genaratorIntent);
				// finish shareint activity
				activity.finish();
			} else {
				GraficniHelper.alertOk(
						getString(R.string.customMemeNotAdded), this);
			}

		} catch (Exception e) {
			GraficniHelper.alertOk(getString(R.string.customMemeNotAdded),
					this);
		}

	}

	@Override
	public void callBackQualitiy2(int quality, String imagePath) {
		goToGeneratorCustom(imagePath, quality);
	}

}
