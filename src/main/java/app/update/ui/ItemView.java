/*
 * Binds one selectable card: a radio button, title, subtitle and optional badge label, each found
 * by id under the given root view. A click anywhere on the root is reported to an
 * ItemSelectionListener. updateSelection swaps the background, check state and radio tint. The
 * card keeps no selected flag, so its look reflects only the last updateSelection call.
 */
package app.update.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obletix.memesoundboard.R;
import com.obletix.ui.TextViewLabel;

import app.view.ViewTint;

public class ItemView {

    /**
     * Unchecked defaults; the constructor overwrites only the checked tint and background.
     */
    int uncheckedTint = R.color.radio_unchecked;
    int checkedTint = R.color.radio_checked;

    int uncheckedBackground = R.drawable.bkg_plan_card;
    int checkedBackground = R.drawable.bkg_plan_card;


    ItemSelectionListener listener;

    private RadioButton radioButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextViewLabel labelView;
    private LinearLayout container;

    boolean labelVisible;

    public ItemView(boolean labelVisible, int checkedTint, int checkedBackground,
                    int textColor, int labelRes, String title,
                    String subtitle, String labelText, View rootView, ItemSelectionListener listener) {

        Context context = rootView.getContext();

        this.labelVisible = labelVisible;
        this.checkedTint = checkedTint;
        this.checkedBackground = checkedBackground;
        this.listener = listener;

        radioButton = rootView.findViewById(R.id.plan_radio);
        titleView = rootView.findViewById(R.id.plan_title);
        subtitleView = rootView.findViewById(R.id.plan_subtitle);
        labelView = rootView.findViewById(R.id.plan_label);
        container = rootView.findViewById(R.id.plan_container);

        titleView.setText(title);
        subtitleView.setText(subtitle);

        if (labelVisible) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(labelText);
            // textColor is a color resource id resolved here through the root view's context;
            // labelRes is a drawable resource used as the badge background.
            labelView.setTextColor(context.getResources().getColor(textColor));
            labelView.setBackgroundResource(labelRes);
        } else {
            // INVISIBLE keeps the label's space, so cards with and without a badge keep the same
            // layout.
            labelView.setVisibility(View.INVISIBLE);
        }

        // The handler captures the constructor's listener argument rather than the field, so
        // assigning the field later does not change what clicks call. A null listener makes clicks
        // do nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected();
                }
            }
        });
    }

    public void updateSelection(boolean selected) {
        if (selected) {
            container.setBackgroundResource(checkedBackground);
            radioButton.setChecked(true);

            ViewTint.setTint(radioButton, checkedTint);
        } else {
            container.setBackgroundResource(uncheckedBackground);
            radioButton.setChecked(false);


            ViewTint.setTint(radioButton, uncheckedTint);
        }
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public interface ItemSelectionListener {
        void onSelected();
    }
}
