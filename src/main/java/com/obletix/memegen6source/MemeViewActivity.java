/*
 * Hosts a MemeViewFragment for one saved image, whose path arrives in the FILE_PATH intent extra.
 * The action bar shows a custom title holding the name parsed from that path, and a banner ad is
 * added. The activity records when it resumes and passes that time to AdDataV3 when it pauses.
 * shareMeme either shares the file or, in picker mode, returns it to the caller, using FileSharer
 * or IntentHelper depending on a setting. copySavedMeme copies a file into a directory after
 * clearing older files there.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.help.BannerAdHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.File;

public class MemeViewActivity extends AppCompatActivity {
    private static final String LOG_TAG = "MemeViewActivity";
    public static final String FILE_PATH = "filePath";

    private Typeface fontCode;
    private Activity activity;
    private String filePath;
    private ActionBar actionBar;
    private BannerAdHelper bannerAdHelper;


    private boolean isPicker;
    private long onResumeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // CHECK LOCALE
        TextHelper.checkCustomLocale(this);

        // FULLSCREEN
        if (NastavitveHelper.getFullScreenMode(this)) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_main);
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        filePath = getIntent().getStringExtra(FILE_PATH);

        // Loaded before initView, which applies it to the title view.
        fontCode = Typeface.createFromAsset(getAssets(), "fonts/CODE Bold.otf");
        isPicker = getIntent().getBooleanExtra("isPicker", false);


        // initView needs filePath and fontCode from above. initBannerAd creates the helper that
        // onResume, onPause and onDestroy later call.
        initView();
        initBannerAd();

        MemeViewFragment fragment = new MemeViewFragment();
        Bundle args = new Bundle();
        // The fragment receives the path under the same key this activity was given it with.
        args.putString(FILE_PATH, filePath);
        fragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so pressing Back leaves the activity
        // rather than removing the fragment.
        ft.replace(R.id.mainContainer, fragment);
        ft.commit();
    }

    private void initView() {
        // A throwaway SavedMeme, used only to parse a display name from the path.
        SavedMeme smTemp = new SavedMeme();
        smTemp.path = filePath;
        String imeZaPrikaz = smTemp.parseName();


        // Clearing the standard title leaves only the custom view below visible.
        actionBar.setTitle(null);
        LayoutInflater li = getLayoutInflater();
        View actionbarLayout = li.inflate(R.layout.actionbar_textview, null);
        TextView actionBarText = (TextView) actionbarLayout.findViewById(R.id.actionBarText);
        actionBarText.setText(imeZaPrikaz);
        actionBarText.setTypeface(fontCode);
        actionBar.setCustomView(actionbarLayout);
        actionBar.setDisplayShowCustomEnabled(true);

    }

    private void initBannerAd() {
        bannerAdHelper = new BannerAdHelper(activity);
        bannerAdHelper.initBannerAd(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // Marks the start of the visible period; onPause passes this time to
        // AdDataV3.storeUseTime.
        onResumeTime = System.currentTimeMillis();
        bannerAdHelper.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Set on every pause, including when the activity is left for a share target.
        AdDataV3.isBackToMain = true;

        AdDataV3.storeUseTime(this, onResumeTime);
        bannerAdHelper.onPause();
        super.onPause();
    }

    /**
     * The provider-share setting is read on each call, so changing it takes effect on the next
     * share.
     */
    public void shareMeme() {
        boolean providerShare = NastavitveHelper.getProviderShare(activity);
        if (providerShare) {
            shareMemeProvider();
        } else {
            shareMemeLegacy();
        }
    }

    private void shareMemeLegacy() {
        File dst = new File(filePath);
        if (isPicker) {
            IntentHelper.returnAttachement(activity, dst);
        } else {
            IntentHelper.sharePicture2(activity, dst);
        }
    }

    private void shareMemeProvider() {
        try {
            // In picker mode the file is returned to the calling app instead of being offered to
            // share targets.
            if (isPicker) {
                FileSharer.returnAttachement(activity, filePath, null);
            } else {
                FileSharer.sharePictureViaProvider(activity, filePath, null);
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }


    /**
     * Returns the copied file, or null when copyFile reports failure or any step throws. The
     * directory is created if needed, and deleteOldFilesInDir runs before the copy, so whatever it
     * removes cannot include the new file.
     */
    public File copySavedMeme(File originalFile, String dirToStorePath, String newName) {
        boolean returnValue = false;
        File destFile = null;
        try {
            File dir = new File(dirToStorePath);
            dir.mkdirs();
            destFile = new File(dir, newName);
            FileHelper.deleteOldFilesInDir(dir);
            returnValue = FileHelper.copyFile(originalFile, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!returnValue) {
            destFile = null;
        }
        return destFile;
    }


    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        // The ad is cleaned up before super.onDestroy, while the activity is still valid.
        bannerAdHelper.cleanUpBannerAd();
        super.onDestroy();

    }

}
