/*
 * One tab of the soundboard: a three-column grid whose content is chosen by an integer index (0
 * all, 1 new, 2 popular, 3 custom, 4 favorites, 99 search results). The fragment registers itself
 * with the hosting MainActivity2, which can then call loadData, search and the scroll methods on
 * it. An isRunning flag is true only between onCreateView and onDestroyView; while it is false
 * those calls either do nothing or, for search, wait. Every list it shows ends with one empty
 * spacer item, which checkEmptyState also uses to detect a list with no real clips.
 */
package com.obletix.memesoundboard;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.ads.InHouseAds;
import com.obletix.data.PlaySoundInterface;
import com.obletix.data.SoundClip;
import com.obletix.data.SoundClipFactory;
import com.obletix.data.SoundClipHelper;
import com.obletix.firebase.FireRemoteConfig;
import com.obletix.iap.IapHelper;
import com.obletix.memesoundboard.R;

import java.util.ArrayList;
import java.util.List;

public class SoundGridFragment extends Fragment {

    private static final String LOG_TAG = "SoundGridFragmentL";
    private static final String DELIMITER_SPACE = " ";
    /**
     * Bundle key for the tab index, read back in onCreate so the index survives the fragment being
     * recreated by the system.
     */
    public static final String ARG_INDEX = "index";


    // Store instance variables
    private int index = -1;
    private boolean isRunning = false;
    /**
     * Set when search is called before the view exists; the query in lastQuery is then run at the
     * end of the next loadData.
     */
    private boolean isSearchWaitingToRun = false;
    private String lastQuery;

    private MainActivity2 mainActivity2;
    private PlaySoundInterface playSoundInterface;
    private RecyclerView recyclerView;
    private SoundClipAdapter soundClipAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Created once in onCreate and handed to the adapter; later loads clear and refill this same
     * instance so the adapter sees the changes.
     */
    private List<SoundClip> soundClipList;

    //Empty views
    private LinearLayout emptyLinear;
    private TextView emptyText;
    private TextView emptyTitle;
    private ImageView emptyImageFavorite;
    private ImageView emptyImageCustom;

