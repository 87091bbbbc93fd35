/*
 * Builds toasts centred on the screen from a string resource or plain text; the toast is returned
 * unshown, so the caller must call show.
 */
package app.sound;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public abstract class ToastUtils {

    public static Toast makeCenteredToast(Activity context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        // Centering both axes with zero offsets overrides the default bottom position.
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }

    public static Toast makeCenteredToast(Activity context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }
}
