/*
 * Builds one of two settings pages for a caption's text, chosen by tabIndex. Page 0 holds the font
 * list, five font-size buttons, and the upper-case, third-row and lock-position boxes. Page 1
 * holds five outline-size buttons, the text-width slider and the X and Y lock boxes. Each page
 * reads its starting state from the CaptionData it was given and keeps its widgets in public
 * fields, which TextSettingsDialog reads back on OK. The size buttons are the exception: a click
 * writes fontSize or outlineSize into that same CaptionData at once.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

public class TextDialogFragment extends Fragment {

    private static int currentapiVersion = Build.VERSION.SDK_INT;

    /**
     * The dialog's data, which newInstance hands in; a tab the system rebuilds shows fresh
     * settings until its dialog puts its own tab in its place.
     */
    CaptionData captionData = new CaptionData();
    /**
     * Picks the page: 0 builds the font page, and any other value builds the outline and width
     * page.
     */
    int tabIndex = 0;

    /**
     * The widget fields are public so TextSettingsDialog can read their state on OK. They stay
     * null until onCreateView runs, and only the fields of the page that was built get set.
     */
    public CheckBox chkUperCase;
    public CheckBox chkLockY;
    public CheckBox chkLockX;
    public CheckBox chkLockPosition;
    public CheckBox chk3rdRow;
    public Spinner fontSpinner;
    public SeekBar seekBarTextWidth;
    /**
     * The slider progress set when page 1 was built; the dialog compares it with the current
     * progress to tell whether the user moved the slider.
     */
    public Integer storedWidthValue;

    /**
     * The caption width runs from seekBarMin to seekBarMin + seekBarInterval (15 to 100), while
     * the code treats slider progress as 0 to 100; both conversions use these three values.
     */
    public final float seekBarMin = 15;
    public final float seekBarMax = 100;
    public final float seekBarInterval = 85;


    /**
     * Sets the fields directly. captionData is the caller's own object, not a copy, so the size
     * buttons' writes land in the dialog's CaptionData.
     */
    public static TextDialogFragment newInstance(int index, CaptionData captionData) {
        TextDialogFragment f = new TextDialogFragment();
        f.tabIndex = index;
        f.captionData = captionData;
        return f;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LayoutInflater localInflater = inflater;

        View view;

        if (tabIndex == 0) {

            view = localInflater.inflate(R.layout.dialog_text_settings_01, container, false);

            //Setup font spinner
            fontSpinner = (Spinner) view.findViewById(R.id.font_spinner);
            // The spinner position doubles as the font index: TextFontAdapter draws row i in its
            // i-th typeface, and the stored fontType selects that row.
            String[] fontListArray = activity.getResources().getStringArray(R.array.listFontsString);
            ArrayList<String> fontListArrayList = new ArrayList<String>(Arrays.asList(fontListArray));
            TextFontAdapter tfa = new TextFontAdapter(activity, R.layout.text_font_spinner, R.id.textFontView, fontListArrayList);
            tfa.setDropDownViewResource(R.layout.text_font_spinner_drop);
            fontSpinner.setAdapter(tfa);
            fontSpinner.setSelection(captionData.fontType);

            //Setup size buttons
            Button buttonSize01 = (Button) view.findViewById(R.id.buttonSize01);
            Button buttonSize02 = (Button) view.findViewById(R.id.buttonSize02);
            Button buttonSize03 = (Button) view.findViewById(R.id.buttonSize03);
            Button buttonSize04 = (Button) view.findViewById(R.id.buttonSize04);
            Button buttonSize05 = (Button) view.findViewById(R.id.buttonSize05);
            final Button[] buttonArray = new Button[]{buttonSize01, buttonSize02, buttonSize03, buttonSize04, buttonSize05};

            // Marks the stored size by drawing its button inverted; a fontSize outside 0 to 4
            // leaves every button plain.
            for (int i = 0; i < 5; i++) {
                if (i == captionData.fontSize) {
                    buttonArray[i].setBackgroundResource(R.drawable.button_meme_inverse);
                } else {
                    buttonArray[i].setBackgroundResource(R.drawable.button_meme);
                }
            }

            View.OnClickListener buttonSizeListener = new View.OnClickListener() {
                // Writes the size into captionData straight away, before OK or Cancel, then
                // redraws so that only the clicked button is inverted.
                private void buttonClicked(int buttonInt) {
                    captionData.fontSize = buttonInt;
                    for (int i = 0; i < 5; i++) {
                        if (i == buttonInt) {
                            buttonArray[i].setBackgroundResource(R.drawable.button_meme_inverse);
                        } else {
                            buttonArray[i].setBackgroundResource(R.drawable.button_meme);
                        }
                    }

                }

                @Override
                public void onClick(View v) {
                    // One listener serves all five buttons and finds the index by comparing the
                    // clicked view with each button in turn.
                    if (v.equals(buttonSize01)) {
                        buttonClicked(0);
                    } else if (v.equals(buttonSize02)) {
                        buttonClicked(1);
                    } else if (v.equals(buttonSize03)) {
                        buttonClicked(2);
                    } else if (v.equals(buttonSize04)) {
                        buttonClicked(3);
                    } else if (v.equals(buttonSize05)) {
                        buttonClicked(4);
                    }
                }

            };

            buttonSize01.setOnClickListener(buttonSizeListener);
            buttonSize02.setOnClickListener(buttonSizeListener);
            buttonSize03.setOnClickListener(buttonSizeListener);
            buttonSize04.setOnClickListener(buttonSizeListener);
            buttonSize05.setOnClickListener(buttonSizeListener);


            //Setup Caption checkboxes
            chkUperCase = (CheckBox) view.findViewById(R.id.chkUperCase);
            chk3rdRow = (CheckBox) view.findViewById(R.id.chk3rdRow);
            chkLockPosition = (CheckBox) view.findViewById(R.id.chkLockPosition);

            chkUperCase.setChecked(captionData.userUperCase);
            chk3rdRow.setChecked(captionData.thirdRow);
            chkLockPosition.setChecked(captionData.lockPosition);


        } else {

            view = localInflater.inflate(R.layout.dialog_text_settings_02, container, false);

            //Setup outline size buttons
            Button buttonOutLineSize01 = (Button) view.findViewById(R.id.buttonOutLineSize01);
            Button buttonOutLineSize02 = (Button) view.findViewById(R.id.buttonOutLineSize02);
            Button buttonOutLineSize03 = (Button) view.findViewById(R.id.buttonOutLineSize03);
            Button buttonOutLineSize04 = (Button) view.findViewById(R.id.buttonOutLineSize04);
            Button buttonOutLineSize05 = (Button) view.findViewById(R.id.buttonOutLineSize05);

            final Button[] buttonOutLineArray = new Button[]{buttonOutLineSize01, buttonOutLineSize02, buttonOutLineSize03, buttonOutLineSize04, buttonOutLineSize05};

            for (int i = 0; i < 5; i++) {
                // Same marking as the font-size buttons, driven by outlineSize.
                if (i == captionData.outlineSize) {
                    buttonOutLineArray[i].setBackgroundResource(R.drawable.button_meme_inverse);
                } else {
                    buttonOutLineArray[i].setBackgroundResource(R.drawable.button_meme);
                }
            }

            View.OnClickListener buttonOutlineSizeListener = new View.OnClickListener() {
                private void buttonClicked(int buttonInt) {
                    // Like the font-size buttons, this writes outlineSize into captionData at
                    // once.
                    captionData.outlineSize = buttonInt;
                    for (int i = 0; i < 5; i++) {
                        if (i == buttonInt) {
                            buttonOutLineArray[i].setBackgroundResource(R.drawable.button_meme_inverse);
                        } else {
                            buttonOutLineArray[i].setBackgroundResource(R.drawable.button_meme);
                        }
                    }

                }

                @Override
                public void onClick(View v) {
                    if (v.equals(buttonOutLineSize01)) {
                        buttonClicked(0);
                    } else if (v.equals(buttonOutLineSize02)) {
                        buttonClicked(1);
                    } else if (v.equals(buttonOutLineSize03)) {
                        buttonClicked(2);
                    } else if (v.equals(buttonOutLineSize04)) {
                        buttonClicked(3);
                    } else if (v.equals(buttonOutLineSize05)) {
                        buttonClicked(4);
                    }
                }
            };

            buttonOutLineSize01.setOnClickListener(buttonOutlineSizeListener);
            buttonOutLineSize02.setOnClickListener(buttonOutlineSizeListener);
            buttonOutLineSize03.setOnClickListener(buttonOutlineSizeListener);
            buttonOutLineSize04.setOnClickListener(buttonOutlineSizeListener);
            buttonOutLineSize05.setOnClickListener(buttonOutlineSizeListener);

            //Set saved text-width data to text-width slider
            float seekValue = 100;
            if (captionData.width < 100) {
                seekValue = (captionData.width - seekBarMin) * (100 / seekBarInterval);
            }
            seekBarTextWidth = (SeekBar) view.findViewById(R.id.seekBarTextWidth);
            Integer seekValueInt = Math.round(seekValue);
            seekBarTextWidth.setProgress(seekValueInt);

            //Store start value
            float f = seekValueInt.intValue();
            // The rounded start value lets the dialog tell an untouched slider from a moved one.
            storedWidthValue = seekValueInt;

            //Setup position lock checkboxes
            chkLockX = (CheckBox) view.findViewById(R.id.chkLockX);
            chkLockY = (CheckBox) view.findViewById(R.id.chkLockY);

            // Both boxes are restored before the listener below is attached, so this restore
            // clears neither of them.
            chkLockX.setChecked(captionData.lockX);
            chkLockY.setChecked(captionData.lockY);
            // Makes the two lock boxes exclusive: checking one clears the other. The clearing call
            // fires this listener again with isChecked false, which does nothing, so the chain
            // stops there. Both boxes may still be clear.
            CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.equals(chkLockX)) {
                        if (isChecked) {
                            if (chkLockY.isChecked()) {
                                chkLockY.setChecked(false);
                            }
                        }
                    } else if (buttonView.equals(chkLockY)) {
                        if (isChecked) {
                            if (chkLockX.isChecked()) {
                                chkLockX.setChecked(false);
                            }
                        }
                    }
                }
            };

            chkLockX.setOnCheckedChangeListener(onCheckedListener);
            chkLockY.setOnCheckedChangeListener(onCheckedListener);

        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}//END Fragment
