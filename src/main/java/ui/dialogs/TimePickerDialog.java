/*
 * Shows a dialog of number pickers for entering a time, preset from a millisecond value and turned
 * back into milliseconds on OK. The start value is split into minutes, seconds and hundredths,
 * plus hours when withHours is set, and the same flag picks which of two containers is visible. OK
 * reads all four pickers, sums them to milliseconds and passes the result to the listener, while
 * Cancel does nothing.
 */
package ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.obletix.memesoundboard.R;

public abstract class TimePickerDialog
{
    public static void showTimePicker(
            Activity activity,
            TimeSetListener l,
            int startTimeMs,
            boolean withHours
    ) {
        final AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dlg_time_picker,null);
        
        // Milliseconds are rounded to hundredths, and a round-up to 100 carries into seconds:
        // 61995 ms gives 995, then 100 hundredths, so seconds become 61 + 1 = 62 and hundredths 0.
        int start_msecs = startTimeMs%1000;
        start_msecs = Math.round(start_msecs/10f);
        int start_secs = startTimeMs/1000 + start_msecs/100;
        start_msecs %= 100;
        int start_mins = 0;
        int start_hrs = 0;
        // Continuing the example, 62 seconds become 1 minute and 2 seconds.
        if(start_secs >= 60) {
            start_mins = start_secs/60;
            start_secs -= start_mins*60;
        }

        // Minutes carry into hours only when withHours is set.
        if(withHours && start_mins>=60) {
            start_hrs = start_mins/60;
            start_mins -= start_hrs*60;
        }
        
        final NumberPicker picker_start_hrs = (NumberPicker)view.findViewById(R.id.start_picker_hours);
        picker_start_hrs.setMinValue(0);
        picker_start_hrs.setMaxValue(23);
        picker_start_hrs.setValue(start_hrs);

        final NumberPicker picker_start_mins = (NumberPicker)view.findViewById(R.id.start_picker_mins);
        picker_start_mins.setMinValue(0);
        picker_start_mins.setMaxValue(59);
        picker_start_mins.setValue(start_mins);

        final NumberPicker picker_start_secs = (NumberPicker)view.findViewById(R.id.start_picker_secs);
        picker_start_secs.setMinValue(0);
        picker_start_secs.setMaxValue(59);
        picker_start_secs.setValue(start_secs);

        final NumberPicker picker_start_msecs = (NumberPicker)view.findViewById(R.id.start_picker_msecs);
        picker_start_msecs.setMinValue(0);
        // This picker holds hundredths of a second, which OK multiplies by 10 to get milliseconds.
        picker_start_msecs.setMaxValue(99);
        picker_start_msecs.setValue(start_msecs);

        LinearLayout pickerMinsSecsContainer = (LinearLayout)view.findViewById(R.id.picker_hrs_mins_secs_container);
        LinearLayout pickerHoursContainer = (LinearLayout)view.findViewById(R.id.picker_hours_container);

        if(withHours) {
            pickerMinsSecsContainer.setVisibility(View.GONE);
            pickerHoursContainer.setVisibility(View.VISIBLE);
        } else {
            pickerMinsSecsContainer.setVisibility(View.VISIBLE);
            pickerHoursContainer.setVisibility(View.GONE);
        }

        dialog.setView(view);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Clearing focus commits any value still being typed into a picker before getValue
                // reads it.
                picker_start_hrs.clearFocus();
                picker_start_mins.clearFocus();
                picker_start_secs.clearFocus();
                picker_start_msecs.clearFocus();
                int hrs = picker_start_hrs.getValue();
                int mins = picker_start_mins.getValue();
                int secs = picker_start_secs.getValue();
                int msecs = picker_start_msecs.getValue()*10;
                // Example: 1 h 2 min 3 s and 45 hundredths gives 3600000 + 120000 + 3000 + 450 =
                // 3723450 ms.
                int newTime = hrs*60*60*1000 + mins*60*1000 + secs*1000 + msecs;

                l.onTimeSet(newTime);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    public interface TimeSetListener
    {
        void onTimeSet(int newTimeMs);
    }

}
