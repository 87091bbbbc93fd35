/*
 * Forwards the write-storage prompts to PermissionPrompts with WRITE_EXTERNAL_STORAGE. The request
 * and rationale methods also pass request code 1, which differs from the microphone's 3 so results
 * can be matched.
 */
package app.sound;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

/**
 * Write access to shared storage, asked with request code 1 (needed below API 31 only; the
 * check itself is ExternalStorageHelper.isGranted).
 */
public abstract class StoragePermissions {

    private static final int REQUEST_CODE = 1;

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static void requestStoragePermission(Activity activity, String message, boolean finishOnCancel) {
        PermissionPrompts.request(activity, PERMISSION, REQUEST_CODE, message, finishOnCancel);
    }

    public static boolean shouldShowStorageRationale(Activity activity) {
        return PermissionPrompts.shouldShowRationale(activity, PERMISSION);
    }

    public static void showStorageRationale(Activity activity, String message, boolean finishOnCancel) {
        PermissionPrompts.showRationale(activity, PERMISSION, REQUEST_CODE, message, finishOnCancel);
    }

    /**
     * Only the message and cancel listener reach the settings dialog; the permission and request
     * code play no part there.
     */
    public static void showStorageSettingsDialog(Activity activity, String message, DialogInterface.OnClickListener cancelListener) {
        PermissionPrompts.showSettingsDialog(activity, message, cancelListener);
    }
}
