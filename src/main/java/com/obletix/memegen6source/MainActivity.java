/*
 * Runs the main screen of a meme browser. A navigation drawer picks a category, and
 * pripraviFragmentTip swaps a list, grid, saved, custom or video fragment into the main container,
 * caching list and grid fragments per type. zadnjiType holds the last drawer category and is
 * shared by category selection, search routing, the grid settings and the refresh checks that
 * onResume runs after each return from another screen. Search reuses the same fragment path with
 * types 100 to 199, and collapsing search restores the category. Images from the gallery or camera
 * come back through onActivityResult, are prepared on a worker thread and go to GeneratorActivity,
 * while onStart and onResume drive the start counter, pop-ups and full-screen ads.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.appevents.AppEventsLogger;
import com.obletix.help.ActivityHelper;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.BannerAdHelper;
import com.obletix.help.DataTransferHelper;
import com.obletix.help.EuDetector;
import com.obletix.help.FileHelper;
import com.obletix.help.FontHelper;
import com.obletix.help.GraficniHelper;
import com.obletix.help.IntentHelper;
import com.obletix.ads.InterstitialAdHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.SyncHelper;
import com.obletix.help.TextHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the quality callback so that a scale chosen in the quality dialog comes back through
 * callBackQualitiy2 and goes on to goToGeneratorCustom.
 */
public class MainActivity extends AppCompatActivity implements GraficniHelper.CallBackQualitiyListener2 {
    private static final String LOG_TAG = "MainActivity";
    private static final String gAnaliticsCategory = "MainScreen";
    /**
     * Path fragment that marks a picked image as already lying in the hidden custom folder;
     * onActivityResult then uses the image's own path instead of the new copy.
     */
    private static final String memeCustomFolderCompareString = "/Memes/.hidenCustom/";
    /**
     * Static, so it is shared by all instances. pripraviFragmentTip resets it and then sets it
     * from getShowGrid, and checkMemesLayout compares it with the current setting to tell whether
     * the shown layout is stale.
     */
    private static boolean isGridView = false;
    /**
     * Set from outside to suppress the start-up pop-ups once; onStart clears it when it consumes
     * it, so only the next first start of an instance is affected.
     */
    public static boolean skipPopUpsThisTime = false;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private MgDrawerAdapter mgDrawerAdapter;
    private ArrayList<MgDrawerItem> drawerCategories;
    private MgDrawerItem randomCategoryItem;
    private RelativeLayout drawerContainer;
    private boolean isSearchMode = false;
    private TextView titleText;
    private SearchView.SearchAutoComplete searchAutoComplete;
    /**
     * Fragments cached by type, so returning to a category reuses its fragment instead of building
     * a new one; search fragments are never stored. Both maps are created lazily in
     * pripraviFragmentTip.
     */
    private HashMap<Integer, Fragment> fragmentListMap = null;
    /**
     * Grid counterpart of fragmentListMap, filled only when the grid setting is on for the
     * category being shown.
     */
    private HashMap<Integer, Fragment> fragmentGridMap = null;
    /**
     * Guards onStart so that the start counter and the pop-ups run once per activity instance, not
     * on every return from another screen.
     */
    private boolean firstOnStartEvent = true;
    /**
     * True when the launching intent asked for picker mode. Start-up pop-ups are then skipped, and
     * the generator is started for a result that this activity passes back to its caller.
     */
    private boolean isPicker = false;
    /**
     * Drawer position of the last content category chosen. It also picks the grid setting, routes
     * a search to the right type and restores the title and highlight after search collapses.
     */
    private int zadnjiType = 0;
    /**
     * Quick-scroll setting as it was read in onCreate; checkQuickScroll recreates the activity
     * when the stored setting no longer matches it.
     */
    private boolean quickScrollActiveSettingBoolean;
    /**
     * False until the first checkMemesLayout call, so the first onResume after onCreate does not
     * rebuild the fragment that setDrawer has just shown.
     */
    private boolean doGridRefresh = false;
    private MenuItem searchItem;
    private Menu mMenu;
    private boolean isDestroyed = false;
    private boolean isRandomVisible = false;
    private boolean isFullScreen;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Start time of the current visible period; onPause passes it to AdDataV3.storeUseTime.
     */
    private long onResumeTime = 0;
    private BannerAdHelper bannerAdHelper;
    private InterstitialAdHelper interstitialAdHelper;
    private Boolean isFreeVersion;
    private Boolean isAmazonVersion;
    private ActionBar actionBar;
    private boolean isFbMsgVersion;
    /**
     * File the camera writes to. It is also copied into MainActHelper.cameraFile, so the camera
     * result can still find it when this field is null.
     */
    private File cameraFile;
    /**
     * Decor view height in pixels, measured on demand by measureWindowHeight for the search
     * drop-down.
     */
    private int windowsHeight = 0;
    /**
     * Start-count modulus for the paid-version and more-apps pop-ups in showPopUps; with 5 they
     * can appear on starts 5, 10, 15 and so on.
     */
    private int pogostostPaidAndPromo_normal = 5;
    /**
     * Start-count modulus for the social pop-up; with 7 it can appear on starts 7, 14, 21, unless
     * an earlier branch of showPopUps already fired on that start.
     */
    private int pogostostSocialPopUp_normal = 7;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // Read before the rest of setup, so that result handling and onStart know whether this
        // screen was opened as a picker.
        isPicker = activity.getIntent().getBooleanExtra("isPicker", false);

