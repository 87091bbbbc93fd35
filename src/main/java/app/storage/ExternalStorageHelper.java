/*
 * Reports whether shared storage is mounted and whether writing to it is allowed, and asks for
 * that permission through a one-off result launcher. request registers a launcher on the
 * activity's registry and launches it. In the callback it unregisters the launcher and turns the
 * answer into the 1/2/0 status. openSettings leads to the app's system page, where a permission
 * denied for good can still be granted.
 */
package app.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Shared storage: whether it is mounted, and the write permission that only versions below
 * Android 12 ask for.
 */
public abstract class ExternalStorageHelper {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * permissionStatus: 1 granted, 2 denied, 0 denied for good (only the system settings can
     * grant it now).
     */
    public interface StoragePermissionCallback {
        void onResult(int permissionStatus);
    }

    public static boolean isAvailable(Context context) {
        // Only MEDIA_MOUNTED counts: a read-only mount reports MEDIA_MOUNTED_READ_ONLY and so
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isGranted(Context context) {
        // From API 31 this is true without any check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission and reports the answer to callback on the UI thread.
     */
    public static void request(final ComponentActivity activity, final StoragePermissionCallback callback) {
        // A one-slot array lets the callback reach the launcher, which exists only after register
        // returns.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // Registered on the registry directly rather than through a lifecycle, so it must be
        // unregistered by hand, which the callback does first.
        ActivityResultLauncher<String> permissionLauncher = activity.getActivityResultRegistry().register(
                "ExternalStorageHelper.request",
                new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean granted) {
                        launcher[0].unregister();
                        if (granted) {
                            callback.onResult(1);
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)) {
                            callback.onResult(2);
                        } else {
                            callback.onResult(0);
                        }
                    }
                });
        launcher[0] = permissionLauncher;
        permissionLauncher.launch(PERMISSION);
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
