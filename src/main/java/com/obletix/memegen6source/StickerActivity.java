/*
 * Shows the sticker catalogue as swipeable pages, one StickerFragment per category, with
 * action-bar tabs kept in step with the ViewPager. Page count and titles come from
 * Sticker.getStickers, so the first adapter query loads the catalogue. The selected page is stored
 * in Sticker.lastStickerCategory and in settings, and restored when the screen opens. Tab icons
 * are decoded from assets with a bounds-then-sample decode, and a banner ad follows the activity
 * lifecycle.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.BannerAdHelper;
import com.obletix.help.DpiHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class StickerActivity extends AppCompatActivity implements ActionBar.TabListener, View.OnClickListener {
    private static final String LOG_TAG = "StickerActivity";
    /**
     * Maps a tab position to an icon file number. Position 3, where the recent category sits, uses
     * "sticer_cat_8.png", and positions 4 to 7 use icons 3 to 6. A position of 10 or more throws
     * in getIcon, which catches the error and gives that tab no icon.
     */
    private static final int[] stickerIconMatrix = {
      0, 1, 2, 8, 3, 4, 5, 6, 7, 9
    };

    private Activity activity;
    private ViewPager mViewPager;
    /**
     * Caches fragments by position so getItem returns the same instance for a page.
     */
    HashMap<Integer, StickerFragment> fragmentMap;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private Typeface fontCode;
    private Button buttonClose;
    private BannerAdHelper bannerAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextHelper.checkCustomLocale(this);
        // The flag is set before setContentView so the layout is built without the status bar.
        if (NastavitveHelper.getFullScreenMode(this)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        activity = this;
        setContentView(R.layout.activity_sticker);

        // Create the adapter that will return a fragment for each sticker
        // category.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        fragmentMap = new HashMap<>();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // When swiping between different sections, select the corresponding
        // tab.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // A swipe selects the matching tab and saves the position; tab clicks go the other way
        // through onTabSelected.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                Sticker.lastStickerCategory = position;
                NastavitveHelper.setLastStickerCat(activity, Sticker.lastStickerCategory);
            }
        });

        int dpi50 = DpiHelper.dpToPx(activity, 50);
        if (dpi50 < 64) {
            dpi50 = 64;
        }

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            ActionBar.Tab tab = actionBar.newTab();

            Drawable iconDrawable = getIcon(i);
            tab.setIcon(iconDrawable);

            tab.setTabListener(this);
            actionBar.addTab(tab);
        }



        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        initView();

        // Opens on the last chosen category, which defaults to 2.
        mViewPager.setCurrentItem(Sticker.lastStickerCategory);
        initBannerAd();
    }


    private void initView() {
        fontCode = Typeface.createFromAsset(getAssets(), "fonts/CODE Bold.otf");

        buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setTypeface(fontCode);
        buttonClose.setOnClickListener(this);

    }

    private void initBannerAd() {
        bannerAdHelper = new BannerAdHelper(activity);
        bannerAdHelper.initBannerAd(true);
    }

    @Override
    protected void onResume() {
        bannerAdHelper.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        bannerAdHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null-checked because initBannerAd runs last in onCreate.
        if (bannerAdHelper != null) {
            bannerAdHelper.cleanUpBannerAd();
        }
        super.onDestroy();
    }

    /**
     * The icon edge is 50dp clamped to between 64 and 128 px. For example, at density 3 it is 150
     * px, clamped to 128; at density 1 it is 50 px, raised to 64. Returns null if loading fails.
     */
    private Drawable getIcon(int catIndex) {
        Drawable iconDrawable = null;
        int maxSize = DpiHelper.dpToPx(activity,50);
        if (maxSize<64) {
            maxSize = 64;
        }
        if (maxSize>128) {
            maxSize = 128;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            String fileName = "sticer_cat_"+stickerIconMatrix[catIndex]+".png";
            String fullPath = "stickers/icons/" + fileName;
            InputStream originalStream = activity.getResources().getAssets().open(fullPath);
            Bitmap tempBitmap = BitmapFactory.decodeStream(originalStream, null, options);

            int scale = IntentHelper.calculateBitmapScale(options, maxSize);
            if (scale < 1) {
                scale = 1;
            }

            BitmapFactory.Options optionsOut = new BitmapFactory.Options();
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
            originalStream.close();

            optionsOut.inJustDecodeBounds = false;
            optionsOut.inSampleSize = scale;
            InputStream originalStreamScaled = activity.getResources().getAssets().open(fullPath);
            Bitmap stickerThumbnail = BitmapFactory.decodeStream(originalStreamScaled, null, optionsOut);
            originalStreamScaled.close();
            iconDrawable = new BitmapDrawable(activity.getResources(), stickerThumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconDrawable;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
        logStickerCategory(tab.getPosition());
    }

    /**
     * Logs the category's XML name, or "recent", rather than its localized display name; any
     * failure is only printed.
     */
    private void logStickerCategory(int position) {
        try {
            ArrayList<StickerCategory> stickercategories = Sticker.getStickers(activity);
            StickerCategory stickercategory = stickercategories.get(position);
            if (stickercategory.name!=null) {
                AnalitycsHelper.trackEvent(activity, "StickerScreen", "category", stickercategory.name, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}


    @Override
    public void onClick(View view) {

        // The close button is the only view that has this listener.
        if (view.equals(buttonClose)) {
            this.activity.finish();
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks for an item only when the page's fragment is not already
         * attached; the map makes repeated requests return the same fragment.
         */
        @Override
        public Fragment getItem(int position) {
            StickerFragment fragment = fragmentMap.get(position);
            if (fragment==null) {
                fragment = StickerFragment.newInstance(position);
                fragmentMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            ArrayList<StickerCategory> stickerCategories = Sticker.getStickers(activity);
            return stickerCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ArrayList<StickerCategory> stickerCategories = Sticker.getStickers(activity);
            String categoryName = stickerCategories.get(position).displayName;
            return categoryName;
        }
    }
}
