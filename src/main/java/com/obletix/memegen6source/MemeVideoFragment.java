package com.obletix.memegen6source;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletix.help.FontHelper;

/**
 * The Video/GIF category. The app ships no videos or GIFs, so it shows the list's empty state with
 * the category's name.
 */
public class MemeVideoFragment extends Fragment {

    public MemeVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_full, container, false);
        view.findViewById(R.id.buttonAddContent).setVisibility(View.GONE);

        TextView emptyText = (TextView) view.findViewById(R.id.emptyText);
        emptyText.setText(getString(R.string.videoAndGif));
        emptyText.setTypeface(FontHelper.getCodeBoldFontTypeFace(getActivity()));
        emptyText.setVisibility(View.VISIBLE);
        return view;
    }
}
