package app.sound;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obletix.memesoundboard.R;

import app.storage.ExternalStorageHelper;

/**
 * The shared steps of the runtime permission helpers: the check, the request with its rationale
 * and the way to the app's system settings once the user refused for good. Results arrive in the
 * activity's onRequestPermissionsResult under the given request code.
 */
abstract class PermissionPrompts {

    static boolean has(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Explains first when the system asks for it, otherwise asks at once.
     */
    static void request(Activity activity, String permission, int requestCode, String message, boolean finishOnCancel) {
        if (shouldShowRationale(activity, permission)) {
            showRationale(activity, permission, requestCode, message, finishOnCancel);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * OK asks for the permission; Cancel closes the activity when finishOnCancel is set.
     */
    static void showRationale(final Activity activity, final String permission, final int requestCode, String message, final boolean finishOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }

    /**
     * OK opens the app's page in the system settings, where a refused permission can still be
     * granted; Cancel runs cancelListener, which may be null.
     */
    static void showSettingsDialog(final Activity activity, String message, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExternalStorageHelper.openSettings(activity);
            }
        });
        builder.setNegativeButton(R.string.cancel, cancelListener);
        builder.show();
    }
}
