/*
 * Announces a newer app version from remote config, either as a system notification or, when
 * notifications are blocked, as an in-app banner. checkForUpdate needs canShowNotification to be
 * true and checkForUpdateInApp needs it false; both then apply the feature switch and the in-app
 * update preference. Each compares the remote notify code with the installed version code and the
 * last announced code. It stores the remote code before showing, so each code is announced at most
 * once.
 */
package app.update.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obletix.memesoundboard.R;

import app.firebase.GateChecks;
import app.firebase.RemoteConfigHelper;
import app.sound.AppPrefs;
import app.sound.SocialLinks;
import app.ui.DeviceUtils;

public abstract class UpdateNotifier {

    /**
     * Returns true only when the banner was scheduled. When system notifications are usable it
     * returns false at once and leaves the announcement to checkForUpdate.
     */
    public static boolean checkForUpdateInApp(Activity activity) {

        //first, check if it is off for PUSH NOTIFICATION mode
        if (!UpdateNotifier.canShowNotification(activity)) {
            //second, check if the update check is enabled
            if (!GateChecks.isFeatureEnabled(activity)) {
                return false;
            }
            //third, check if we show in app update notifications
            if (!AppPrefs.isInAppUpdNotif(activity)) {
                return false;
            }

            long appVersionCode = DeviceUtils.getAppVersionCode(activity);

            long notifyUpdateCode = RemoteConfigHelper.getNotifyUpdateCode(activity);
            Log.i("NotificationHelper", "latestVersion: " + notifyUpdateCode);
            // Example: installed 40, remote 42, stored 41. 42 exceeds both, so 42 is stored, the
            // banner is scheduled and true is returned. A repeat call sees 42 not above 42 and
            // returns false.
            if (notifyUpdateCode > appVersionCode && notifyUpdateCode > AppPrefs.getUpdNotifVersion(activity)) {
                AppPrefs.setUpdNotifVersion(activity, notifyUpdateCode);
                showUpdateBanner(activity);
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the app's notifications are enabled and the update channel is not blocked.
     */
    public static boolean canShowNotification(Context context) {
        if (!notificationsEnabled(context)) {
            return false;
        }

        if (!UpdateNotifier.isUpdateChannelEnabled(context)) {
            return false;
        }
        return true;
    }

    public static boolean notificationsEnabled(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return notificationManager.areNotificationsEnabled();
    }

    public static void checkForUpdate(Context context) {

        if (!canShowNotification(context)) {
            return;
        }

        //second, check if the update check is enabled
        if (!GateChecks.isFeatureEnabled(context)) {
            return;
        }

        //third, check if we show in app update notifications
        if (!AppPrefs.isInAppUpdNotif(context)) {
            return;
        }

        long appVersionCode = DeviceUtils.getAppVersionCode(context);

        long notifyUpdateCode = RemoteConfigHelper.getNotifyUpdateCode(context);

        Log.i("NotificationHelper", "latestVersion: " + notifyUpdateCode);

        // The stored code is updated before posting, so repeated calls with the same remote code
        // post one notification.
        if (notifyUpdateCode > appVersionCode && notifyUpdateCode > AppPrefs.getUpdNotifVersion(context)) {
            AppPrefs.setUpdNotifVersion(context, notifyUpdateCode);
            showUpdateNotification2(context);
        }
    }

    /**
     * The channel id here must match the one created in showUpdateNotification2.
     */
    public static boolean isUpdateChannelEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //no notification channels before android O
            return true;
        } else {
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            NotificationChannel notificationChannel = managerCompat.getNotificationChannel("update_channel_001");

            if (notificationChannel == null) {
                //channel not created yet
                return true;
            } else {
                // Only IMPORTANCE_NONE, the level a channel has when the user blocks it, counts as
                // disabled; any other importance passes.
                if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    //update channel is disabled
                    return false;
                } else {
                    //update channel is enabled
                    return true;
                }
            }
        }
    }

    /**
     * The activity's layout must contain R.id.banner_update, because the view found there is used
     * without a null check. Null button texts keep the layout labels, and the remote title fills
     * the title view. The later action is empty because UpdateBanner already hides itself.
     */
    public static void showUpdateBanner(final Activity activity) {
        String title = RemoteConfigHelper.getNotifyTitle(activity);
        View rootView = activity.findViewById(R.id.banner_update);
        UpdateBanner banner = new UpdateBanner(activity, rootView, null, null, title);
        banner.setPositiveAction(new UpdateBanner.UpdateBannerCallback() {
            @Override
            public void onAction() {
                activity.startActivity(SocialLinks.marketIntent(activity));
            }
        });
        banner.setNegativeAction(new UpdateBanner.UpdateBannerCallback() {
            @Override
            public void onAction() {

            }
        });
        banner.showWithDelay();
    }

    public static void showUpdateNotification2(Context context) {
        Log.i("NotificationHelper", "showUpdateNotification()");

        // Request code 0 with the same market intent means repeated calls reuse one PendingIntent.
        // FLAG_IMMUTABLE is used from API 23, where it first exists.
        Intent notificationIntent = SocialLinks.marketIntent(context);

        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(
                    context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(
                    context, 0, notificationIntent, 0);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel with an existing id is allowed on every call and keeps settings the
        // user changed. The channel has no sound, so the default vibration set below is the only
        // alert cue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("update_channel_001", "Update Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "update_channel_001");

        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        String title = RemoteConfigHelper.getNotifyTitle(context);
        String text = RemoteConfigHelper.getNotifyText(context);

        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_notif_128)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setSound(null)
                .setContentText(text);

        // Both branches ask for high priority, which devices before O use in place of channel
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        // Posting with an id already shown replaces that notification, so the id from AppPrefs
        // decides whether alerts stack.
        mNotificationManager.notify(AppPrefs.nextNotificationId(context), notificationBuilder.build());
    }
}
