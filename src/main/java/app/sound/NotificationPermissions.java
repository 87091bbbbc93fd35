package app.sound;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * The notification permission, asked at runtime from API 33 with request code 2. Below API 33
 * it counts as granted.
 */
public abstract class NotificationPermissions {

    private static final int REQUEST_CODE = 2;

    private static final String PERMISSION = Manifest.permission.POST_NOTIFICATIONS;

    public static boolean hasNotificationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionPrompts.has(context, PERMISSION);
    }

    /**
     * Asks without explanation when the permission is missing. Returns true when the system
     * prompt was started, so the answer follows in onRequestPermissionsResult.
     */
    public static boolean promptNotificationPermission(Activity activity) {
        if (hasNotificationPermission(activity)) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, REQUEST_CODE);
        return true;
    }

    public static void requestNotificationPermission(Activity activity, String message, boolean finishOnCancel) {
        PermissionPrompts.request(activity, PERMISSION, REQUEST_CODE, message, finishOnCancel);
    }

    public static boolean shouldShowNotificationRationale(Activity activity) {
        return PermissionPrompts.shouldShowRationale(activity, PERMISSION);
    }

    public static void showNotificationRationale(Activity activity, String message, boolean finishOnCancel) {
        PermissionPrompts.showRationale(activity, PERMISSION, REQUEST_CODE, message, finishOnCancel);
    }

    public static void showNotificationSettingsDialog(Activity activity, String message, DialogInterface.OnClickListener cancelListener) {
        PermissionPrompts.showSettingsDialog(activity, message, cancelListener);
    }
}
