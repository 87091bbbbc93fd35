/*
 * Lets the user pick a sound for a home-screen widget, either when it is first placed or when it
 * is reconfigured. If splash setup has not completed, it redirects to SplashActivity. Otherwise it
 * reads the widget id, builds a five-tab ViewPager of SoundSelectFragment pages, and in onStart
 * loads the display sounds on a background thread before each registered page reloads. Tapping a
 * sound opens EditWidgetActivity through resultLauncher; an OK result with a positive widget id
 * updates all widgets and finishes. Expanding the search item swaps the pager for a separate
 * search fragment.
 */
package com.obletix.ui.soundselect;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obletix.memesoundboard.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.memesoundboard.SplashActivity;
import com.obletix.ui.widget.EditWidgetActivity;

import app.firebase.AnalyticsHelper;
import app.firebase.RemoteConfigHelper;
import app.update.ui.BaseActivity;
import app.sound.AppPrefs;
import app.sound.WidgetHelper;
import app.soundselect.list.SoundClickListener;
import app.soundselect.list.SoundSelectFragment;
import app.sounds.Sound;

import u7.SoundManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SoundSelectActivity extends BaseActivity {
    private Activity activity;

    /**
     * Maps tab index to the page passed to registerFragment. getFragment returns null for indexes
     * never registered, and refreshFragments skips those.
     */
    private SparseArray fragments = new SparseArray();

    private CoordinatorLayout coordinatorLayout;
    /**
     * Assigned on the loading thread just before refreshFragments is posted to the UI thread.
     */
    private List sounds;

    private int widgetId;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SoundPagerAdapter pagerAdapter;

    /**
     * Starts at 1, the second tab, and follows later tab selections.
     */
    private int currentTab;
    private boolean searchFocused;
    /**
     * True while search results replace the pager; onPrepareOptionsMenu then hides every other
     * menu item.
     */
    private boolean searchMode;
    private FrameLayout searchContainer;

    /**
     * Set from EXTRA_RECONFIG_WIDGET. It picks which extra holds the widget id and whether
     * finishing sets a result.
     */
    private boolean reconfigure;
    /**
     * Set in readIntentExtras and cleared by the first onStart, so the remote config check and
     * sound load happen once per instance, not on every return to the foreground.
     */
    private boolean needsLoad;

    private ActionBar actionBar;
    private SoundSelectFragment searchFragment;

    private boolean shouldRefresh;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    private FirebaseAnalytics analytics;

    private boolean pendingFlag;

    private boolean isSetupDone = false;


    /**
     * Uses the id passed back by EditWidgetActivity, not the field. For a new widget the host
     * keeps it only if this activity returns RESULT_OK with EXTRA_APPWIDGET_ID; when
     * reconfiguring, no result is needed.
     */
    private void finishWithWidget(int widgetId) {

        WidgetHelper.updateAllWidgets(activity);

        //Finish this activity
        if (reconfigure) {
            finish();
        } else {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    /**
     * Registered in a field initializer because androidx requires registerForActivityResult to be
     * called before the activity reaches STARTED.
     */
    ActivityResultLauncher resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Log.i("SoundSelectActivity", "onActivityResult");
                            // A returned id above 0 finishes with that widget; a missing id reads
                            // as 0 and finishes without a result. A non-OK result or null data
                            // leaves this screen open for another pick.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                // There are no request codes
                                Intent data = result.getData();

                                if (data != null) {
                                    int returnedWidgetId = data.getIntExtra("EXTRA_WIDGET_ID", 0);
                                    if (returnedWidgetId > 0) {
                                        finishWithWidget(returnedWidgetId);

                                    } else {
                                        activity.finish();
                                    }
                                }
                            }
                        }
                    });

    private SoundClickListener soundSelectListener = new SoundClickListener() {
        @Override
        public void onSoundClick(Sound sound) {
            Intent intent = new Intent(activity, EditWidgetActivity.class);
            // Passes the sound's position and the widget id read from the launch intent.
            intent.putExtra("EXTRA_SOUND_ID", sound.getPosition());
            intent.putExtra("EXTRA_WIDGET_ID", widgetId);
            resultLauncher.launch(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        isSetupDone = AppPrefs.isSplashInitComplete(this);

        // Without completed setup initContent never runs and no views exist, which is also why
        // onStart checks isSetupDone. CLEAR_TOP clears any activities above an existing
        // SplashActivity in the task.
        if (isSetupDone) {
            initContent();
        } else {
            Intent startSplash = new Intent(activity, SplashActivity.class);
            startSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivity(startSplash);
            activity.finish();
        }
    }

    private void readIntentExtras() {
        // State flags are reset on each creation, so initContent must call this before setupTabs
        // reads currentTab.
        needsLoad = true;
        shouldRefresh = true;
        currentTab = 1;
        searchFocused = false;
        pendingFlag = true;
        searchMode = false;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the field keeps its default 0, which equals INVALID_APPWIDGET_ID, so the
        // check below also finishes.
        if (extras != null) {
            reconfigure = extras.getBoolean("EXTRA_RECONFIG_WIDGET");

            if (reconfigure) {
                widgetId = extras.getInt("EXTRA_WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        }

        // INVALID_APPWIDGET_ID means no id was given. finish() only schedules the close, and
        // initContent still goes on to setupTabs after this return.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Log.i("SoundSelectActivity", "widgetId: " + widgetId);
    }

    private void setupTabs() {
        // Inflated with a null parent, so the layout root's layout params are not applied. It then
        // becomes the action bar's custom view in place of the title.
        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_view, null);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        searchContainer = (FrameLayout) findViewById(R.id.search_container);
        // The adapter must be set before setupWithViewPager so the tabs take their titles from it.
        // setCurrentItem runs before the listener below is added, so the initial selection is not
        // reported to it.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Log.i("SoundSelectActivity", "onTabSelected " + position);
                currentTab = position;
                // Switching tabs while the search field has focus drops the focus and brings the
                // pager back.
                if (searchView != null && searchView.hasFocus()) {
                    clearSearchFocus();
                    hideSearchResults();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("SoundSelectActivity", "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("SoundSelectActivity", "onTabReselected");
            }
        });
    }

    private void loadSoundsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getDisplaySounds runs off the UI thread. refreshFragments is posted back, so
                // each page's loadData runs on the UI thread.
                sounds = SoundManager.getInstance().getDisplaySounds(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshFragments();
                    }
                });
            }
        }).start();
    }

    private void initContent() {
        analytics = AnalyticsHelper.getAnalytics(this);

        // Window flags are set before the content view is attached.
        if (AppPrefs.isFullScreenMode(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_sound_select);

        readIntentExtras();

        setupTabs();
        initLifecycleDelegate();
    }




    private void showSearchResults() {
        searchMode = true;

        // tab type used for the search results list
        int tabType = 99;
        // A new fragment is built on every expand and replaces whatever the search container held.
        searchFragment = SoundSelectFragment.newInstance(tabType);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, searchFragment)
                .commit();

        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);

        // Triggers onPrepareOptionsMenu, which now hides every item except search.
        invalidateOptionsMenu();
    }

    private void refreshFragments() {
        // Walks every pager position; pages not yet registered are skipped and get no reload from
        // this call.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            SoundSelectFragment soundFragment = getFragment(i);
            if (soundFragment != null) {
                soundFragment.loadData();
            }
        }
    }

    private void setMenuItemsVisible(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // Compares references, so only the exact exception item keeps its current visibility.
            if (item != exception)
                item.setVisible(visible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search view take the full action bar width instead of its default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //Set cursor
        try {
            SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            // Q added a public setter for the cursor drawable. Older versions set the private
            // TextView field mCursorDrawableRes by reflection, and any failure is only logged,
            // leaving the default cursor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchTextView.setTextCursorDrawable(R.drawable.edit_cursor);
            } else {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.edit_cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the submit as handled, so the SearchView does not fire its
                // own search intent; focus is cleared to end editing.
                searchFragment.setSearchQuery(s);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchFragment.setSearchQuery(s);
                return false;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showSearchResults();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                hideSearchResults();
                return true;
            }
        });

        return true;
    }


    private void hideSearchResults() {
        // The search fragment stays in its hidden container until the next expand replaces it.
        searchMode = false;

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);

        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isSetupDone) {

            // Skipped entirely when setup was incomplete, since onCreate then redirected without
            // building content.
            if (needsLoad) {
                needsLoad = false;
                RemoteConfigHelper.checkRemoteConfig(activity);
                loadSoundsAsync();
            }

        }
    }

    public void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    public SoundSelectFragment getFragment(int index) {
        return (SoundSelectFragment) fragments.get(index);
    }

    public SoundClickListener getSoundSelectListener() {
        return soundSelectListener;
    }

    public void registerFragment(SoundSelectFragment fragment, int index) {
        // Pages register here so refreshFragments can reach them; registering again under the same
        // index replaces the earlier entry.
        fragments.put(index, fragment);
    }

    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new SoundPagerAdapter(getSupportFragmentManager());

        String titleSelected = getString(R.string.tab_selected);
        String titleAdded = getString(R.string.tab_added);
        String titleNewPremium = getString(R.string.tab_new);
        String titleFavorites = getString(R.string.tab_favorites);
        String titleRecently = getString(R.string.tab_recent);

        // The order sets tab positions 0 to 4, and each position is passed to
        // SoundSelectFragment.newInstance as its tab type. A currentTab of 1 selects the second
        // title.
        pagerAdapter.addTitle(titleSelected);
        pagerAdapter.addTitle(titleAdded);
        pagerAdapter.addTitle(titleNewPremium);
        pagerAdapter.addTitle(titleFavorites);
        pagerAdapter.addTitle(titleRecently);

        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.menu_item_search);
        setMenuItemsVisible(menu, search, !searchMode);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private class SoundPagerAdapter extends FragmentPagerAdapter {
        /**
         * The tab count comes from this list, so each addTitle adds one page.
         */
        List titles = new ArrayList();

        public SoundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTitle(String title) {
            titles.add(title);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            // The position also serves as the fragment's tab type.
            return SoundSelectFragment.newInstance(pos);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as removed on notifyDataSetChanged, so the
            // pager rebuilds its pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }
}
