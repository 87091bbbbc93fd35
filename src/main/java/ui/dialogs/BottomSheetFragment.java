/*
 * Dialog fragment that shows share and save options pinned to the bottom of the screen. A caller
 * builds it with newInstance, passing the listener and an optional vertical offset. A tap on
 * either option reports a fixed index to the listener and dismisses the sheet.
 */
package ui.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.obletix.memesoundboard.R;

public class BottomSheetFragment extends DialogFragment
{
    private View contentView;
    private OptionListener listener;
    private int yOffset = 0;

    public static BottomSheetFragment newInstance(int yOffset, OptionListener l) {
        BottomSheetFragment frag = new BottomSheetFragment();
        frag.listener = l;
        frag.yOffset = yOffset;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("BottomSheetMain","onCreateView");
        // The inflated view is kept and reused if onCreateView runs again on this instance.
        if(contentView==null) {
            contentView = inflater.inflate(R.layout.frg_share_save_options, container, false);
        }

        final BottomSheetFragment sheet = this;
        
        contentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    // Index 0 means share and 1 means save; with no listener a tap does nothing
                    // and the sheet stays open.
                    listener.onOptionChosen(0);
                    sheet.dismiss();
                }
            }
        });

        contentView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onOptionChosen(1);
                    sheet.dismiss();
                }
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume makes the window full width, as tall as its content and anchored to the
        // bottom edge.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        // A zero or negative offset leaves the sheet on the bottom edge; a positive one raises it
        // by that many pixels.
        if(yOffset > 0) {
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.y = yOffset;
            getDialog().getWindow().setAttributes(wlp);
        }

    }

    public interface OptionListener {
        void onOptionChosen(int item);
    }
}
