/*
 * Launches file pickers and share targets for an activity, choosing between the system chooser and
 * an in-app AppChooserDialog depending on AppPrefs.isXiaomiIntegration. pickAudioFile starts a
 * picker whose result returns to the activity under the caller's request code; shareFile and
 * showChooser route a share intent, and the dialog's callback hands the picked target to
 * startChosenActivity.
 */
package app.sound;

import com.obletix.memesoundboard.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import app.dialog.AppChooserDialog;
import app.sounds.FileIntents;
import app.sounds.ShareTargetInfo;

import java.io.File;
import java.util.List;

public abstract class IntentHelper {

    /**
     * Setting an explicit component makes the intent go straight to the chosen app instead of
     * being resolved again; the caller's intent object itself is modified.
     */
    public static void startChosenActivity(Activity activity, Intent chooserIntent, ShareTargetInfo chosenTarget) {
        String packageName = chosenTarget.getPackageName();
        chooserIntent.setComponent(new ComponentName(packageName, chosenTarget.getClassName()));
        activity.startActivity(chooserIntent);
    }

    public static void pickAudioFile(Activity activity, int requestType, boolean multipleChoice) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        String[] mimetypes = {
                "audio/*",
                "application/ogg"
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        if (multipleChoice) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // With the integration flag on, the picker intent is started directly; otherwise it is
        // wrapped in a system chooser with no title. Either way the result comes back to the
        // activity with requestType.
        if (AppPrefs.isXiaomiIntegration(activity)) {
            activity.startActivityForResult(intent, requestType);
        } else {
            Intent chooserIntent =  Intent.createChooser(intent, null);
            activity.startActivityForResult(chooserIntent, requestType);
        }
    }

    public static void showChooser(String title, Activity activity, Intent intent) {
        // Lists the apps that can handle the intent; an empty list means no target, which shows
        // the failure toast instead of an empty dialog.
        final List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (resInfoList.size() > 0) {
            AppChooserDialog chooserDialog = new AppChooserDialog(activity, resInfoList, title, new AppChooserDialog.ChooserCallback() {
                @Override
                public void onTargetChosen(ShareTargetInfo chosenTarget) {
                    IntentHelper.startChosenActivity(activity, intent, chosenTarget);

                }
            });
            chooserDialog.show();
        } else {
            Toast t = Toast.makeText(activity, activity.getString(R.string.failedApp), Toast.LENGTH_SHORT);
            t.show();
        }
    }

    public static void shareFile(Activity activity, File file) {
        // The integration path builds its own share intent and shows it in the in-app chooser; the
        // other path starts the system share intent as is.
        if (AppPrefs.isXiaomiIntegration(activity)) {
            Intent intent = FileIntents.createShareIntent(activity, file);
            showChooser(activity.getString(R.string.shareSongTitle), activity, intent);
        } else {
            activity.startActivity(FileIntents.createSystemShareIntent(activity, file));
        }
    }
}