        // Window flags are set before setContentView. isFullScreen records the state so that
        // switchFullScreenMode only changes flags when the setting later differs.
        this.isFullScreen = false;
        boolean fullScreenMode = NastavitveHelper.getFullScreenMode(this);
        if (fullScreenMode) {
            this.isFullScreen = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Runs before the layout is inflated and before setDrawer reads its labels with getString.
        TextHelper.checkCustomLocale(this);

        setContentView(R.layout.activity_main);
        // The version flags are read once here and then decide the drawer items, the about dialog,
        // ads and pop-ups for the life of the activity.
        isFreeVersion = AppVersion.isFreeVersion(this);
        isAmazonVersion = AppVersion.isAmazonversion(this);
        isFbMsgVersion = AppVersion.isFbMsgVersion(this);

        quickScrollActiveSettingBoolean = NastavitveHelper.getQuickScrollBoolean(activity);
        // If Meme reports an empty list, the app is restarted through ActivityHelper; the setup
        // below still runs in this call.
        checkEmptyMemeData();
        // The order matters: initVars sets isRandomVisible, which setDrawer needs, and initView
        // creates titleText, which selectItem inside setDrawer writes to.
        initVars();
        initView();
        setDrawer();
        initBannerAd();

        // The interstitial helper exists only in the free version; onResume touches it only under
        // the same isFreeVersion check.
        if (isFreeVersion) {
            initInterstitialAd();
        }
    }

    private void checkEmptyMemeData() {
        boolean isMemeListEmpty = Meme.isMemeListEmpty();
        if (isMemeListEmpty) {
            ActivityHelper.restartApp(this);
        }
    }

    private void initVars() {
        isDestroyed = false;
        // The value read here is the baseline that checkRandomCategoryVisibility later compares
        // the setting against.
        isRandomVisible = NastavitveHelper.getShowRandomCheck(this);
    }

    /**
     * Replaces the action bar title with a custom view whose header text shows the current
     * category name; tapping that view opens or closes the drawer.
     */
    private void initView() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater li = getLayoutInflater();
        View titleView = li.inflate(R.layout.actionbar_spinner_light, null);
        titleText  = (TextView) titleView.findViewById(R.id.spinner_list_item_selected_header);
        TextView subTitleText = (TextView) titleView.findViewById(R.id.spinner_list_item_selected_text);

        // The bold code font is applied to both texts only when the setting does not ask to keep
        // the native font.
        boolean keepNativeFont = TextHelper.doKeepNativeFont(activity);
        if (!keepNativeFont) {
            Typeface fontCodeBold = FontHelper.getCodeBoldFontTypeFace(activity);
            titleText.setTypeface(fontCodeBold);
            subTitleText.setTypeface(fontCodeBold);
        }

