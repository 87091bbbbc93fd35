// Stand-in for the Messenger platform SDK's helpers (com.facebook.messenger.MessengerUtils).
// A share goes to the Messenger app (package com.facebook.orca) as a plain ACTION_SEND of the
// content Uri when that app is installed; otherwise the user is told it is not installed.
// Finishing a reply hands the Uri back to Messenger as this activity's result.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";

    private static final String TAG = "MessengerUtils";

    private MessengerUtils() {
    }

    private static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        if (!hasMessengerInstalled(activity)) {
            Log.w(TAG, "shareToMessenger: Messenger is not installed");
            Toast.makeText(activity, "Messenger is not installed", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Ends a reply flow that Messenger started: the shared Uri becomes the activity's result, and
     * the activity finishes.
     */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent();
        result.setDataAndType(params.uri, params.mimeType);
        result.putExtra(Intent.EXTRA_STREAM, params.uri);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
