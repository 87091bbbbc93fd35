/*
 * Runs the launch screen: it shows one splash image, swaps to a second about 1.7 s later, and
 * meanwhile loads meme and sticker data on a NaloziPodatke worker thread that reports back through
 * messageHandler. onCreate reads the build flags and decides whether the launch is a picker
 * request. onStart either hands over to DonwloadActivity when a tracked download is still active,
 * or starts the load once. When loading ends, free and isAmazonVersion builds go straight to
 * goToMemeList, and other builds first pass a licence check whose callbacks post to the same
 * handler. goToMemeList waits for splashChangedCode to reach 3, then opens MainActivity.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.obletix.help.DpiHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.FlurryHelper;
import com.obletix.help.HttpHelper;
import com.obletix.help.LicenceHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    /**
     * Public key handed to LicenseChecker to verify licence responses in licenceCheckInit.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Subfolder of the app cache directory that clearPreviewCache removes during every data load.
     */
    private static final String previewTempFolder = "/savedpreview";

    // Salt for the licence policy obfuscator
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0
    };

    /**
     * Build flags, refreshed from AppVersion in each onCreate and read later by onStart,
     * messageHandler, goToMemeList and onActivityResult.
     */
    private static boolean isFreeVersion;
    private static boolean isFbMsgVersion;
    private static boolean isAmazonVersion;

    /**
     * Code from the last applicationError callback, appended to the failure dialog text; stays
     * null until such an error occurs.
     */
    private static Integer licenceError = null;

    // Other constants
    private static int splashChangedCode = 1;
    private static final String LOG_TAG = "SplashActivity";
    /**
     * Values of Message.arg1 on messageHandler. For licenceCheckArg, arg2 is 1 for allow, 2 for
     * deny and 3 for error.
     */
    public static final int podatkiNalozeni = 1;
    public static final int licenceCheckArg = 2;
    public static final int closeAppArg = 3;

    // Layout elements
    private LinearLayout splashScreenLayout;

    /**
     * Read in initView and applied as the layout background when the second splash image appears.
     */
    private int headerBackColor = 0;

    /**
     * One bitmap per splash stage; each is recycled when replaced or in onDestroy, after the
     * ImageView lets go of it.
     */
    Bitmap zomboBitmap = null;
    Bitmap memeBitmap = null;

    /**
     * True when the caller expects a result back, either through a pick or get-content action or a
     * Messenger reply.
     */
    private boolean isPicker = false;

    /**
     * Holds the launch intent only for Messenger-build picker launches; static, and reset in every
     * onCreate and on the picker result.
     */
    public static Intent startIntentFacebokMessenger = null;

    private ImageView splashImage;
    private Activity activity;

    private Intent startIntent;

    /**
     * onStart runs again when this activity returns to the front (in picker mode after
     * MainActivity closes), so this flag keeps the load thread and splash timers to one start per
     * instance.
     */
    private boolean isDataLoadStarted = false;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( NastavitveHelper.getFullScreenMode(this) ){
            //hide status bar in fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        TextHelper.checkCustomLocale(this);

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ){
            actionBar.hide();
        }


        isFreeVersion = AppVersion.isFreeVersion(this);
        isAmazonVersion = AppVersion.isAmazonversion(this);
        isFbMsgVersion = AppVersion.isFbMsgVersion(this);

        String MY_FLURRY_APIKEY = FlurryHelper.getFlurryID(this);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, MY_FLURRY_APIKEY);

        // Must be set before initView, which passes it to DpiHelper.
        activity = SplashActivity.this;

        // The layout has to be inflated before initView looks up its views.
        setContentView(R.layout.splashscreen);

        AdDataV3.checkSocialPopUpReset(activity);
        AdDataV3.checkMoreAppsPopUpReset(activity);
        AdDataV3.checkAddContentToastReset(activity);

        StartChecker.checkAndFixQuickScroll(activity);
        StartChecker.newVersionFix(activity);

        // Ad counters are reset only in free builds; a failed amazonInit is logged and startup
        // continues.
        if (isFreeVersion) {

            AdDataV3.checkFsAdsReset(activity);
            AdDataV3.checkPaidPopUpReset(activity);

            if (isAmazonVersion) {
                try {
                    AdDataV3.amazonInit(activity);
                } catch (IllegalArgumentException e) {
                    Log.e("Amazon Init Error", e.toString());
                    e.printStackTrace();
                }
            }
        }

        // Any failure while turning off location reporting is ignored so it cannot stop the
        // launch.
        try {
            FlurryAgent.setReportLocation(false);
        } catch (Exception e) {
        }

        initView();

        isPicker = false;

        startIntent = getIntent();

        // Cleared first so a value left by an earlier launch is not reused.
        startIntentFacebokMessenger = null;
        String action = startIntent.getAction();
        if (action != null) {
            // Pick and get-content actions always mean picker mode, whatever the build.
            if ((action.equals(Intent.ACTION_PICK)) || (action.equals(Intent.ACTION_GET_CONTENT))) {
                isPicker = true;
            }
            else if( isFbMsgVersion ){
                Bundle appLinksBundle = startIntent.getBundleExtra("al_applink_data");
                if(appLinksBundle != null ){
                    Bundle extras = appLinksBundle.getBundle("extras");
                    if(extras != null ){
                        boolean isReply = extras.getBoolean("com.facebook.orca.extra.IS_REPLY",false);
                        if( isReply ){
                            isPicker = true;
                        }
                    }
                }
                else {
                    Bundle extras = startIntent.getExtras();
                    if (extras != null) {
                        boolean isReply = extras.getBoolean("com.facebook.orca.extra.IS_REPLY",false);
                        if( isReply ){
                            isPicker = true;
                        }
                    }
                }
            }
        }

        if( isPicker ){
            if( isFbMsgVersion ){
                startIntentFacebokMessenger = startIntent;
            }
        }

        TextColorDialog.loadRecentColors(this);
        BorderDialog.loadRecentColors(this);

        SearchAdapter.loadSearchSuggestions(this);

        HttpHelper.setUaStringAtStartup(this);

    }


    /**
     * Decodes the first splash image at full-HD or normal size to match the screen and caches the
     * header colour for the later swap.
     */
    private void initView() {

        splashImage = (ImageView) findViewById(R.id.imageView1);

        boolean isFullHdScreen = DpiHelper.isScreenFullHd(activity);
        if( isFullHdScreen){
            zomboBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zombo_splash_fullhd);
        }
        else {
            zomboBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zombo_splash);
        }

        splashImage.setImageBitmap(zomboBitmap);
        splashScreenLayout = (LinearLayout) findViewById(R.id.splashScreenLayout);

        headerBackColor = getResources().getColor(R.color.headerBack);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // A failed download query counts as no active download, so the normal load path runs.
        boolean isDownloadActive = false;
        try {
            isDownloadActive = checkIfDownloadActive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An active download takes over: DonwloadActivity starts with goToSplash set true and this
        // screen finishes without loading data.
        if (isDownloadActive) {
            DonwloadActivity.goToSplash = true;
            Intent donwloadActivity = new Intent(activity, DonwloadActivity.class);
            activity.startActivity(donwloadActivity);
            activity.finish();
        } else if (!isDataLoadStarted) {
            isDataLoadStarted = true;
            DonwloadActivity.goToSplash = false;

            if (isFreeVersion) {
            }

            AppConfigRemote.checkReadTime(activity);

            // The Messenger build skips the image swap, so setting 3 here lets goToMemeList
            // proceed as soon as data is ready.
            if( isFbMsgVersion ){
                splashChangedCode = 3;
            }
            else {
                nastaviPreklopSlashSlik();
            }
            nalaganjePodatkov();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }



    // Other methods
    private void nalaganjePodatkov() {



        // The worker gets messageHandler, bound to the main looper, so its result is handled on
        // the UI thread.
        NaloziPodatke naloziPodatkeNit = new NaloziPodatke(messageHandler, getApplication());
        naloziPodatkeNit.start();
    }

    /**
     * Starts the splash timeline: code 1 now, the image swap and code 2 after 1700 ms, then code 3
     * another 500 ms later.
     */
    private void nastaviPreklopSlashSlik() {
        splashChangedCode = 1;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                preklopiSplashSlike();
            }
        }, 1700);
    }

    private void preklopiSplashSlike() {
        // Image and view work must happen on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {

                splashChangedCode = 2;

                // The view drops the old bitmap before it is recycled, so it never draws a
                // recycled bitmap.
                splashImage.setImageBitmap(null);

                if( zomboBitmap != null ){
                    zomboBitmap.recycle();
                    zomboBitmap = null;
                }
                boolean isFullHdScreen = DpiHelper.isScreenFullHd(activity);
                if( isFullHdScreen){
                    memeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash03_fullhd);
                }
                else {
                    memeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash03);
                }
                splashImage.setImageBitmap(memeBitmap);
                splashScreenLayout.setBackgroundColor(headerBackColor);

                // Navigation is held back until 500 ms after the swap, so the second image stays
                // visible for at least that long.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        splashChangedCode = 3;
                    }
                }, 500);
            }

        });
    }

    // Handlers, listeners, callbacks
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Data loaded: free and isAmazonVersion builds skip licensing, and every other
                // build starts the licence check.
                if (msg.arg1 == podatkiNalozeni) {
                    if (isFreeVersion) {
                        goToMemeList();
                    }
                    else if( isAmazonVersion ){
                        goToMemeList();
                    }
                    else {
                        licenceCheckInit();
                    }
                } else if (msg.arg1 == licenceCheckArg) {
                    if (msg.arg2 == 1) {
                        goToMemeList();
                    } else if (msg.arg2 == 2) {
                        // Denial shows the failure dialog with empty text; messageHandler is
                        // passed along, so the dialog can report back through it.
                        LicenceHelper.showFailedDialog(activity, messageHandler, "");
                    } else if (msg.arg2 == 3) {
                        // With errorCode 6 the dialog text becomes " Licence Error 6"; without a
                        // stored code it is just " Licence Error ".
                        String showText = " Licence Error ";
                        if( licenceError != null ){
                            showText = showText + String.valueOf(licenceError);
                        }
                        LicenceHelper.showFailedDialog(activity, messageHandler,showText);
                    }
                } else if (msg.arg1 == closeAppArg) {
                    activity.finish();
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Releases the current checker's service connection and drops it, so only one checker is ever
     * held.
     */
    private void cleanLicenceChecker() {
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
            licenseChecker = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanLicenceChecker();

        // The image is cleared before recycling so the view does not reference a recycled bitmap.
        splashImage.setImageBitmap(null);

        if( zomboBitmap != null ){
            zomboBitmap.recycle();
            zomboBitmap = null;
        }
        if( memeBitmap != null ){
            memeBitmap.recycle();
            memeBitmap = null;
        }

        System.gc();
    }

    /**
     * Polls once a second until splashChangedCode is 3. Example: data ready 800 ms after onStart
     * finds code 1; the retry at 1800 ms finds 2 (swap at 1700, code 3 at 2200); the retry at 2800
     * ms launches MainActivity.
     */
    void goToMemeList() {
        if (splashChangedCode == 3) {
            Intent memeTabs = new Intent(this, MainActivity.class);

            if( isFbMsgVersion ){
                memeTabs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // In picker mode this activity stays alive and waits for request 811 in
            // onActivityResult, instead of finishing.
            if (isPicker) {
                memeTabs.putExtra("isPicker", true);
                startActivityForResult(memeTabs, 811);
            } else {
                startActivity(memeTabs);
                finish();
            }
        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    goToMemeList();
                }
            }, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode,
                                    Intent intent) {

        // Receives the MainActivity result of a picker launch. In the Messenger build the returned
        // image URI goes back to Messenger as a JPEG share. Otherwise the result passes to the
        // caller with its result code. In the Messenger build a null intent throws inside the
        // try, and the activity simply finishes.
        if( startIntentFacebokMessenger != null ){
            startIntentFacebokMessenger = null;
        }

        try {
            if (isFbMsgVersion ) {
                Uri contentUri = intent.getData();
                String mimeType = "image/jpeg";

                ShareToMessengerParams shareToMessengerParams =
                        ShareToMessengerParams.newBuilder(contentUri, mimeType)
                                .build();

                MessengerUtils.finishShareToMessenger(this, shareToMessengerParams);
            }
            else {
                // Outside the Messenger build, MainActivity's result code and data pass to the
                // caller unchanged.
                setResult(resultcode, intent);
                finish();
            }
        } catch (Exception e) {
            Log.i("SplashActivity", "PICK no image returned");
            finish();
        }

    }

    private LicenseCheckerCallback licenseCheckerCallback = null;

    private LicenseChecker licenseChecker = null;

    void licenceCheckInit() {
        // Any earlier checker is released so repeated calls do not leave extra service
        // connections.
        cleanLicenceChecker();

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseCheckerCallback = new MyLicenseCheckerCallback();
        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

        licenseChecker.checkAccess(licenseCheckerCallback);
    }

    void sendMessageAboutLicence(int arg2) {
        Message oMessage = messageHandler.obtainMessage();
        oMessage.arg1 = licenceCheckArg;
        oMessage.arg2 = arg2;
        messageHandler.sendMessage(oMessage);
    }

    /**
     * Each callback turns its outcome into a licenceCheckArg message, so the dialog and navigation
     * work runs on messageHandler's thread; nothing is sent once the activity is finishing.
     */
    private class MyLicenseCheckerCallback implements
            LicenseCheckerCallback {
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            sendMessageAboutLicence(1);
        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            sendMessageAboutLicence(2);
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Stored before the message is sent so the handler can put it into the dialog text.
            licenceError = errorCode;
            sendMessageAboutLicence(3);
        }



    }

    /**
     * Deletes the savedpreview cache folder when it exists; runs on the worker thread during every
     * load.
     */
    private void clearPreviewCache() {

        File cacheDir = activity.getCacheDir();

        File imageCacheDir = new File(
                cacheDir.getAbsolutePath() + previewTempFolder);
        if (imageCacheDir.exists()) {
            FileHelper.deleteFileOrDir(imageCacheDir);
        }
    }

    /**
     * Reports whether the download ID saved in preferences is still in use. IDs of 0 or below mean
     * none is tracked. Successful, paused, pending and running all return true, and only failed or
     * unknown statuses return false. Any exception here reaches onStart's catch and counts as not
     * active.
     */
    private boolean checkIfDownloadActive() {
        boolean retrunValue = false;

        long downloadReferenceLocal = NastavitveHelper.getMemeDownloadId(activity);

        if (downloadReferenceLocal > 0) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadReferenceLocal);
            Cursor cursor = downloadManager.query(q);
            try {
            cursor.moveToFirst();
            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Integer status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                retrunValue = true;
            } else if (status == DownloadManager.STATUS_FAILED) {
                retrunValue = false;
            } else if (status == DownloadManager.STATUS_PAUSED) {
                retrunValue = true;
            } else if (status == DownloadManager.STATUS_PENDING) {
                retrunValue = true;
            } else if (status == DownloadManager.STATUS_RUNNING) {
                retrunValue = true;
            }
            } finally {
                cursor.close();
            }
        }

        return retrunValue;

    }

    /**
     * Worker thread that loads memes, then stickers, then clears the preview cache, and finally
     * sends podatkiNalozeni to the caller's handler.
     */
    class NaloziPodatke extends Thread {
        Handler handlerKlicatelja;
        Application applicationThread;

        public NaloziPodatke(Handler handlerKlicatelja,
                             Application application) {
            this.handlerKlicatelja = handlerKlicatelja;

            this.applicationThread = application;
        }

        public void run() {
            loadMemeData();
            loadStickerData();

            // A failed cache cleanup is ignored so the completion message is still sent.
            try {
                clearPreviewCache();
            } catch (Exception e) {
            }

            sendMessageNow(podatkiNalozeni);
        }

        private void loadStickerData() {
            Sticker.getStickers(applicationThread.getApplicationContext());
            Sticker.resetStickerCategory();
        }

        private void loadMemeData() {
            long startTime = System.currentTimeMillis();

            // When the censor version loaded differs from the one in use, the meme list is reset
            // before it is read.
            int cesnorVersionLoaded = NastavitveHelper.getCensorVersionLoaded(activity);
            int cesnorVersionUsed = NastavitveHelper.getCensorVersionUsed(activity);
            if( cesnorVersionLoaded != cesnorVersionUsed ){
                Meme.resetLoadedMemes(activity);
            }

            Meme.getMemeSeznam(applicationThread.getApplicationContext());

            // The logged time covers only getMemeSeznam, not the popular-list load that follows.
            long nowTime = System.currentTimeMillis();
            long razlika = nowTime - startTime;

            Meme.getMemeSeznamPopular(applicationThread);


            Log.i("Load time", razlika + " ms");
        }

        /**
         * Does nothing when no handler was given; otherwise sends a message with only arg1 set.
         */
        private void sendMessageNow(int MESSAGE) {
            if (handlerKlicatelja != null) {
                Message oMessage = handlerKlicatelja.obtainMessage();
                oMessage.arg1 = MESSAGE;
                handlerKlicatelja.sendMessage(oMessage);
            }
        }
    }




}
