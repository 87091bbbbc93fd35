/*
 * Shows one tab of a sound picker, where the index chooses the data source: 0 display, 1 sorted, 2
 * widget, 3 user, 4 favorites, and 99 for search results. onCreate restores the index and creates
 * the item list. onCreateView builds the grid and marks the fragment running. onActivityCreated
 * registers with SoundSelectActivity and calls loadData. Each load or search replaces the list
 * contents in place and appends one empty placeholder Sound. When that placeholder is the only
 * entry, a tab-specific empty view is shown instead. Search queries that arrive before the view
 * exists are stored and replayed by loadData.
 */
package app.soundselect.list;

import com.obletix.memesoundboard.R;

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

import app.sounds.Sound;
import app.sounds.SoundSearch;

import com.obletix.ui.soundselect.SoundSelectActivity;

import u7.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectFragment extends Fragment {

    private RecyclerView recyclerView;
    private SoundSelectAdapter adapter;
    /**
     * This is the same list instance handed to the adapter; it is only ever cleared and refilled,
     * never reassigned after onCreate.
     */
    private List items;
    private SoundSelectActivity activity;
    /**
     * The value -1 applies only until newInstance or the arguments set the real tab index.
     */
    private int index = -1;
    private boolean running = false;
    /**
     * Each search takes the next number; a finished search applies its results only if no newer
     * search has started. For example, queries "a" (1) then "ab" (2): if 1 finishes last, it is
     * dropped.
     */
    private int searchGeneration = 0;
    private SoundClickListener listener;

    private GridLayoutManager layoutManager;
    private LinearLayout emptyView;

    private TextView subtitleView;
    private TextView titleView;
    private ImageView primaryIcon;
    private ImageView secondaryIcon;
    /**
     * These hold the last query given while not running; a later query overwrites an earlier one.
     */
    private boolean pendingLoad = false;
    private String pendingQuery;


    private void updateEmptyState() {
        //check if the list only holds the empty placeholder
        boolean emptyState;
        // Every load appends a placeholder last, so an empty first entry means no real sounds were
        // found.
        if (items.size() > 0 && ((Sound) items.get(0)).isEmpty()) {
            emptyState = true;
        } else {
            emptyState = false;
        }


        if (emptyState) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            updateIcons();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the search tab replays a stored query, once, after its first successful load.
     */
    private void runPendingLoad() {
        if (index == 99 && pendingLoad) {
            pendingLoad = false;
            if (pendingQuery != null) {
                setSearchQuery(pendingQuery);
            }
        }
    }

    private void bindEmptyViews(View view) {
        emptyView = view.findViewById(R.id.empty_container);
        subtitleView = view.findViewById(R.id.empty_subtitle);
        titleView = view.findViewById(R.id.empty_title);
        primaryIcon = view.findViewById(R.id.empty_icon);
        secondaryIcon = view.findViewById(R.id.empty_icon_secondary);


        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setGravity(Gravity.CENTER);


        // Index 0 and index 1 set no empty-view text.
        if (index == 3) {
            titleView.setText(R.string.sound_sources_empty_title_user_sounds);
            subtitleView.setText(R.string.sound_sources_empty_subtitle_user_sounds);
        } else if (index == 4) {
            titleView.setText(R.string.sound_sources_empty_title_favorites);
            subtitleView.setText(R.string.sound_sources_empty_subtitle_favorites);
        } else if (index == 0) {
        } else if (index == 99) {
            titleView.setText(R.string.sound_sources_empty_title_search);
            subtitleView.setText(" ");
            // The search tab's empty message sits at the top.
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (index == 2) {
            titleView.setText(R.string.sound_sources_empty_title_widget_sounds);
            subtitleView.setText(R.string.app_name);
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.sound_list);
        adapter = new SoundSelectAdapter(activity, items, listener);
        recyclerView.setAdapter(adapter);
        // The grid has three columns.
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        bindEmptyViews(view);
    }

    /**
     * The index goes into the arguments bundle as well as the field, because a fragment recreated
     * by the system gets its arguments back but not its fields.
     */
    public static SoundSelectFragment newInstance(int index) {
        SoundSelectFragment fragment = new SoundSelectFragment();
        fragment.index = index;
        fragment.pendingLoad = false;
        fragment.running = false;
        fragment.pendingQuery = null;
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty query does nothing and keeps the current list. Of concurrent searches, only the
     * latest sets the list.
     */
    private void searchInBackground(final String query) {
        // The generation is taken before the thread starts, so it reflects call order rather than
        // finish order.
        final int generation = ++searchGeneration;
        Thread t = new Thread(new Runnable() {
            public void run() {
                // An empty query starts a thread that does nothing, which leaves the current list
                // and empty state unchanged.
                if (query.length() > 0) {
                    List searchableList = SoundManager.getInstance().getDisplaySounds(activity);

                    List allKeywords = new ArrayList();
                    allKeywords.addAll(searchableList);

                    // searchNames can return non-Sound entries; only Sound objects are kept for
                    // display.
                    allKeywords = SoundSearch.searchNames(allKeywords, query);

                    final List<Sound> displaySounds = new ArrayList();
                    for (Object obj : allKeywords) {
                        if (obj instanceof Sound) {
                            displaySounds.add((Sound) obj);
                        }
                    }

                    // Results are dropped if the view has been destroyed meanwhile, since the
                    // adapter and views must not be touched.
                    if (running) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This check runs on the UI thread, where the generation
                                // comparison decides whether a newer search has started.
                                if (generation != searchGeneration) {
                                    return;
                                }
                                items.clear();
                                items.addAll(displaySounds);
                                // The placeholder keeps the same list shape as loadData produces,
                                // so updateEmptyState works for search results too.
                                items.add(SoundManager.getInstance().createEmptySound());
                                adapter.notifyDataSetChanged();

                                updateEmptyState();
                            }
                        });
                    }
                }
            }
        });

        t.start();
    }


    /**
     * This runs only when the empty view is shown; index 3 shows the mic icon, index 4 shows the
     * no-favorites image, and other tabs show no icon.
     */
    private void updateIcons() {
        primaryIcon.setVisibility(View.GONE);
        secondaryIcon.setVisibility(View.GONE);


        if (index == 3) {
            secondaryIcon.setImageResource(R.drawable.ic_mic_outline_grey_24dp);
            secondaryIcon.setVisibility(View.VISIBLE);
        } else if (index == 4) {
            primaryIcon.setImageResource(R.drawable.ic_no_favorites_grey);
            primaryIcon.setVisibility(View.VISIBLE);
        } else if (index == 0) {
            primaryIcon.setImageBitmap(null);
            secondaryIcon.setImageBitmap(null);
        } else {
            primaryIcon.setImageBitmap(null);
            secondaryIcon.setImageBitmap(null);
        }
    }

    /**
     * Reloads this tab from SoundManager's in-memory data, refreshes the grid and empty state,
     * then replays any pending search.
     */
    public void loadData() {
        Log.i("SoundSelectFragment", "loadData isRunning " + running + " index " + index);
        // Before onCreateView the adapter and views do not exist yet, so the load is skipped and a
        // later call must repeat it.
        if (!running) {
            return;
        }
        // If SoundManager has not loaded yet, the current list is kept unchanged.
        if (!SoundManager.getInstance().isLoaded()) {
            return;
        }


        //just reload from global memory, assume global sound data loaded
        List loadedData = null;

        if (index == 0) {
            loadedData = SoundManager.getInstance().getDisplaySounds(activity);
        } else if (index == 1) {   //sorted
            loadedData = SoundManager.getInstance().getSortedSounds(activity);
        } else if (index == 3) {   //user sounds
            loadedData = SoundManager.getInstance().getUserSounds(activity);
        } else if (index == 4) {   // favorites
            loadedData = SoundManager.getInstance().getFavoriteSounds(activity);
        } else if (index == 99) {   //search load empty
            // The search tab starts with no sounds, so only the placeholder is added and the empty
            // view shows until a query returns results.
            loadedData = new ArrayList<>();
        } else if (index == 2) {   //widget sounds
            loadedData = SoundManager.getInstance().getWidgetSounds(activity);
        }

        List sectionList = new ArrayList();
        sectionList.addAll(loadedData);


        // The list is refilled in place so the adapter's reference stays valid.
        items.clear();
        items.addAll(sectionList);
        items.add(SoundManager.getInstance().createEmptySound());

        adapter.notifyDataSetChanged();

        updateEmptyState();
        runPendingLoad();
    }


    /**
     * Searches immediately when the view exists; otherwise it stores the query for runPendingLoad.
     */
    public void setSearchQuery(String query) {
        if (running) {
            searchInBackground(query);
        } else {
            pendingLoad = true;
            pendingQuery = query;
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("SoundSelectFragment", "onActivityCreated " + index);

        // Registration happens before loading, so the activity knows this fragment before its data
        // appears.
        activity.registerFragment(this, index);
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SoundSelectFragment", "onCreate " + index);

        activity = (SoundSelectActivity) getActivity();
        listener = activity.getSoundSelectListener();

        // Arguments override the index so a recreated fragment keeps its tab.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }

        items = new ArrayList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soundselectlist, container, false);

        setupRecyclerView(view);
        // running is set only after the recycler and empty views are bound, because loadData and
        // search results use them.
        running = true;

        Log.i("SoundSelectFragment", "onCreateView " + index + " isRunning " + running);
        return view;
    }


    @Override
    public void onDestroyView() {
        Log.i("SoundSelectFragment", "onDestroyView " + index);
        // Clearing running stops later loads and pending search results from touching destroyed
        // views.
        running = false;
        super.onDestroyView();
    }
}
