/*
 * Shows a bottom sheet with two options and reports the choice to a listener as a code, 0 for the
 * record button and 1 for the gallery button, then dismisses itself. The listener comes from
 * newInstance. If it is missing after the system recreates the fragment, onAttach looks for it
 * first on the parent fragment and then on the host context. The inflated view is kept in a field
 * and reused on later onCreateView calls.
 */
package com.obletix.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obletix.memesoundboard.R;

public class BottomSheetMain extends BottomSheetDialogFragment {
    private static final String LOG_TAG = "BottomSheetMain";

    /**
     * Inflated once and returned again by every later onCreateView for this instance; the click
     * listeners are set on it again each time.
     */
    private View dialogView;
    /**
     * Set through newInstance and not saved in the arguments Bundle. An instance the system
     * recreates takes it from its parent fragment or host when either implements the listener.
     */
    private BottomSheetMain.BottomSheetMainListener bottomSheetMainListener;

    public static BottomSheetMain newInstance(BottomSheetMain.BottomSheetMainListener bottomSheetMainListener) {
        BottomSheetMain bottomSheetMain = new BottomSheetMain();
        bottomSheetMain.bottomSheetMainListener = bottomSheetMainListener;
        return bottomSheetMain;
    }

    public interface BottomSheetMainListener {
        void optionSelected(int code);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills a missing listener, so one passed through newInstance wins over both the
        // parent fragment and the context.
        if (bottomSheetMainListener == null) {
            if (getParentFragment() instanceof BottomSheetMain.BottomSheetMainListener) {
                bottomSheetMainListener = (BottomSheetMain.BottomSheetMainListener) getParentFragment();
            } else if (context instanceof BottomSheetMain.BottomSheetMainListener) {
                bottomSheetMainListener = (BottomSheetMain.BottomSheetMainListener) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("BottomSheetMain", "onCreateView");

        if (dialogView == null) {
            dialogView = inflater.inflate(R.layout.bottom_sheet_main_dark, container, false);
        }

        // Captured because inside the anonymous click listeners this refers to the listener
        // object, not the fragment.
        BottomSheetMain bottomSheet = this;

        View buttonRecord = dialogView.findViewById(R.id.buttonSheetRecord);
        buttonRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener the click is ignored and the sheet stays open.
                if (bottomSheetMainListener != null) {
                    bottomSheetMainListener.optionSelected(0);
                    bottomSheet.dismiss();
                }
            }
        });

        View buttonGallery = dialogView.findViewById(R.id.buttonSheetGallery);
        buttonGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomSheetMainListener != null) {
                    bottomSheetMainListener.optionSelected(1);
                    bottomSheet.dismiss();
                }
            }
        });

        return dialogView;
    }


}
