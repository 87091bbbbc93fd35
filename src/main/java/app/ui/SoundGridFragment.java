/*
 * Shows one page of sounds in a three-column grid, chosen by its page index, or an empty-state
 * view when there is nothing to show. Every list change clears and refills the one soundClips list
 * the adapter was given, appends a trailing placeholder from createEmptySound, then updates the
 * empty view. Searches run on a worker thread and post their results to the UI thread, where only
 * the latest search may apply them.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.PromoAdHelper;
import app.billing.AdsState;
import app.firebase.RemoteConfigHelper;
import app.sounds.Sound;
import app.sounds.SoundActionHandler;
import app.sounds.SoundSearch;
import soundlist.SoundClipAdapter;
import u7.SoundManager;

public class SoundGridFragment extends Fragment {
    private static final String TAG = "SoundGridFragmentL";
    /**
     * The last query received while the view was not running; only the search page replays it,
     * once its data has loaded.
     */
    private String pendingSearch;
    private TextView titleView;
    private GridLayoutManager layoutManager = null;
    private MainActivity2 mainActivity = null;
    private SoundActionHandler clipSource = null;
    private RecyclerView recyclerView = null;
    private SoundClipAdapter adapter = null;
    private List<Sound> soundClips = null;
    /**
     * Page index from the arguments: 0, 1, 2, 3 and 4 pick the list loadData reads from
     * SoundManager, and 99 is the search page, which starts empty.
     */
    private int index = -1;
    /**
     * True between onCreateView and onDestroyView; loading, refreshing, scrolling and applying
     * search results are skipped while it is false.
     */
    private boolean isRunning = false;
    private boolean hasPendingSearch = false;
    /**
     * Bumped by each searchAsync call; a finished search applies its results only if this still
     * equals the number it started with.
     */
    private int searchGeneration = 0;
    private LinearLayout emptyLayout = null;
    private TextView emptyTitle = null;
    private ImageView emptyIconA = null;
    private ImageView emptyIconB = null;

    /**
     * Runs before onCreateView, so soundClips exists when setupRecycler hands it to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate " + this.index);
        this.mainActivity = (MainActivity2) getActivity();
        this.clipSource = this.mainActivity.getSoundActionListener();
        if (getArguments() != null) {
            this.index = getArguments().getInt("index");
        }
        this.soundClips = new ArrayList();
    }

    /**
     * The index is stored both in the field and in the arguments bundle. Only the bundle survives
     * the system recreating the fragment, which is why onCreate reads it back.
     */
    public static SoundGridFragment newInstance(int index) {
        SoundGridFragment fragment = new SoundGridFragment();
        fragment.index = index;
        fragment.hasPendingSearch = false;
        fragment.isRunning = false;
        fragment.pendingSearch = null;
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The grid is built before isRunning is set, so any call that checks isRunning finds the
     * adapter and layout manager already in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sound_grid_02, container, false);
        setupRecycler(rootView);
        this.isRunning = true;
        Log.i(TAG, "onCreateView " + this.index + " isRunning " + this.isRunning);
        return rootView;
    }

    /**
     * Registration comes before the first load. If SoundManager is not loaded yet, loadData leaves
     * the list as it is and can be called again later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated " + this.index);
        this.mainActivity.registerFragment(this, this.index);
        loadData();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView " + this.index);
        this.isRunning = false;
        super.onDestroyView();
    }

    /**
     * Copies the page's list so ad interleaving works on the copy, not on the list SoundManager
     * returned, then swaps it into soundClips. For example, index 3 with two user sounds and ads
     * off gives three entries: the two sounds and the placeholder. Ends by replaying any search
     * that arrived before the view ran.
     */
    public void loadData() {
        List<Sound> displaySounds;
        Log.i(TAG, "loadData isRunning " + this.isRunning + " index " + this.index);
        if (this.isRunning && SoundManager.getInstance().isLoaded()) {
            if (this.index == 0) {
                displaySounds = SoundManager.getInstance().getDisplaySounds(this.mainActivity);
            } else if (this.index == 1) {
                displaySounds = SoundManager.getInstance().getSortedSounds(this.mainActivity);
            } else if (this.index == 3) {
                displaySounds = SoundManager.getInstance().getUserSounds(this.mainActivity);
            } else if (this.index == 4) {
                displaySounds = SoundManager.getInstance().getFavoriteSounds(this.mainActivity);
            } else if (this.index == 99) {
                displaySounds = new ArrayList<>();
            } else if (this.index == 2) {
                displaySounds = SoundManager.getInstance().getWidgetSounds(this.mainActivity);
            } else {
                displaySounds = null;
            }
            List<Sound> listSoundClips = new ArrayList<>();
            listSoundClips.addAll(displaySounds);
            if (AdsState.shouldShowAds(this.mainActivity)) {
                PromoAdHelper.interleaveAds(listSoundClips, RemoteConfigHelper.getInHouseAdGridFrequency(this.mainActivity));
            }
            this.soundClips.clear();
            this.soundClips.addAll(listSoundClips);
            // The placeholder is always last, so even an otherwise empty page holds one item after
            // a load.
            this.soundClips.add(SoundManager.getInstance().createEmptySound());
            this.adapter.notifyDataSetChanged();
            updateEmptyState();
            runPendingSearch();
        }
    }

    public void refresh() {
        Log.i(TAG, "refresh isRunning " + this.isRunning + " index " + this.index);
        if (this.isRunning && this.soundClips != null && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void scrollToEnd() {
        Log.i(TAG, "scrollToEnd isRunning " + this.isRunning + " index " + this.index);
        if (this.isRunning && this.soundClips != null) {
            Log.i(TAG, "scrollToEnd soundClipList != null");
            Log.i(TAG, "scrollToEnd soundClipList.size() " + this.soundClips.size());
            // After a load or search the last position is the trailing placeholder; offset 0 puts
            // it at the grid's start edge.
            this.layoutManager.scrollToPositionWithOffset(this.soundClips.size() - 1, 0);
        }
    }

    /**
     * Sets texts per page: 3, 4 and 2 get their own text and title, 99 gets the search text, and
     * 0, 1 and any other index keep the layout's defaults.
     */
    private void initEmptyView(View rootView) {
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLinear);
        this.emptyTitle = (TextView) rootView.findViewById(R.id.emptyTitle);
        this.titleView = (TextView) rootView.findViewById(R.id.emptyText);
        this.emptyIconA = (ImageView) rootView.findViewById(R.id.emptyImageFavorite);
        this.emptyIconB = (ImageView) rootView.findViewById(R.id.emptyImageCustom);
        // The grid shows until updateEmptyState decides, and the empty view is centered.
        this.emptyLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyLayout.setGravity(Gravity.CENTER);
        if (this.index == 3) {
            this.titleView.setText(R.string.emptyCustom);
            this.emptyTitle.setText(R.string.custom);
        } else if (this.index == 4) {
            this.titleView.setText(R.string.emptyFavorite);
            this.emptyTitle.setText(R.string.favorites);
        } else if (this.index != 0) {
            if (this.index == 99) {
                this.titleView.setText(R.string.emptySearch);
                this.emptyTitle.setText(" ");
                // The search page gets a blank title line, and the empty view sits at the top.
                this.emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            } else if (this.index == 2) {
                this.titleView.setText(R.string.emptyPopular);
                this.emptyTitle.setText(R.string.popular);
            }
        }
    }

    /**
     * While the view is not running, only the latest query is kept, replacing any earlier one,
     * until runPendingSearch replays it.
     */
    public void search(String query) {
        if (this.isRunning) {
            searchAsync(query);
        } else {
            this.hasPendingSearch = true;
            this.pendingSearch = query;
        }
    }

    private void searchAsync(final String query) {
        // For example, if "a" starts as generation 1 and "ab" as generation 2, a late result for
        // "a" sees 2 on the UI thread and is dropped.
        final int generation = ++this.searchGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty query starts no search and leaves the list as it is, but its generation
                // bump still discards any older search still running.
                if (query.length() > 0) {
                    // Always searches the list loadData uses for index 0, whatever this fragment's
                    // index, and keeps only matches that are Sound instances.
                    List<Sound> dislpaySounds = SoundManager.getInstance().getDisplaySounds(SoundGridFragment.this.mainActivity);
                    final List<Sound> results = new ArrayList<>();
                    List<SoundSearch.Searchable> resultsSearchable = new ArrayList<>();
                    resultsSearchable.addAll(dislpaySounds);
                    for (SoundSearch.Searchable searchItem : SoundSearch.searchNames(resultsSearchable, query)) {
                        if (searchItem instanceof Sound) {
                            results.add((Sound) searchItem);
                        }
                    }
                    if (SoundGridFragment.this.isRunning) {
                        SoundGridFragment.this.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Search results carry no placeholder of their own, so one is
                                // appended here just as loadData does.
                                if (generation != SoundGridFragment.this.searchGeneration) {
                                    return;
                                }
                                SoundGridFragment.this.soundClips.clear();
                                SoundGridFragment.this.soundClips.addAll(results);
                                SoundGridFragment.this.soundClips.add(SoundManager.getInstance().createEmptySound());
                                SoundGridFragment.this.adapter.notifyDataSetChanged();
                                SoundGridFragment.this.updateEmptyState();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Clears the flag before searching, so the query runs once. Since loadData calls this only
     * while isRunning is true, search goes straight to searchAsync.
     */
    private void runPendingSearch() {
        if (this.index == 99 && this.hasPendingSearch) {
            this.hasPendingSearch = false;
            if (this.pendingSearch != null) {
                search(this.pendingSearch);
            }
        }
    }

    /**
     * The adapter is given soundClips itself, and later code only clears and refills that list
     * before notifyDataSetChanged. initEmptyView runs last because it sets the visibility of
     * recyclerView, which must already be assigned.
     */
    private void setupRecycler(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.adapter = new SoundClipAdapter(this.mainActivity, this.clipSource, this.soundClips);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new GridLayoutManager(this.mainActivity, 3);
        this.recyclerView.setLayoutManager(this.layoutManager);
        initEmptyView(rootView);
    }

    /**
     * The empty view shows only when the list has entries and the first one reports isEmpty().
     * Because loads and searches append the placeholder last, the placeholder is first only when
     * nothing else was added.
     */
    private void updateEmptyState() {
        boolean isEmpty = true;
        if (this.soundClips.size() <= 0 || !this.soundClips.get(0).isEmpty()) {
            isEmpty = false;
        }
        if (isEmpty) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            updateEmptyIcons();
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Both icons are hidden first, so only the page's own icon can end up visible. Pages other
     * than 3 and 4 also drop their images.
     */
    private void updateEmptyIcons() {
        this.emptyIconA.setVisibility(View.GONE);
        this.emptyIconB.setVisibility(View.GONE);
        if (this.index == 3) {
            this.emptyIconB.setImageResource(R.drawable.empty_custom_02);
            this.emptyIconB.setVisibility(View.VISIBLE);
        } else if (this.index == 4) {
            this.emptyIconA.setImageResource(R.drawable.empty_favorites_03);
            this.emptyIconA.setVisibility(View.VISIBLE);
        } else {
            this.emptyIconA.setImageBitmap(null);
            this.emptyIconB.setImageBitmap(null);
        }
    }
}
