/*
 * Shows a list dialog of share targets and hands the tapped one to the callback as a
 * ShareTargetInfo. show() builds a label and a ShareTargetInfo for each ResolveInfo at the same
 * index, so the position of the tapped row picks the target.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.sounds.ShareTargetInfo;

/**
 * The app's own list of share targets, used instead of the system chooser. A tap reports the
 * chosen target and closes the list.
 */
public class AppChooserDialog {

    public interface ChooserCallback {
        void onTargetChosen(ShareTargetInfo chosenTarget);
    }

    private final Activity activity;
    private final List<ResolveInfo> targets;
    private final String title;
    private final ChooserCallback callback;

    public AppChooserDialog(Activity activity, List<ResolveInfo> targets, String title, ChooserCallback callback) {
        this.activity = activity;
        this.targets = targets;
        this.title = title;
        this.callback = callback;
    }

    public void show() {
        PackageManager packageManager = activity.getPackageManager();
        // infos and labels are parallel arrays; the click's which indexes both.
        final ShareTargetInfo[] infos = new ShareTargetInfo[targets.size()];
        String[] labels = new String[targets.size()];
        for (int i = 0; i < infos.length; i++) {
            ResolveInfo resolveInfo = targets.get(i);
            CharSequence label = resolveInfo.loadLabel(packageManager);
            // A missing label falls back to the package name, which then also becomes the
            // ShareTargetInfo's label.
            labels[i] = label != null ? label.toString() : resolveInfo.activityInfo.packageName;
            infos[i] = new ShareTargetInfo(resolveInfo, labels[i], resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // A tap reports exactly one target; closing the dialog without a tap never calls the
        // callback.
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onTargetChosen(infos[which]);
            }
        });
        builder.show();
    }
}
