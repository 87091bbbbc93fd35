package com.obletix.memegen6source;

import android.os.Bundle;

/**
 * The grid twin of MemeListFragment: the same lists, rows and buttons, shown in a GridView with
 * grid cells (R.layout.grid_view_full, R.layout.meme_grid_item).
 */
public class MemeGridFragment extends MemeListFragment {

    public static MemeGridFragment newInstance(int typeP, String searchP) {
        MemeGridFragment fragment = new MemeGridFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_TYPE, typeP);
        if (searchP != null) {
            args.putString(ARG_SEARCH, searchP);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment.
     */
    public MemeGridFragment() {
        layoutId = R.layout.grid_view_full;
        itemLayoutId = R.layout.meme_grid_item;
    }
}
