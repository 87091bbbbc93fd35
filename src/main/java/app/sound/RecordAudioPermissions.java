/*
 * Wraps the microphone permission for callers. Each method forwards to PermissionPrompts with
 * RECORD_AUDIO. The request and rationale methods, which can lead to a system request, also pass
 * this class's request code so the answer can be matched.
 */
package app.sound;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The microphone permission, asked with request code 3.
 */
public abstract class RecordAudioPermissions {

    /**
     * Differs from the code 1 used by StoragePermissions, so a permission result can be told apart
     * by its request code.
     */
    private static final int REQUEST_CODE = 3;

    private static final String PERMISSION = Manifest.permission.RECORD_AUDIO;

    public static boolean hasRecordAudioPermission(Context context) {
        return PermissionPrompts.has(context, PERMISSION);
    }

    public static void requestRecordAudioPermission(Activity activity, String message, boolean finishOnCancel) {
        PermissionPrompts.request(activity, PERMISSION, REQUEST_CODE, message, finishOnCancel);
    }

    public static boolean shouldShowRecordAudioRationale(Activity activity) {
        return PermissionPrompts.shouldShowRationale(activity, PERMISSION);
    }

    public static void showRecordAudioRationale(Activity activity, String message, boolean finishOnCancel) {
        PermissionPrompts.showRationale(activity, PERMISSION, REQUEST_CODE, message, finishOnCancel);
    }

    public static void showRecordAudioSettingsDialog(Activity activity, String message, DialogInterface.OnClickListener cancelListener) {
        PermissionPrompts.showSettingsDialog(activity, message, cancelListener);
    }
}
