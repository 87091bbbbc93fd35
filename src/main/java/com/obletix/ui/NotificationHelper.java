/*
 * Posts a one-off "update available" notification that opens the rate-app intent.
 * checkUpdateNotification gates it on Firebase being usable, the user's in-app setting and a
 * remote version code. showUpdateNotification builds and posts the notification on a
 * high-importance silent channel.
 */
package com.obletix.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obletix.firebase.FireHelper;
import com.obletix.firebase.FireRemoteConfig;
import com.obletix.help.PromoHelper;
import com.obletix.help.SettingsHelper;
import com.obletix.memesoundboard.R;
import com.obletix.memesoundboard.AppVersion;

public class NotificationHelper {
	private static final String TAG = "NotificationHelper";
    public static final String NOTIFICATION_CHANNEL_ID = "update_channel_001";
    public static final String CHANNEL_NAME = "Update Channel";


    /**
     * Checks in order: Firebase availability, the user setting, then two version comparisons, and
     * it notifies only when all of them pass.
     */
    public static void checkUpdateNotification(Context context) {

        if(FireHelper.canRunFirebase(context)) {
            if(SettingsHelper.getInAppUpdateNotification(context)) {

                long localVersion = AppVersion.getVersionCode(context);
                long latestVersion = FireRemoteConfig.getNotifyUpdateCode(context);

                Log.i(TAG, "latestVersion: " + latestVersion);

                // The remote code must exceed both the installed code and the last code already
                // notified. With local 40, remote 42 and stored 41, a notification is posted and
                // 42 is stored. A later call with remote 42 then fails 42 > 42.
                if (latestVersion > localVersion) {
                    if (latestVersion > SettingsHelper.getUpdateNotificationShownVersion(context)) {
                        // The version is stored before posting, so a failure while showing still
                        // counts that version as handled.
                        SettingsHelper.setUpdateNotificationShownVersion(context, latestVersion);

                        showUpdateNotification(context);
                    }
                }
            }
        }
    }

	public static void showUpdateNotification(Context context) {

        Log.i(TAG, "showUpdateNotification()");
		
		Intent intent = PromoHelper.getRateAppIntent(context);
		// Request code 0 and flags 0 are used, so the pending intent simply launches the rate-app
		// intent when the notification is tapped.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from Android O onward. Re-creating the same channel ID on later
		// calls keeps the existing channel instead of making a new one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
            // Sound is cleared on the channel here and on the builder below, so the notification
            // is silent on both old and new Android versions, while vibration stays on through
            // DEFAULT_VIBRATE.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		builder.setAutoCancel(true)
            .setSmallIcon(R.drawable.icon_notif_128)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
		    .setContentIntent(pendingIntent)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
			.setContentTitle(context.getString(R.string.newSoundsAdded))
			.setSound(null)
			.setContentText(context.getString(R.string.updateMgNow));

		// Both branches set high priority. This priority matters only below Android O, where no
		// channel importance exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        else {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

		Notification notification = builder.build();
		
		int nextNotificationId = SettingsHelper.getNextNotificationId(context);
		// A notification posted with an ID that is already showing replaces it. The ID comes from
		// SettingsHelper.
		notificationManager.notify(nextNotificationId, notification);
	}

}
