/*
 * Builds and shows a dialog of number pickers for a duration given in milliseconds, and hands the
 * edited duration back to the listener in milliseconds when OK is pressed. The input is split into
 * minutes, seconds and hundredths, or into hours, minutes and seconds when hoursDigitCount is
 * true. That flag also decides whether the hours column or the hundredths column is visible.
 * Cancel only closes the dialog.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.obletix.memesoundboard.R;

public class ZomboTimePickerDialog {




    public interface TimePickerListener{
        void onTimeDialogClicked(int time);
    }



    public static void makeTimeDialog(Activity mActivity, TimePickerListener listener, int time, boolean hoursDigitCount ){

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mActivity).create();
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_time_picker, null);


        
        // Hundredths and whole seconds round together: for 83996 ms, 996 gives round(99.6) = 100,
        // which wraps to 0, while (83996 + 5) / 1000 = 84 carries the extra second, so the dialog
        // shows 1 min 24 s 00.
        int hundredth = Math.round(( (time % 1000) / 10f)) % 100;
        int totalSeconds = (time + 5) / 1000;

        int mins = 0;
        if(totalSeconds >= 60){
            mins = totalSeconds / 60;
            totalSeconds = totalSeconds - (mins * 60);
        }

        int hours = 0;
        if(hoursDigitCount) {
            if (mins >= 60) {
                hours = mins / 60;
                mins = mins - (hours * 60);
            }
        }

        NumberPicker pickerHours = convertView.findViewById(R.id.pickerHours);
        pickerHours.setMinValue(0);
        pickerHours.setMaxValue(23);
        pickerHours.setValue(hours);


        NumberPicker pickerMinute = convertView.findViewById(R.id.pickerMinute);
        pickerMinute.setMinValue(0);
        // Without an hours column, minutes are not split into hours, so the range widens to fit
        // values above 59.
        pickerMinute.setMaxValue(hoursDigitCount ? 59 : Math.max(59, mins));
        pickerMinute.setValue(mins);

        NumberPicker pickerSecond = convertView.findViewById(R.id.pickerSecond);
        pickerSecond.setMinValue(0);
        pickerSecond.setMaxValue(59);
        pickerSecond.setValue(totalSeconds);

        NumberPicker pickerHundredth = convertView.findViewById(R.id.pickerHundredth);
        pickerHundredth.setMinValue(0);
        pickerHundredth.setMaxValue(99);
        pickerHundredth.setValue(hundredth);

        LinearLayout linearHundredth = convertView.findViewById(R.id.linearHundredth);
        LinearLayout linearHours = convertView.findViewById(R.id.linearHours);

        if(hoursDigitCount){
            linearHundredth.setVisibility(View.GONE);
            linearHours.setVisibility(View.VISIBLE);
        }
        else{
            linearHundredth.setVisibility(View.VISIBLE);
            linearHours.setVisibility(View.GONE);
        }


        alertDialog.setView(convertView);

        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing focus commits any number still being typed into a picker before
                        // its value is read.
                        pickerHours.clearFocus();
                        pickerMinute.clearFocus();
                        pickerSecond.clearFocus();
                        pickerHundredth.clearFocus();
                        int hours = pickerHours.getValue();
                        int minute = pickerMinute.getValue();
                        int second = pickerSecond.getValue();
                        int hundredth = pickerHundredth.getValue();
                        // Hidden pickers still count: hours stays 0 when hoursDigitCount is false,
                        // while the hundredths picker keeps its initial value when it is hidden.
                        // For 1 h 2 min 3 s this gives 3600000 + 120000 + 3000 = 3723000.
                        int timeInMilisec = hundredth*10+second*1000+ minute*1000*60 + hours*1000*60*60;
                        listener.onTimeDialogClicked(timeInMilisec);
                    }
                });

        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alertDialog.show();
    }




}
