/*
 * Runs the one-time download of a meme archive and unpacks it into the app's private files
 * directory. The user confirms in a dialog, and a background thread probes three mirror URLs for a
 * test file. The first mirror that answers is handed to the system DownloadManager, and a polling
 * thread reports progress once a second. A completion broadcast, or a resume that finds the
 * download finished, extracts the zip. The shared downloadStatus field moves between 0 (idle), 1
 * (downloading) and 2 (unpacking) and drives the button, the back key and the polling loop.
 */
package com.obletix.memegen6source;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.HttpHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DonwloadActivity extends Activity implements View.OnClickListener{
	public static final String LOG_TAG = "DonwloadActivity";
	private Activity activity;
	
	/**
	 * Category name passed to every AnalitycsHelper.trackEvent call made from this screen.
	 */
	private static final String gAnaliticsCategory = "DonwloadScreen";
	
	public static final String memeDownloadFileName = "missingmemes03.zip";
	public static final String memeDownloadTestFile = "missingmemestestfile.txt";
	/**
	 * checkURL accepts a mirror only if some line of its test file contains this string.
	 */
	public static final String memeDownloadTestCheck = "54fr84gr";
	public static final String bluehostMissingURL = "http://mirror1.example/memedata/";
	public static final String hosting24MissingURL = "http://mirror3.example/memedata/"; 
	public static final String amazonMissingURL = "http://mirror2.example/memedata/";
			
	/**
	 * Static flag read by onBackPressed; when it is true, leaving this screen opens SplashActivity
	 * instead of going back, and the flag is cleared so this happens once.
	 */
	public static boolean goToSplash = false;
	/**
	 * Static so the id of the enqueued download outlives this activity instance; -1 means there is
	 * no download. It is also saved with NastavitveHelper so checkDownloadStatus can restore it
	 * after a restart.
	 */
	static private long downloadReference = -1;
	
	private DownloadManager downloadManager;
	/**
	 * 0 means idle, 1 means a download is being polled, 2 means unzipping is under way. onClick,
	 * onBackPressed and the polling loop all branch on this value.
	 */
	private int downloadStatus = 0;
	/**
	 * True only between onResume and onPause; background threads check it before updating views.
	 */
	private boolean isRunning = false;
	private Button buttonDownloadMemes;
	private TextView textDownloadStatus;
	private ProgressBar progressBarDownload;
	private String downloadStatusString;
	/**
	 * Guards against stacking the start and finish dialogs when onResume runs repeatedly while one
	 * is already open.
	 */
	private boolean firstOnStartEvent = false;
	private ProgressDialog progressDialog = null;
	private boolean isDialogShown = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG,"onCreate");
		this.activity = this;
		TextHelper.checkCustomLocale(this);
		setContentView(R.layout.activity_download);
	    
		// set home button
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		initView();

		// The receiver is registered here and unregistered in onDestroy, so completions are still
		// caught while the activity is paused. Views are only changed then if isRunning is true.
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, intentFilter);		
		
	}
	
	/**
	 * Reacts to DownloadManager completion broadcasts. Any id other than the stored
	 * downloadReference is ignored, so other apps' downloads have no effect.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long reference = (long) intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			if (DonwloadActivity.downloadReference == reference) {
				// Setting the status back to idle makes the polling thread's loop exit on its next
				// pass.
				downloadStatus = 0;
				if (DonwloadActivity.this.isRunning) {
					buttonDownloadMemes.setText(R.string.startDownload);
				}
				String action = intent.getAction();
				Log.i(LOG_TAG, "Broadcast received: " + action);
				File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), memeDownloadFileName);
				// The archive exists only if the download actually succeeded, so a failed or
				// removed download just leaves the screen idle.
				if (file != null && file.exists()) {
					unzipData();
				} 
			}
		}
	};
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean onClickConsumed = false;
		int itemId = item.getItemId();
		// The action bar's up arrow goes through onBackPressed, so it asks the same cancel
		// confirmation as the back key.
		if (itemId == android.R.id.home) {
			 onBackPressed();
			 onClickConsumed = true;
		} 
		return onClickConsumed;
	}
	
	@Override
	protected void onResume() {
		isRunning = true;
		// Rebuilds the screen state on every resume from the saved unzip flag and the saved
		// download id. The result is correct even if this instance never started the download.
		checkDownloadStatus();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}

	private void checkDownloadStatus() {
		Log.i(LOG_TAG, "checkDownloadStatus()");
		buttonDownloadMemes.setEnabled(true);
		//check if memes already unzipped
		boolean unzipFinish = NastavitveHelper.getMemeFisnishUzip(activity);
		if (unzipFinish) {
			buttonDownloadMemes.setText(R.string.startDownloadAgain);
			textDownloadStatus.setText(R.string.memesAlreadyDownloaded);
			progressBarDownload.setProgress(100);
			showFinishDialog();
		} else {
			//check if download in progress
			long downloadReferenceLocal = NastavitveHelper.getMemeDownloadId(activity);
			// A saved id of -1 or 0 means no download to resume, so the user is asked to start
			// one.
			if (downloadReferenceLocal > 0) {
				downloadReference=downloadReferenceLocal;
		        DownloadManager.Query q = new DownloadManager.Query();
		        q.setFilterById(downloadReference);
		        Cursor cursor = downloadManager.query(q);
		        // No row means DownloadManager no longer knows this id, for example after the
		        // download was removed. The stale id is cleared and the start dialog shown.
		        if (!cursor.moveToFirst()) {
		        	cursor.close();
		        	downloadReference = -1;
		        	NastavitveHelper.setMemeDownloadId(activity, downloadReference);
		        	showStartDialog();
		        	return;
		        }
		        int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		        Integer status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		        cursor.close();
		        // check file download status
		        boolean startDownloadThread = false;
		        // A finished download whose archive is still on disk gets unpacked now, which
		        // covers a completion broadcast that arrived while no receiver was registered. If
		        // the file is gone the id is dropped.
		        if (status == DownloadManager.STATUS_SUCCESSFUL) {
		        	Log.i(LOG_TAG, "STATUS_SUCCESSFUL");
		        	downloadStatus = 0;
					File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), memeDownloadFileName);
					boolean resetDownloadStatus = true;
					if (file != null && file.exists()) {
						resetDownloadStatus=false;
						unzipData();
					} 
					if (resetDownloadStatus) {
						downloadReference = -1;
						NastavitveHelper.setMemeDownloadId(activity, downloadReference);
					}
		        } else if (status == DownloadManager.STATUS_FAILED) {
		        	Log.i(LOG_TAG, "STATUS_FAILED");
		        	downloadStatus = 0;
		        	textDownloadStatus.setText(R.string.downloadFailed);
		        	buttonDownloadMemes.setText(R.string.startDownload);
		        } else if (status == DownloadManager.STATUS_PAUSED) {
		        	Log.i(LOG_TAG, "STATUS_PAUSED");
		        	textDownloadStatus.setText(R.string.downloadPused);
		        	startDownloadThread = true;
		        } else if (status == DownloadManager.STATUS_PENDING) {
		        	Log.i(LOG_TAG, "STATUS_PENDING");
		        	textDownloadStatus.setText(R.string.downloadPendig);
		        	startDownloadThread = true;
		        } else if (status == DownloadManager.STATUS_RUNNING) {
		        	Log.i(LOG_TAG, "STATUS_RUNNING");
		        	startDownloadThread = true;
		        } 
		        //start thread to get status update
		        if (startDownloadThread) {
		        	// While a poller from this instance is alive downloadStatus stays 1, so
		        	// checking for 0 prevents a second polling thread when the activity resumes.
		        	if (downloadStatus == 0) {
			        	textDownloadStatus.setText(R.string.downloadStarted);	
			        	buttonDownloadMemes.setText(R.string.cancelDownload);
			        	downloadStatus = 1;
			        	showProgress();
		        	}
		        }
			} else {
				// ask whether to start a new download
				showStartDialog();
			}
		}
	}	
	
	/**
	 * Not cancelable, so the user must pick: Yes probes the mirrors and starts a download, No
	 * leaves the screen.
	 */
	private void showStartDialog() {
		if (!isDialogShown) {
			isDialogShown = true;
			AlertDialog.Builder startDialog = new AlertDialog.Builder(this);
			startDialog.setTitle(R.string.setDonwloadMemes);
			startDialog.setMessage(R.string.donwloadMemesAbout);
			startDialog.setCancelable(false);
			startDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) { 
					isDialogShown = false;
					checkTestFile();
					AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "start", null);
				} 
			});
			startDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) { 
					isDialogShown = false;
					onBackPressed();
				} 
			});
			startDialog.show();
		}
	}
	
	private void showFinishDialog() {
		if (!isDialogShown) {
			isDialogShown = true;
			AlertDialog.Builder finishDialog = new AlertDialog.Builder(this);
			finishDialog.setTitle(R.string.setDonwloadMemes);
			finishDialog.setMessage(R.string.memesAlreadyDownloaded);
			finishDialog.setCancelable(false);
			finishDialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) { 
					isDialogShown = false;
					onBackPressed();
				} 
			});
			// The negative button re-downloads, overwriting the previously extracted files when
			// the new archive is unpacked.
			finishDialog.setNegativeButton(R.string.startDownloadAgain, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) { 
					isDialogShown = false;
					checkTestFile();
				} 
			});
			finishDialog.show();
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}	
	
	private void initView() {
		downloadStatusString = activity.getString(R.string.downloadStatus);
		buttonDownloadMemes = (Button) findViewById(R.id.buttonDownloadMemes);
		buttonDownloadMemes.setOnClickListener(this);
		textDownloadStatus = (TextView) findViewById(R.id.textDownloadStatus);
		progressBarDownload = (ProgressBar) findViewById(R.id.progressBarDownload);
	}

	@Override
	public void onClick(final View v) {
		if (v.equals(buttonDownloadMemes)) {

			// While unpacking (status 2) the click does nothing; the button is also disabled then.
			if (downloadStatus == 0) {
				checkTestFile();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "start", null);
			} else if (downloadStatus ==1) {
				cancelDownload();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "cancel", null);
			}
		} 
	}
	
	/**
	 * remove cancels the download and deletes its partial file. A failure is only logged so the UI
	 * still resets. Setting status 0 stops the polling thread, and clearing the saved id keeps
	 * checkDownloadStatus from resuming it.
	 */
	private void cancelDownload() {
		try {
			downloadManager.remove(downloadReference);
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloadReference=-1;
    	downloadStatus = 0;
    	buttonDownloadMemes.setText(R.string.startDownload);
    	textDownloadStatus.setText(R.string.downloadCanceled);
    	progressBarDownload.setProgress(0);
		NastavitveHelper.setMemeDownloadId(activity, downloadReference);
		
	}

	private void checkTestFile() {
		//check the test file on each mirror, then download from the first that works
		new Thread(new Runnable() {
			public void run() {
				boolean downloadFailed = true;
				// Up to three rounds over the same three mirrors in a fixed order, so at most nine
				// probes. The first mirror whose test file checks out wins, and break ends the
				// search.
				for (int i=0; i< 3; i++) {
					String urlToTest = bluehostMissingURL + memeDownloadTestFile;
					if (checkURL(urlToTest)) {
						downloadFailed = false;
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								startDownload(bluehostMissingURL + memeDownloadFileName);
							}});
						break;
					}
					
					String urlToTest1 = amazonMissingURL + memeDownloadTestFile;
					if (checkURL(urlToTest1)) {
						downloadFailed = false;
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								startDownload(amazonMissingURL + memeDownloadFileName);
							}});
						break;
					}
					
					urlToTest1 = hosting24MissingURL + memeDownloadTestFile;
					if (checkURL(urlToTest1)) {
						downloadFailed = false;
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								startDownload(hosting24MissingURL + memeDownloadFileName);
							}});
						break;
					}
				}
				// Reached only when all nine probes failed; the button is left ready for another
				// try.
				if (downloadFailed) {
					DonwloadActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (DonwloadActivity.this.isRunning) {
								textDownloadStatus.setText(R.string.downloadFailed);	
								buttonDownloadMemes.setText(R.string.startDownload);
							}
						}});
				}
			}
		}).start();
	}

	/**
	 * Returns true only if the URL could be opened and some line contains memeDownloadTestCheck.
	 * Any exception, such as no network or a bad response, yields false. Reading stops at the
	 * first matching line.
	 */
	private boolean checkURL(String urlToCheck) {
		boolean isFileOk = false;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		try { 
			String userAgent = HttpHelper.getUaString();
			is = HttpHelper.getInputStream2(urlToCheck, userAgent);
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			String currentLine;
			while ((currentLine = br.readLine()) != null) {
				if (currentLine.contains(memeDownloadTestCheck)) { 
					isFileOk = true;
					break;
				}
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		} finally { 
			// Streams are closed from the outermost reader inward; an error while closing is
			// logged and does not change the result.
			try {
				if (br != null) {
					br.close();
					br = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
	    }
		return isFileOk;
	}	
	
	private void startDownload(String downloadUrl) {
		Log.i(LOG_TAG, "startDownload " + downloadUrl);
		//delete file if it already exists
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), memeDownloadFileName);
		// Clears an archive left over from an earlier download so the file later found at this
		// path comes from the new request.
		if (file != null && file.exists()) {
			file.delete();
		}
		Uri Download_Uri = Uri.parse(downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		// Hidden from the system Downloads list; the download runs over Wi-Fi or mobile data,
		// roaming included.
		request.setVisibleInDownloadsUi(false);
		//Restrict the types of networks over which this download may proceed.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		//Set whether this download may proceed over a roaming connection.
		request.setAllowedOverRoaming(true);
		//Set the title of this download, to be displayed in notifications (if enabled).
		request.setTitle("Meme Download");
		//Set a description of this download, to be displayed in notifications (if enabled)
		request.setDescription("Meme Generator Memes Download");
		
		//Set the local destination for the downloaded file.
		request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, memeDownloadFileName);
		
	    // Sends the same user agent that checkURL used for its probe.
	    String uaString = HttpHelper.getUaString();
	    if (uaString != null) {
		    request.addRequestHeader("User-Agent",uaString);
	    }
		
		// The id returned by enqueue is what the receiver and the poller filter on, so it is
		// stored before anything else. It is also saved for checkDownloadStatus.
		downloadReference = downloadManager.enqueue(request);
		NastavitveHelper.setMemeDownloadId(activity, downloadReference);
		
		textDownloadStatus.setText(R.string.downloadStarted);	
		buttonDownloadMemes.setText(R.string.cancelDownload);
		// Must be 1 before showProgress starts the poller, because its loop runs only while the
		// status is 1.
		downloadStatus = 1;
		progressBarDownload.setProgress(0);
		
		showProgress();
	}
	
	private void showProgress() {
		DonwloadActivity.MemesDownloadThread memesDownloadThread = new DonwloadActivity.MemesDownloadThread();
		memesDownloadThread.start();
	}	
	
	/**
	 * Polls DownloadManager once a second for the current download. It stops when downloadStatus
	 * leaves 1 (set by success, failure, cancelDownload or unzipData), when the row disappears, or
	 * on any exception.
	 */
	public class MemesDownloadThread extends Thread {
		public void run() {
			
			try {
				while (downloadStatus == 1) {
				    DownloadManager.Query q = new DownloadManager.Query();
				    q.setFilterById(downloadReference);
				    Cursor cursor = downloadManager.query(q);
				    if (!cursor.moveToFirst()) {
				    	cursor.close();
				    	break;
				    }
				    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				    Integer status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				    if (status == DownloadManager.STATUS_SUCCESSFUL) {
				    	// Success only ends polling; unpacking is started by the broadcast
				    	// receiver or by checkDownloadStatus, not here.
				    	downloadStatus = 0;
				    } else if (status == DownloadManager.STATUS_FAILED) {
				    	downloadStatus = 0;
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (DonwloadActivity.this.isRunning) {
									textDownloadStatus.setText(R.string.downloadFailed);	
									buttonDownloadMemes.setText(R.string.startDownload);
								}
							}});
				    } else if (status == DownloadManager.STATUS_PAUSED) {
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (DonwloadActivity.this.isRunning) {
									textDownloadStatus.setText(R.string.downloadPused);	
								}
							}});
				    } else if (status == DownloadManager.STATUS_PENDING) {
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (DonwloadActivity.this.isRunning) {
									textDownloadStatus.setText(R.string.downloadPendig);	
								}
							}});
				    } else if (status == DownloadManager.STATUS_RUNNING) {
				    } 
				    // The percentage is the downloaded bytes times 100 over the total, for example
				    // 512 of 2048 bytes gives 51200 / 2048 = 25. If the total is still 0 the
				    // division throws, the exception is caught and 0 is shown.
				    final int dl_progress;
				    int dl_progress1 = 0;
				    try {
				    	dl_progress1 = (int)((bytes_downloaded * 100L) / (long)bytes_total);
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				    dl_progress = dl_progress1; 
					DonwloadActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (DonwloadActivity.this.isRunning) {
								textDownloadStatus.setText(downloadStatusString + " " + dl_progress + "%");	
								// Values below 100 move the bar. A complete download only fills it
								// after unzipData succeeds.
								if (dl_progress < 100) {
									progressBarDownload.setProgress(dl_progress);
								}
							}
						}});
				    cursor.close();
					Thread.sleep(1000);
				}
				
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
		}
	}
	
	
	private void unzipData() {
		// Status 2 ends the polling loop, makes button clicks do nothing, and makes back ask
		// before cancelling.
		downloadStatus = 2;
		String statusDone = getString(R.string.statusDone);
		String statusUnpacking = getString(R.string.statusUnpacking);
		textDownloadStatus.setText(downloadStatusString + " " + statusUnpacking);
		buttonDownloadMemes.setEnabled(false);
		// Extraction target is the memes folder inside the app's internal files directory, created
		// here before the worker thread starts.
		final String internalAssetsDir = this.getFilesDir().getAbsolutePath() + "/memes/"; 
		File imageDir = new File(internalAssetsDir);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		
		new Thread(new Runnable() {
			public void run() {
				
				File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), memeDownloadFileName);
				if (file != null && file.exists()) {
					InputStream is = null;
					ZipInputStream zis = null;
					ZipEntry ze = null;
					try {
						is = new FileInputStream(file);
						zis = new ZipInputStream(new BufferedInputStream(is));
						byte[] buffer = new byte[1024];
						int count;
						// The canonical target path with a trailing separator is the prefix every
						// extracted file must start with.
						String targetDirPath = new File(internalAssetsDir).getCanonicalPath() + File.separator;
					    while ((ze = zis.getNextEntry()) != null) { 
					        String filename = ze.getName();
					        // Directory entries are only logged; files are written directly under
					        // the memes folder using the entry name.
					        if (ze.isDirectory()) {
					        	Log.i(LOG_TAG, "isDirectory: " + filename);
					        } else {   
					        	File outFile = new File (internalAssetsDir, filename);
					        	// skip entries that would be written outside the memes directory
					        	if (!outFile.getCanonicalPath().startsWith(targetDirPath)) {
					        		zis.closeEntry();
					        		continue;
					        	}
					        	// Any earlier copy is deleted so each entry replaces the file
					        	// extracted by a previous download.
					        	if (outFile != null && outFile.exists()) {
					        		outFile.delete();
					        	}
					            FileOutputStream fout = new FileOutputStream(internalAssetsDir + filename);
					            try {
				                while ((count = zis.read(buffer)) != -1) 
				                {
				                    fout.write(buffer, 0, count);             
				                }
					            } finally {
				                fout.close();               
					            }
				                zis.closeEntry();
					        }
					    }
					    // On success the archive is deleted and the saved download id cleared. The
					    // unzip flag is set, so future resumes show the finished dialog instead of
					    // the start dialog.
					    zis.close(); 
					    downloadStatus = 0;
					    file.delete();
					    NastavitveHelper.setMemeFisnishUzip(activity, true);
					    NastavitveHelper.setMemeDownloadId(activity, -1);
					    DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
							if (DonwloadActivity.this.isRunning) {
								buttonDownloadMemes.setEnabled(true);
								buttonDownloadMemes.setText(R.string.startDownloadAgain);
								textDownloadStatus.setText(R.string.memesAlreadyDownloaded);
								progressBarDownload.setProgress(100);
								showFinishDialog();
							}
							}});
					} catch (Exception e) { 
						// Any read or write error stops extraction. The archive and the unzip flag
						// are left as they are, and the button is re-enabled so the user can
						// retry.
						downloadStatus = 0;
						e.printStackTrace(); 
						DonwloadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (DonwloadActivity.this.isRunning) {
									textDownloadStatus.setText("Unzip Error");
									buttonDownloadMemes.setEnabled(true);
								}
							}});
						if (is != null) {
							try {
								is.close();
							} catch (Exception e1) { 
								e.printStackTrace(); 
							}
						}
					}
				}
				// Also runs when the archive was missing, so the screen never stays in the
				// unpacking state after this thread ends.
				downloadStatus = 0;
			}
		}).start();
	}
	
	
	@Override
	public void onBackPressed() {
		// During a download or unzip, back only offers to cancel; the screen stays open either
		// way. Cancelling while unpacking removes the download record but does not stop the
		// extraction thread.
		if (downloadStatus > 0) {
			new AlertDialog.Builder(DonwloadActivity.this)
			.setMessage(R.string.cancelDownload)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					cancelDownload();
				}
			}).create().show();
		} else {
			// Leaving while idle forgets any download id, so the next visit starts from the unzip
			// flag or the start dialog.
			downloadReference=-1;
			NastavitveHelper.setMemeDownloadId(activity, downloadReference);
			if (goToSplash) {
				goToSplash=false;
				Intent intent = new Intent(this, SplashActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

}