    // newInstance constructor for creating fragment with arguments
    public static SoundGridFragment newInstance(int index) {
        SoundGridFragment fragmentFirst = new SoundGridFragment();
        fragmentFirst.index = index;
        fragmentFirst.isSearchWaitingToRun = false;
        fragmentFirst.isRunning = false;
        fragmentFirst.lastQuery = null;
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate " + index);
        // The host activity must be a MainActivity2; the cast fails otherwise.
        mainActivity2 = (MainActivity2)getActivity();
        playSoundInterface = mainActivity2.getPlaySoundInterface();
        if(getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
        soundClipList = new ArrayList<SoundClip>();
    }

    // Inflate the fragment layout
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.fragment_sound_grid_02, container, false);
        initView(viewGroup);
        // From here on, loadData, search and the scroll methods act on the views; onDestroyView
        // sets this back to false.
        isRunning = true;
        Log.i(LOG_TAG, "onCreateView " + index + " isRunning " + isRunning);
        return viewGroup;
    }

    private void initView(View layout) {
        recyclerView = layout.findViewById(R.id.recyclerView);
        soundClipAdapter = new SoundClipAdapter(mainActivity2, playSoundInterface, soundClipList);
        recyclerView.setAdapter(soundClipAdapter);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(mainActivity2, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        initEmptyLayout(layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(LOG_TAG, "onActivityCreated " + index);
        // Registration lets the activity reach this fragment by its index, and loadData is tried
        // at once; it returns early if the shared factory has not loaded its data yet.
        mainActivity2.registerFragment(this, index);
        loadData();
    }

    public void loadData() {
        Log.i(LOG_TAG, "loadData isRunning " + isRunning + " index " + index);
        if (isRunning == false) {
            return;
        }

        // Without loaded data the list is left as it is, and a later call is needed to fill it.
        if (SoundClipFactory.getInstance().isDataLoaded() == false) {
            return;
        }

        List<SoundClip> newSoundClips = null;
        if (index == 0) {
            newSoundClips = SoundClipFactory.getInstance().getSoundClipsAll(mainActivity2);
        } else if (index == 1) {
            newSoundClips = SoundClipFactory.getInstance().getSoundClipsNew(mainActivity2);
        } else if (index == 3) {
            newSoundClips = SoundClipFactory.getInstance().getSoundClipsCustom(mainActivity2);
        } else if (index == 4) {
            newSoundClips = SoundClipFactory.getInstance().getSoundClipsFavorite(mainActivity2);
        } else if (index == 99) {
            // The search tab starts empty; its content comes from search.
            newSoundClips = new ArrayList<SoundClip>();
        } else if (index == 2) {
            newSoundClips = SoundClipFactory.getInstance().getSoundClipsPopular(mainActivity2);
        }

        List<SoundClip> adjustedNewSoundClips = new ArrayList<>();
        adjustedNewSoundClips.addAll(newSoundClips);

        // When ads are shown, in-house ad entries are mixed into the copy at the remote-config
        // frequency before it replaces the displayed list.
        if (IapHelper.getShowAds(mainActivity2)) {
            int freq =  FireRemoteConfig.getInHouseAdGridFrequency(mainActivity2);
            InHouseAds.addSavedMemeAds(adjustedNewSoundClips, freq);
        }
        soundClipList.clear();
        soundClipList.addAll(adjustedNewSoundClips);
        // The spacer goes last, after any ads; it gives the grid a trailing blank cell and marks a
        // list that has nothing else.
        soundClipList.add(SoundClipFactory.getInstance().getEmptyItem());
        soundClipAdapter.notifyDataSetChanged();
        checkEmptyState();
        // Runs after the list is refilled, so a waiting search result replaces the default content
        // instead of being overwritten by it.
        checkIfSearchIsWaiting();

    }

    private void checkIfSearchIsWaiting() {
        // Only the search tab runs waiting queries; the flag is cleared first so the query runs
        // once.
        if (index == 99 && isSearchWaitingToRun == true) {
            isSearchWaitingToRun = false;
            if (lastQuery != null) {
                search(lastQuery);
            }
        }
    }

    public void scrollToEnd() {
        Log.i(LOG_TAG, "scrollToEnd isRunning " + isRunning + " index " + index);
        if (isRunning == false) {
            return;
        }

        if (soundClipList == null) {
            return;
        }
        Log.i(LOG_TAG, "scrollToEnd soundClipList != null");
        Log.i(LOG_TAG, "scrollToEnd soundClipList.size() " + soundClipList.size());
        // The last position is the spacer, so this shows the bottom of the grid including the
        // blank cell.
        gridLayoutManager.scrollToPositionWithOffset(soundClipList.size()-1, 0);
    }

    public void scrollToStart() {
        Log.i(LOG_TAG, "scrollToStart isRunning " + isRunning + " index " + index);
        if (isRunning == false) {
            return;
        }

        if (soundClipList == null) {
            return;
        }
        Log.i(LOG_TAG, "scrollToStart soundClipList != null");
        Log.i(LOG_TAG, "scrollToStart soundClipList.size() " + soundClipList.size());
        gridLayoutManager.scrollToPositionWithOffset(0, 0);

    }


    /**
     * A list counts as empty when its first item is the spacer, meaning no clips or ads come
     * before it; e.g. a favorites tab with zero clips holds only the spacer and shows the empty
     * layout instead of the grid.
     */
    private void checkEmptyState() {
        int size = soundClipList.size();
        boolean isEmpty = false;
        if (size > 0) {
            SoundClip firstClip = soundClipList.get(0);
            if (firstClip.isEmpty()) {
                isEmpty = true;
            }
        }

        if (isEmpty) {
            emptyLinear.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            setEmptyGraphics();

        } else {
            emptyLinear.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setEmptyGraphics() {
        emptyImageFavorite.setVisibility(View.GONE);
        emptyImageCustom.setVisibility(View.GONE);

        // Only the custom and favorites tabs have an image; every other tab clears both images.
        if (index == 3) {
            emptyImageCustom.setImageResource(R.drawable.empty_custom_02);
            emptyImageCustom.setVisibility(View.VISIBLE);
        } else if (index == 4) {
            emptyImageFavorite.setImageResource(R.drawable.empty_favorites_03);
            emptyImageFavorite.setVisibility(View.VISIBLE);
        } else {
            emptyImageFavorite.setImageBitmap(null);
            emptyImageCustom.setImageBitmap(null);
        }
    }


    @Override
    public void onDestroyView () {
        Log.i(LOG_TAG, "onDestroyView " + index);
        isRunning = false;
        super.onDestroyView();
    }

    private void initEmptyLayout(View layout) {
        emptyLinear = layout.findViewById(R.id.emptyLinear);
        emptyTitle = layout.findViewById(R.id.emptyTitle);
        emptyText = layout.findViewById(R.id.emptyText);
        emptyImageFavorite = layout.findViewById(R.id.emptyImageFavorite);
        emptyImageCustom = layout.findViewById(R.id.emptyImageCustom);

        emptyLinear.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Centered by default; the search tab overrides this to sit at the top.
        emptyLinear.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Tabs with no branch here, such as 0 and 1, keep the texts set in the layout.
        if (index == 3) {
            emptyText.setText(R.string.emptyCustom);
            emptyTitle.setText(R.string.custom);
        } else if (index == 4) {
            emptyText.setText(R.string.emptyFavorite);
            emptyTitle.setText(R.string.favorites);
        } else if (index == 0) {
        } else if (index == 99) {
            emptyText.setText(R.string.emptySearch);
            // A single space, so the title shows no text on the search tab.
            emptyTitle.setText(DELIMITER_SPACE);
            //Place at top
            emptyLinear.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (index == 2) {
            emptyText.setText(R.string.emptyPopular);
            emptyTitle.setText(R.string.popular);
        }
    }

    /**
     * While the view exists the search starts now; otherwise only the latest query is kept, to run
     * after the next loadData.
     */
    public void search(String query) {

        if (isRunning) {
            searchInBackground(query);
        } else {
            isSearchWaitingToRun = true;
            lastQuery = query;
        }
    }

    private void searchInBackground(final String query) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty query starts no work and leaves the current list on screen.
                if (query.length() > 0) {
                    List<SoundClip> allClips = SoundClipFactory.getInstance().getSoundClipsAll(mainActivity2);
                    List<SoundClipHelper.SearchableSoundClip> searchableList = new ArrayList<>();
                    searchableList.addAll(allClips);
                    // Searches the full clip list; only results that are SoundClip instances are
                    // kept, in the order the weighted search returns them.
                    List<SoundClipHelper.SearchableSoundClip> weightedList = SoundClipHelper.getWeightedSearchResult(searchableList, query);

                    final List<SoundClip> filteredList = new ArrayList<>();
                    for (SoundClipHelper.SearchableSoundClip searchableClip : weightedList) {
                        if (searchableClip instanceof SoundClip) {
                            SoundClip clip = (SoundClip) searchableClip;
                            filteredList.add(clip);
                        }
                    }

                    // Checked on the worker thread so results are not posted once the view is
                    // gone; search results get no in-house ads mixed in.
                    if (isRunning == true) {
                        mainActivity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                soundClipList.clear();
                                soundClipList.addAll(filteredList);
                                //Add an empty item at the end of the list
                                soundClipList.add(SoundClipFactory.getInstance().getEmptyItem());
                                soundClipAdapter.notifyDataSetChanged();
                                checkEmptyState();
                            }
                        });
                    }
                }
            }
        });
        // Each call starts its own thread off the UI thread, so overlapping searches can finish in
        // any order and the last one to post is what stays on screen.
        thread.start();
    }

}