        actionBar.setCustomView(titleView);
        actionBar.setDisplayShowCustomEnabled(true);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawer();
            }
        });
    }

    private void initBannerAd() {
        bannerAdHelper = new BannerAdHelper(activity);
        bannerAdHelper.initBannerAd(true);
    }

    private void initInterstitialAd() {
        interstitialAdHelper = InterstitialAdHelper.getAdHelper(activity);
    }

    /**
     * Builds the drawer list, wires the list and the toggle, and finally opens the default
     * category through selectItem. The items after the content categories are actions rather than
     * categories, and selectItem tells them apart by position.
     */
    private void setDrawer() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer_light);

        /* create the drawer categories */
        drawerCategories = new ArrayList();
        drawerCategories.add(new MgDrawerItem(getString(R.string.all), MgDrawerItem.getDrawableId(0)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.newS), MgDrawerItem.getDrawableId(1)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.popular), MgDrawerItem.getDrawableId(2)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.favourites), MgDrawerItem.getDrawableId(3)));

        // Without isFbMsgVersion the list gets saved, custom and video at indices 4 to 6 and an
        // optional random item at 7. With it, video moves up to index 4 and there is no random
        // item, which is why selectItem maps position 4 to fragment type 6 in that case.
        if (!isFbMsgVersion) {
            drawerCategories.add(new MgDrawerItem(getString(R.string.savedS), MgDrawerItem.getDrawableId(4)));
            drawerCategories.add(new MgDrawerItem(getString(R.string.customS), MgDrawerItem.getDrawableId(5)));
            drawerCategories.add(new MgDrawerItem(getString(R.string.videoAndGif), MgDrawerItem.getDrawableId(6)));

            randomCategoryItem = new MgDrawerItem(getString(R.string.randomS), MgDrawerItem.getDrawableId(7));
            if (isRandomVisible) {
                // Inserted by index so that it sits directly after the video item;
                // checkRandomCategoryVisibility uses the same index when it adds the item back.
                drawerCategories.add(7, randomCategoryItem);
            }
        }
        else {
            drawerCategories.add(new MgDrawerItem(getString(R.string.videoAndGif), MgDrawerItem.getDrawableId(6)));
        }

        drawerCategories.add(new MgDrawerItem(getString(R.string.settings), MgDrawerItem.getDrawableId(8)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.followUs), MgDrawerItem.getDrawableId(9)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.email), MgDrawerItem.getDrawableId(10)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.rateApp), MgDrawerItem.getDrawableId(11)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.moreApps), MgDrawerItem.getDrawableId(12)));
        drawerCategories.add(new MgDrawerItem(getString(R.string.about), MgDrawerItem.getDrawableId(13)));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        drawerContainer = (RelativeLayout) findViewById(R.id.drawer_container);
        mgDrawerAdapter = new MgDrawerAdapter(this);
        mgDrawerAdapter.setDrawerList(drawerCategories);
        mDrawerList.setAdapter(mgDrawerAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The stored default category is remapped: 6 becomes 7 when random is shown and 2
        // otherwise. Every other value is used directly as a drawer position.
        int startType = NastavitveHelper.getDefaultCategory(this);

        if (startType == 6) {
            startType = 7;
            if (!isRandomVisible) {
                startType = 2;
            }
        }
        selectItem(startType);
    }

    public void resetCategory(int categoryIndex) {
        selectItem(categoryIndex);
    }

    /**
     * Rebuilds whatever category is current, using the position kept in zadnjiType.
     */
    public void resetCurrentCategory() {
        selectItem(zadnjiType);
    }

    /**
     * Turns a drawer position into an action. labelOtherIndex is the position where content
     * categories end: 7 normally, 8 when the random item shifts later items down, and 5 in the
     * isFbMsgVersion list. A position equal to it only closes the drawer. A higher one becomes a
     * menu id; for example, position 9 with random shown gives 9 - 8 - 1 = 0, which opens
     * settings.
     */
    private void selectItem(int position) {


        int labelOtherIndex = 7;
        if (isRandomVisible) {
            labelOtherIndex = 8;
        }
        if (isFbMsgVersion) {
            labelOtherIndex = 5;
        }

        int currentType = 0;

        if (position == labelOtherIndex) {
            currentType = 1;
        }

        if (currentType == 0) {

            if (position > labelOtherIndex) {
                int menuId = position - labelOtherIndex - 1;
                openMenuItemFromDrawer(menuId);
            }
            else {
                int realPosition = position + 0;
                // Stored before pripraviFragmentTip, because getShowGrid inside it reads
                // zadnjiType to choose between grid and list.
                zadnjiType = realPosition;

                if (realPosition == 4 && isFbMsgVersion) {
                    pripraviFragmentTip(6, null);
                }
                else {
                    pripraviFragmentTip(realPosition, null);
                }
                // The title and the highlight use the raw position, so they follow whatever item
                // the drawer list holds at that index.
                MgDrawerItem drawerItem = drawerCategories.get(realPosition);
                titleText.setText(drawerItem.name);
                mgDrawerAdapter.setIndexSelected(position);
                mgDrawerAdapter.notifyDataSetChanged();
                logDrawerCategory(realPosition);
            }


        }
        // The drawer closes for every position, including labelOtherIndex, which does nothing
        // else.
        mDrawerLayout.closeDrawers();
    }


    /**
     * Maps content positions to analytics labels; any value outside 0 to 7 keeps the initial
     * "All".
     */
    private void logDrawerCategory(int realPosition) {
        String category = "All";
        switch(realPosition) {
            case 0: category = "All"; break;
            case 1: category = "New"; break;
            case 2: category = "Popular"; break;
            case 3: category = "Favorite"; break;
            case 4: category = "Saved"; break;
            case 5: category = "Custom"; break;
            case 6: category = "Video Gif"; break;
            case 7: category = "Random"; break;
        }
        AnalitycsHelper.trackEvent(activity, "Drawer", "Category", category, null);
    }

    /**
     * Ids 0 to 5 follow the order of the action items added at the end of setDrawer, from settings
     * to about; any other id does nothing.
     */
    private void openMenuItemFromDrawer(int id) {
        if (id == 0) {
            Intent settingsActivity = new Intent(this, SettingsActivity2.class);
            startActivity(settingsActivity);
            AnalitycsHelper.trackEvent(activity, "Drawer", "Other", "Settings", null);
        }
        else if (id == 1) {
            GraficniHelper.alertSocialMedia(this, false);
            AnalitycsHelper.trackEvent(activity, "Drawer", "Other", "Social", null);
        }
        else if (id == 2) {
            IntentHelper.sendEmail02(this, IntentHelper.string_ZombodDroidEmail);
            AnalitycsHelper.trackEvent(activity, "Drawer", "Other", "Email", null);
        }
        else if (id == 3) {
            IntentHelper.openRateApp(this);
            AnalitycsHelper.trackEvent(activity, "Drawer", "Other", "Rate App", null);
        }
        else if (id == 4) {
            GraficniHelper.alertMoreApps(this, false);
            AnalitycsHelper.trackEvent(activity, "Drawer", "Other", "More Apps", null);
        }
        else if (id == 5) {
            // The about dialog depends on the version: the free messenger variant, the free
            // version, or the paid version.
            if (isFreeVersion) {
                if (isFbMsgVersion) {
                    GraficniHelper.alertAboutFbMsg(this);
                }
                else {
                    GraficniHelper.alertAboutFree(this);
                }
            }
            else {
                GraficniHelper.alertAbout(this);
            }
            AnalitycsHelper.trackEvent(activity, "Drawer", "Other", "About", null);
        }

    }



    /**
     * Builds or reuses the fragment for a type and puts it into the main container. The remainder
     * of the type modulo 100 picks the kind, so 4, 104 and 204 all give a saved list, 5, 105 and
     * 205 a custom list, and 6 the video fragment, each created fresh. Other types get a grid or
     * list fragment from the cache. For example, 100 is a search over all memes: remainder 0 and
     * search mode on, so a new list fragment is built even when grid is on.
     */
    private void pripraviFragmentTip(int type, String searchString) {
        isGridView = false;

        // types 100-199 show search results
        if (type >= 100 && type < 200) {
            isSearchMode = true;
        }
        else {
            isSearchMode = false;
        }

        if (fragmentListMap == null) {
            fragmentListMap = new HashMap<Integer, Fragment>();
        }
        if (fragmentGridMap == null) {
            fragmentGridMap = new HashMap<Integer, Fragment>();
        }
        // The grid choice depends on zadnjiType, not on type, so callers must set zadnjiType
        // before calling.
        isGridView = getShowGrid();


        Fragment fragment = null;
        int typeMod100 = type%100;

        if (typeMod100 == 4) {
            fragment = SavedMemeListFragment.newInstance(type, searchString);
        }
        else if (typeMod100 == 5) {
            fragment = CustomMemeListFragment.newInstance(type, searchString);
        }
        else if (typeMod100 == 6) {
            fragment = new MemeVideoFragment();
        }
        else if (isGridView && !isSearchMode) {
            // prepare Grid
            fragment = fragmentGridMap.get(type);
            if (fragment == null || isSearchMode) {
                fragment = MemeGridFragment.newInstance(type, searchString);
                // Only non-search fragments are cached, because a search fragment is built for one
                // query string.
                if (!isSearchMode) {  fragmentGridMap.put(type, fragment); }
            }
        }
        else {
            // prepare List
            fragment = fragmentListMap.get(type);
            if (fragment == null || isSearchMode) {
                fragment = MemeListFragment.newInstance(type, searchString);
                if (!isSearchMode) {  fragmentListMap.put(type, fragment); }
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment held the container; commit schedules the change rather
        // than applying it at once.
        ft.replace(R.id.mainContainer, fragment);
        ft.commit();


        // Showing favourites, type 3, is the point where a paid install may offer to import data
        // from the free version.
        if (type == 3) {
            checkForImport();
        }



    }

    /**
     * Reads the grid setting of the category in zadnjiType for 0 to 3 and 7. Saved, custom, video
     * and any other value always return false, so those categories never use the grid cache.
     */
    private boolean getShowGrid() {


        boolean showGridReturn = false;
        if (zadnjiType == 0) {
            showGridReturn = NastavitveHelper.getShowGridCheckAll(activity);
        } else if (zadnjiType == 1) {
            showGridReturn = NastavitveHelper.getShowGridCheckNew(activity);
        } else if (zadnjiType == 2) {
            showGridReturn = NastavitveHelper.getShowGridCheckPopular(activity);
        } else if (zadnjiType == 3) {
            showGridReturn = NastavitveHelper.getShowGridCheckFavorite(activity);
        }
        else if (zadnjiType == 7) {
            showGridReturn = NastavitveHelper.getShowGridCheckRandom(activity);
        }

        Log.i(LOG_TAG, "getShowGrid return: " + showGridReturn);
        return showGridReturn;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search menu and wires the search view: suggestions come from SearchAdapter,
        // submitting routes to a search type, and collapsing restores the category in zadnjiType.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_search, menu);

        searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        try {
            searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            // Threshold 1 shows suggestions from the first typed character. The reflection writes
            // TextView's private cursor drawable field so that R.drawable.cursor is used; any
            // failure, such as the field being absent, is caught and leaves the default cursor.
            searchAutoComplete.setThreshold(1);
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SearchAdapter searchAdapter = new SearchAdapter(this);
        // This static field gives SearchAdapter a reference back to this activity.
        SearchAdapter.mainActivity = this;
        searchView.setSuggestionsAdapter(searchAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                String queryToSet = SearchAdapter.getResult(position);
                // Passing true submits the query, so a picked suggestion fires onQueryTextSubmit
                // and runs the same search as typing it.
                searchView.setQuery(queryToSet, true);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Log.i(LOG_TAG, "onQueryTextChange");
                // Returning false leaves text changes to the SearchView's own handling, which
                // keeps the suggestion list updating.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.i(LOG_TAG, "onQueryTextSubmit");
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View v = activity.getCurrentFocus();
                    // getCurrentFocus can return null; the resulting exception is caught, so the
                    // search still runs without hiding the keyboard.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // addSearchString returns a cleaned form of the query. When that differs from what
                // was typed, the field shows it with the cursor at its end.
                String cleanedString = SearchAdapter.addSearchString(activity, s);

                if (!cleanedString.equals(s)) {
                    searchAutoComplete.setText(cleanedString);
                    searchAutoComplete.setSelection(cleanedString.length());
                }

                // The search type follows the category. Saved searches saved memes with 104,
                // except in the isFbMsgVersion list, where position 4 is video. Custom uses 105,
                // and every other category, video included, searches all memes with 100.
                if (zadnjiType == 4 && !isFbMsgVersion) {
                    pripraviFragmentTip(104, cleanedString);
                }
                else if (zadnjiType == 5) {
                    pripraviFragmentTip(105, cleanedString);
                }
                else {
                    pripraviFragmentTip(100, cleanedString);
                }


                searchView.clearFocus();
                return false;
            }
        });

        // Collapsing the action view is what fires onMenuItemActionCollapse, the only place where
        // the pre-search category is restored.
        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(searchItem,	new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i(LOG_TAG, "onMenuItemActionExpand");
                // Expanding search closes an open drawer, so the drawer does not cover the field.
                closeDrawer();

                AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "search", null);
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.i(LOG_TAG, "onMenuItemActionCollapse");

                // The category is rebuilt with a type outside 100 to 199, which ends search mode.
                // 204 and 205 keep the saved and custom list kinds through their remainder,
                // position 4 in the isFbMsgVersion list goes back to video, and other categories
                // use zadnjiType directly.
                if (zadnjiType == 4) {
                    pripraviFragmentTip(isFbMsgVersion ? 6 : 204, null);
                }
                else if (zadnjiType == 5) {
                    pripraviFragmentTip(205, null);
                }
                else {
                    pripraviFragmentTip(zadnjiType, null);
                }


                // The drawer check, title and highlight come from zadnjiType, which searchAll may
                // have set to 0, so they match the category now shown.
                mDrawerList.setItemChecked(zadnjiType, true);
                titleText.setText(drawerCategories.get(zadnjiType).name);
                mgDrawerAdapter.setIndexSelected(zadnjiType);
                mgDrawerAdapter.notifyDataSetChanged();

                return true;
            }
        });

        return true;
    }

    /**
     * Sizes the suggestion list. With 5 or more items it is capped at 40 percent of the window
     * height, for example 1920 * 4 / 10 = 768 px; with fewer it wraps its content. The work is
     * posted to the UI thread, so the method can be called from any thread.
     */
    public void fixSearchDropDownHeight(final int itemsCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemsCount >= 5) {
                    measureWindowHeight();
                    int dropDownheigt = (windowsHeight*4)/10;
                    searchAutoComplete.setDropDownHeight(dropDownheigt);
                }
                else {
                    searchAutoComplete.setDropDownHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_main_settings) {
            Intent settingsActivity = new Intent(this, SettingsActivity2.class);
            startActivity(settingsActivity);
            return true;
        } else if (itemId == android.R.id.home) {
            switchDrawer();
            return true;
        } else if (itemId == R.id.menu_social_network) {
            GraficniHelper.alertSocialMedia(this, false);
        } else if (itemId == R.id.menu_email) {
            IntentHelper.sendEmail02(this, IntentHelper.string_ZombodDroidEmail);
        } else if (itemId == R.id.menu_rate_app) {
            IntentHelper.openRateApp(this);
        } else if (itemId == R.id.menu_more_apps) {
            GraficniHelper.alertMoreApps(this, false);
        } else if (itemId == R.id.menu_about) {
            if (isFreeVersion) {
                if (isFbMsgVersion) {
                    GraficniHelper.alertAboutFbMsg(this);
                } else {
                    GraficniHelper.alertAboutFree(this);
                }
            } else {
                GraficniHelper.alertAbout(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets zadnjiType to the all category first, so a later collapse of search restores the all
     * list rather than the earlier category.
     */
    public void searchAll(String seatchString) {
        zadnjiType = 0;
        pripraviFragmentTip(100, seatchString);
    }

    /**
     * Checks the start edge and opens or closes the left one, which is the same edge in
     * left-to-right layouts.
     */
    private void switchDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Applies a changed full-screen setting without recreating the activity. Each branch runs only
     * when isFullScreen differs from the setting, and then adds one flag and clears the opposite
     * one.
     */
    private void switchFullScreenMode() {
        boolean fullScreenMode = NastavitveHelper.getFullScreenMode(this);
        if (fullScreenMode) {
            if (!this.isFullScreen) {
                this.isFullScreen = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
        else {
            if (this.isFullScreen) {
                this.isFullScreen = false;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onResume() {
        onResumeTime = System.currentTimeMillis();
        boolean isBackToMain = false;
        if (AdDataV3.isBackToMain) {
            Log.i(LOG_TAG, "isBackToMain TRUE");
            isBackToMain = true;
            AdDataV3.isBackToMain = false;
        }

        switchFullScreenMode();
        checkRandomCategoryVisibility();
        checkMemesLayout();
        checkQuickScroll();
        checkNewSavedMemes();
        checkNewCustomMemes();
        checkSearchHistory();

        /* ADS */
        boolean isEmergency = false;
        if (isBackToMain) {
            // An emergency dialog, when one is shown, suppresses the ad for this resume.
            isEmergency = checkEmergencyMsg();
        }

        if (isFreeVersion && !isEmergency) {
            if (isBackToMain) {
                boolean FSAdsOn = NastavitveHelper.getFSAdsStatus(this);
                boolean isFsAdLoaded = interstitialAdHelper.isAdLoaded();

                // The ad shows when full-screen ads are on, the ad is loaded, and either the
                // share/save counter has reached 5 or the stored use time has reached 200. With a
                // counter of 3 and a use time of 250, the second test fires. When the ad is not
                // loaded, checkAdStatus runs instead and nothing shows this time.
                if (FSAdsOn) {
                    if (isFsAdLoaded) {
                        int stevecSavedShared = NastavitveHelper.getShareSaveCounter(this);
                        long useTime = NastavitveHelper.getUseTime(this);

                        if (stevecSavedShared >= 5) {
                            showFsAdWithDelay();
                        }
                        else if (useTime >= 200) {
                            showFsAdWithDelay();
                        }
                    } else {
                        interstitialAdHelper.checkAdStatus();
                    }
                }
            }
        }

        MemeCensorship.checkForStoring(activity);

        AppConfigRemote.checkReadTime(activity);

        // The app events logger is activated here and deactivated in onPause; failures in either
        // call are caught.
        if (isFbMsgVersion) {
            try {
                AppEventsLogger.activateApp(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The banner follows the activity lifecycle and is paired with bannerAdHelper.onPause in
        // onPause.
        bannerAdHelper.onResume();
        super.onResume();
    }

    private void measureWindowHeight() {
        // Reads the current decor view height, which is 0 until the view has been laid out.
        windowsHeight = getWindow().getDecorView().getHeight();
        Log.i(LOG_TAG, "measureWindowHeight: " + windowsHeight);
    }

    private void checkSearchHistory() {
        // Copied to SearchAdapter's static flag on every resume, so a change made in settings
        // takes effect when the user returns.
        SearchAdapter.isSearchHistoryEnabled = NastavitveHelper.getSearchHistory(activity);
    }

    /**
     * Waits 100 ms on a background thread, then on the UI thread resets both counters to 0 before
     * showing the ad, so the next ad needs the thresholds to be reached again.
     */
    public void showFsAdWithDelay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NastavitveHelper.setShareSaveCounter(0, activity);
                            NastavitveHelper.setUseTime(activity, 0);
                            interstitialAdHelper.showAd();
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private boolean checkEmergencyMsg() {
        boolean isEmergency = EmergencyBroadcast.checkShowEmergencyDialog(activity);
        return isEmergency;
    }

    /**
     * Brings the drawer in line with a random setting changed elsewhere. Removal finds the item by
     * equals, and adding puts it back at index 7. Because later positions shift by one,
     * selectItem's labelOtherIndex depends on isRandomVisible, which is updated here. If random is
     * hidden while it is the current category (zadnjiType 7), the activity restarts, since that
     * position no longer holds it.
     */
    private void checkRandomCategoryVisibility() {
        boolean showRandom = NastavitveHelper.getShowRandomCheck(this);
        if (showRandom != isRandomVisible) {
            if (!showRandom) {
                int indexToRemove = -1;
                for (int i=0; i<drawerCategories.size(); i++){
                    if (drawerCategories.get(i).equals(randomCategoryItem)) {
                        indexToRemove = i;
                        break;
                    }
                }
                if (indexToRemove > -1) {
                    drawerCategories.remove(indexToRemove);
                }
            }
            else {
                drawerCategories.add(7, randomCategoryItem);
            }

            isRandomVisible = showRandom;
            if (this.isRandomVisible) {
                mgDrawerAdapter.notifyDataSetChanged();
            }
            else {
                if (zadnjiType == 7) {
                    ActivityHelper.restartActivity(this);
                }
                else {
                    mgDrawerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void checkNewSavedMemes() {
        // The static flag is consumed even when saved is not shown; a later switch to saved still
        // builds a new list, because type 4 is never cached.
        if (MainActHelper.newSavedMemes) {
            MainActHelper.newSavedMemes = false;
            if (zadnjiType == 4 && !isFbMsgVersion) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reload of the saved list runs 200 ms later on the UI thread, off
                            // the resume path itself.
                            Thread.sleep(200);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pripraviFragmentTip(4, null);
                                }
                            });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    private void checkNewCustomMemes() {
        // Same handshake as checkNewSavedMemes for the custom list: the flag is consumed here, and
        // type 5 is reloaded only when custom is the current category.
        if (MainActHelper.newCustomMemes) {
            MainActHelper.newCustomMemes = false;
            if (zadnjiType == 5) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pripraviFragmentTip(5, null);
                                }
                            });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    private void checkQuickScroll() {

        boolean quickSrcollBoolean = NastavitveHelper.getQuickScrollBoolean(activity);
        if (quickSrcollBoolean != quickScrollActiveSettingBoolean) {
            // recreate runs onCreate again, which reads the new setting into
            // quickScrollActiveSettingBoolean and so ends the mismatch.
            recreate();
        }

    }

    /**
     * Rebuilds the current category when its grid setting no longer matches the shown layout. Only
     * categories 0 to 3 and 7 have grid settings, search mode keeps its results, and the first
     * call only sets doGridRefresh.
     */
    private void checkMemesLayout() {
        Log.i(LOG_TAG, "checkAllMemesLayout");
        boolean showGrid = getShowGrid();
        boolean isGridType = false;
        if (zadnjiType >= 0 && zadnjiType <= 3) {
            isGridType = true;
        }
        if (zadnjiType == 7) {
            isGridType = true;
        }

        if (isGridType && !isSearchMode && doGridRefresh) {

            if (showGrid != isGridView) {
                pripraviFragmentTip(zadnjiType, null);
            }
        }

        doGridRefresh = true;
    }


    @Override
    protected void onPause() {
        // Stores the use time of the period that began at onResumeTime, before the ad banner
        // pauses.
        AdDataV3.storeUseTime(this, onResumeTime);
        if (isFbMsgVersion) {
            try {
                AppEventsLogger.deactivateApp(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        bannerAdHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstOnStartEvent) {
            firstOnStartEvent = false;

            int stZagonov = NastavitveHelper.getStZagonov(this);
            NastavitveHelper.setStZagonov(stZagonov + 1, this);

            boolean euMsgDisplayed = euCheck();
            if (!euMsgDisplayed) {

                if (!isPicker && !isFbMsgVersion
                        ) {
                    if (skipPopUpsThisTime) {
                        skipPopUpsThisTime = false;
                    } else {
                        boolean newVersion = newVersionInfo();
                        if (!newVersion) {

                            showPopUps();
                        } else {
                            // Resetting to 1 restarts the pop-up cadence after a new version, so
                            // the next multiple of 5 or 7 is counted from this start.
                            NastavitveHelper.setStZagonov(1, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the country check only while the stored status is 0 and then stores 1, so it happens at
     * most once unless an exception comes before setEuCheck. Returns true only when the EU message
     * was shown; any exception gives false.
     */
    private boolean euCheck() {
        boolean returnValue = false;
        try {
            int euStatus = NastavitveHelper.getEuCheck(this);

            if (euStatus == 0) {

                boolean isEu = EuDetector.isEuCountry(this);
                if (isEu) {
                    EuDetector.showEuMessage(this, false);
                    returnValue = true;
                }
                NastavitveHelper.setEuCheck(this, 1);
            }
        } catch (Exception e) { e.printStackTrace(); }

        return returnValue;
    }

    private boolean newVersionInfo() {
        // When getNewVersion reports true, setNewVersion is called and the about dialog for this
        // version kind is shown; returning true tells onStart that a dialog is already up.
        if (NastavitveHelper.getNewVersion(this)) {
            NastavitveHelper.setNewVersion(this);

            // alert about version
            if (isFreeVersion) {
                GraficniHelper.alertAboutFree(this);
            } else {
                GraficniHelper.alertAbout(this);
            }
            return true;
        }
        return false;
    }


    /**
     * Runs only on paid installs and only once: the fresh-install flag is cleared before the check
     * for the free version, so the import offer appears at most on the first favourites visit.
     */
    private void checkForImport() {
        if (!isFreeVersion) {
            boolean freshInstall = NastavitveHelper.getFreshInstall(activity);
            if (freshInstall) {
                NastavitveHelper.setFreshInstall(this, false);

                boolean isFreeVersionInstalled = SyncHelper.isCompatibleFreeVersionInstalled(activity);
                if (isFreeVersionInstalled) {
                    SyncHelper.showImportDialog(activity);
                }
            }
        }
    }


    /**
     * Show appropriate popup
     */
    private void showPopUps() {
        // An else-if chain allows at most one pop-up per start. In the free version, start 10
        // gives 10 % 5 == 0, so the paid pop-up shows if its alert is enabled, otherwise more apps
        // if enabled. Start 14 matches only 14 % 7 == 0, so social shows if any social alert is
        // on. Start 35 matches both, and the earlier branches win. The paid version skips the paid
        // pop-up.
        final int stZagonov = NastavitveHelper.getStZagonov(this);
        boolean fbInfo = NastavitveHelper.getFbAlertStatus(this);
        boolean twitterInfo = NastavitveHelper.getTwitterAlertStatus(this);
        boolean instagramInfo = NastavitveHelper.getInstagramAlertStatus(this);
        // Social counts as enabled when any one of the three network alerts is on.
        boolean socialInfo = (twitterInfo || fbInfo || instagramInfo) ? true : false;
        boolean moreAppsInfo = NastavitveHelper.getMoreAppsStatus(this);

        if (isFreeVersion) {
            boolean timeForPaidPopUp = ((stZagonov % pogostostPaidAndPromo_normal) == 0) ? true : false;
            boolean timeForPromoPopUp = ((stZagonov % pogostostPaidAndPromo_normal) == 0) ? true : false;

            boolean paidInfo = NastavitveHelper.getPaidAlertStatus(this);

            if (timeForPaidPopUp && paidInfo) {
                GraficniHelper.alertPaidVersion(this);
            }
            else if (timeForPromoPopUp && moreAppsInfo) {
                GraficniHelper.alertMoreApps(this, true);
            }
            else if ((stZagonov % pogostostSocialPopUp_normal) == 0 && socialInfo) {
                GraficniHelper.alertSocialMedia(this, true);
            }
        }

        /* paid version */
        else {
            boolean timeForPromoPopUp = ((stZagonov % pogostostPaidAndPromo_normal) == 0) ? true : false;

            if (timeForPromoPopUp && moreAppsInfo) {
                GraficniHelper.alertMoreApps(this, true);
            }
            else if ((stZagonov % pogostostSocialPopUp_normal) == 0 && socialInfo) {
                GraficniHelper.alertSocialMedia(this, true);
            }
        }
    }



    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Public entry for adding content: it opens the bottom sheet and logs the tap.
     */
    public void addContent() {
        addContentBottomSheet();
        AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "add content", null);
    }


    /**
     * Alternative chooser as a plain dialog: item 0 opens the photo picker, and any other item
     * creates a camera file and opens the camera.
     */
    public void addContentPopUp() {
        closeSearchView();

        String[] inOutArray = new String[2];
        inOutArray[0] = getString(R.string.customMemeGallery);
        inOutArray[1] = getString(R.string.customMemeCamera);

        String customMemeString = getString(R.string.customMeme);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(customMemeString);
        builder.setItems(inOutArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    IntentHelper.sendPhotoPickerIntent(activity);
                }
                else {
                    try {
                        // The camera file is created before the camera intent and kept both in the
                        // field and in MainActHelper; if creation fails, an error dialog shows
                        // instead of the camera.
                        cameraFile = FileHelper.createCameraImageFile2(activity);
                        MainActHelper.cameraFile = cameraFile;

                        IntentHelper.sendCameraIntent(activity, cameraFile);
                    } catch (Exception e) {
                        GraficniHelper.alertOk(getString(R.string.somethingWrong), activity);
                    }
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    public void addContentBottomSheet() {
        closeSearchView();
        // showDialog(0) uses the managed dialog API: the activity calls onCreateDialog the first
        // time and reuses that dialog afterwards.
        showDialog(0);
    }

    /**
     * Builds the bottom sheet from menu_add_content for any id; action_camera and action_gallery
     * start the same camera and gallery flows as addContentPopUp.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        BottomSheet bm = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog02)
                .sheet(R.menu.menu_add_content).title(R.string.addCustomFrom)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        if (which == R.id.action_camera) {
                            try {
                                cameraFile = FileHelper.createCameraImageFile2(activity);
                                MainActHelper.cameraFile = cameraFile;

                                IntentHelper.sendCameraIntent(activity, cameraFile);
                            } catch (Exception e) {
                                GraficniHelper.alertOk(getString(R.string.somethingWrong), activity);
                            }

                        }
                        if (which == R.id.action_gallery) {
                            IntentHelper.sendPhotoPickerIntent(activity);
                        }


                    }
                }).build();
        return bm;
    }

    /**
     * Collapsing the search item fires onMenuItemActionCollapse, which restores the category
     * before the add-content UI opens; nothing happens outside search mode.
     */
    private void closeSearchView() {

        if (isSearchMode) {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Log.i(LOG_TAG, "onActivityResult requestCode " + requestCode);

        // When the generator reports an attachment, its intent is passed back as this activity's
        // result and the activity finishes, returning the meme to the caller. A null intent throws
        // here and is caught.
        if (requestCode == 811) {
            try {
                Boolean isAttachement = intent.getBooleanExtra("isAttachement", false);
                if (isAttachement) {
                    Log.i(LOG_TAG, "setResult()");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        else  if (requestCode == 1) {
            // -1 is Activity.RESULT_OK; any other result only shows the not-added message.
            if (resultCode == -1) {
                final Intent intentFinal = intent;

                try {
                    // A cancelable progress dialog stays up while the worker thread reads the
                    // image; hideProgressDialog closes it on success and on failure alike.
                    progressDialog = ProgressDialog.show(activity,
                            getString(R.string.pleaseWait), getString(R.string.loadingImage),
                            true);
                    progressDialog.setCancelable(true);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                String storeDir;
                                if (isFbMsgVersion) {
                                    storeDir = WorkPaths.getCustomHiddenMemesMessenger(activity);
                                    File dir = new File(storeDir);
                                    dir.mkdirs();
                                    FileHelper.deleteFileOrDir(dir);
                                }
                                else {
                                    storeDir = WorkPaths.getCustomHiddenMemes(activity);
                                }

                                // Quality options and a local file path are both read from the
                                // result Uri; localPath may be null, in which case the copy is
                                // used.
                                int [] qualityOptions = IntentHelper.getQualityOptions2(intentFinal.getData(), activity);
                                String localPath = IntentHelper.getLocalPath2(intentFinal.getData(), activity);

                                // images already in the hidden custom folder are used in place
                                boolean doCopy = true;
                                if (localPath != null) {


                                    if (localPath.contains(memeCustomFolderCompareString)) {
                                        doCopy = false;
                                    } else {
                                        doCopy = true;
                                    }
                                }

                                // The image is always copied into storeDir, but when its own path
                                // contains the hidden custom folder marker, that path replaces the
                                // copy's path.
                                String imagePath = FileHelper.copyImage(intentFinal.getData(), storeDir, activity);

                                if (!doCopy) {
                                    imagePath = localPath;
                                }
                                final String copyImagePath = imagePath;
                                // Waits 200 ms, then on the UI thread closes the progress dialog
                                // and continues with the chosen path and options.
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
                                        GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), activity);
                                    }
                                });
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), this);
                }

            } else {
                GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), this);
            }
        }

        else  if (requestCode == 2) {
            if (resultCode == -1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Falls back to the static copy when this instance has no camera file
                            // of its own.
                            if (cameraFile == null) {
                                cameraFile = MainActHelper.cameraFile;
                            }

                            final Uri cameraFileUri = Uri.fromFile(cameraFile);
                            int [] qualityOptions = IntentHelper.getQualityOptions2(cameraFileUri, activity);
                            String localPath = IntentHelper.getLocalPath2(cameraFileUri, activity);

                            // A null local path means the camera image cannot be opened: the user
                            // is told, and the camera file is deleted.
                            if (localPath == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), activity);
                                    }
                                });
                                deleteCameraFile();

                            } else {

                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processCustomMemeResult(localPath, qualityOptions);
                                    }
                                });
                            }
                        }
                        catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), activity);
                                }
                            });
                            deleteCameraFile();
                        }
                    }
                }).start();
            }
            else {
                // A canceled camera result also deletes the file created for it, so no empty image
                // file is left behind.
                GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), activity);
                deleteCameraFile();
            }
        }
        else if (requestCode == 947) {
            // The import result is handled entirely by SyncHelper with the raw result code and
            // intent.
            SyncHelper.handleImportResult(resultCode, intent, activity);
        }
    }

    /**
     * Clears the field after dismissing, so a second call does nothing; dismiss errors are caught.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only when the file existed, so a missing file leaves cameraFile
     * unchanged.
     */
    private void deleteCameraFile() {
        try {
            if (cameraFile != null) {
                if (cameraFile.exists()) {
                    cameraFile.delete();
                    cameraFile = null;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the custom list first when it is shown, so the new image appears there. More than
     * one quality option opens the quality dialog, whose choice returns through callBackQualitiy2;
     * a single option goes straight to the generator with that scale.
     */
    private void processCustomMemeResult(String localPath, int [] qualityOptions) {
        if (zadnjiType==5) {
            pripraviFragmentTip(5, null);
        }
        if (qualityOptions.length > 1) {
            GraficniHelper.qualityDialog3(activity, localPath, qualityOptions, this, null);
        } else {
            goToGeneratorCustom(localPath, qualityOptions[0]);
        }

    }

    /**
     * Entry for fragments; it follows the same quality branching as processCustomMemeResult but
     * never reloads the custom list.
     */
    public void processCustomMemeFromFragment(String localPath, int [] qualityOptions) {
        if (qualityOptions.length > 1) {
            GraficniHelper.qualityDialog3(activity, localPath, qualityOptions, this, null);
        } else {
            goToGeneratorCustom(localPath, qualityOptions[0]);
        }
    }


    /**
     * Decodes the image at the given scale and hands the bitmap to the generator through
     * DataTransferHelper rather than the intent. A null bitmap or any exception shows the
     * not-added message. In picker mode the generator is started for request 811, which the top
     * branch of onActivityResult handles.
     */
    private void goToGeneratorCustom(String localPath, int scale) {
        try {
                Bitmap customSlika  = IntentHelper.getBitmapFromPath(localPath, scale);
                if (customSlika == null) {
                    GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), this);

                }
                else {
                    DataTransferHelper.setBitmapTransfer(customSlika);
                    Intent genaratorIntent = new Intent(this, GeneratorActivity.class);
                    genaratorIntent.putExtra("custom", true);

                    // PICKER
                    if (isPicker) {
                        Log.i(LOG_TAG, "goToCustomGenerator isPicker TRUE");
                        genaratorIntent.putExtra("isPicker", true);
                        startActivityForResult(genaratorIntent, 811);
                    }
                    else {
                        Log.i(LOG_TAG, "goToCustomGenerator isPicker FALSE");
                        startActivity(genaratorIntent);
                    }
                }

        }
        catch (Exception e) {
            GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), this);
        }
    }

    @Override
    public void callBackQualitiy2(int scale, String localPath) {
        goToGeneratorCustom(localPath, scale);
    }

    @Override
    protected void onDestroy() {
        // The banner is cleaned up only if it was created; the interstitial helper is released
        // through its static destroy.
        isDestroyed = true;
        if (bannerAdHelper != null) {
            bannerAdHelper.cleanUpBannerAd();
        }
        InterstitialAdHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        boolean askOnExit = NastavitveHelper.getAskOnExit(this);
        if (askOnExit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.exitApp));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.no, null);

            AlertDialog dialog  = builder.create();
            dialog.show();
            GraficniHelper.setRedButtonsForLoliPop(activity, dialog, false);
        }
        else {
            super.onBackPressed();
        }
    }

    public boolean isRandomVisible() {
        return isRandomVisible;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // Passes the raw list position, so selectItem sees indices that shift with the
            // optional random item.
            selectItem(position);
        }
    }


}
