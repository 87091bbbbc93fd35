/*
 * Builds a toast from a string resource or plain text, with its gravity set to the screen centre
 * and zero offsets; the caller must still call show() on the returned Toast.
 */
package com.obletix.help;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class ToastCenter {

    public static Toast makeText(Activity activity, int textResource, int duration) {
        Toast toastToCenter = Toast.makeText(activity, textResource, duration);
        toastToCenter.setGravity(Gravity.CENTER, 0, 0);
        return toastToCenter;
    }

    public static Toast makeText(Activity activity, String text, int duration) {
        Toast toastToCenter = Toast.makeText(activity, text, duration);
        toastToCenter.setGravity(Gravity.CENTER, 0, 0);
        return toastToCenter;
    }
}
