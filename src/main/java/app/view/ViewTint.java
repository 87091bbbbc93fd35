package app.view;

import android.content.res.ColorStateList;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

public abstract class ViewTint {

    /**
     * Tints the radio button's circle with the colour resource in every state.
     */
    public static void setTint(RadioButton radioButton, int colorRes) {
        int color = ContextCompat.getColor(radioButton.getContext(), colorRes);
        CompoundButtonCompat.setButtonTintList(radioButton, ColorStateList.valueOf(color));
    }
}
