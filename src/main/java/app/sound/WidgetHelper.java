/*
 * Keeps home-screen play-sound widgets current. A lock flag in AppPrefs is set once ads should
 * show and the time since markWidgetAdded exceeds a remote-config interval of days, and cleared
 * when ads should not show. Update broadcasts go to PlaySoundWidget, either for all its widget ids
 * or only those whose custom sound file was deleted. updateWidgetView renders one widget from its
 * SoundWidgetData and wires taps to a per-widget broadcast.
 */
package app.sound;

import com.obletix.memesoundboard.R;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.billing.AdsState;
import app.firebase.RemoteConfigHelper;
import u7.SoundWidgetStorage;
import com.obletix.data.SoundWidgetData;
import com.obletix.ui.widget.PlaySoundWidget;

import java.io.File;
import java.util.ArrayList;

public abstract class WidgetHelper {

	public static boolean widgetRefreshed = false;
	
	/**
	 * Indexed by SoundWidgetData.getColorIndex, valid indices 0 to 11; index 10 is also used for
	 * the deleted-sound state, and an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] colorIconIds = {
			R.drawable.appwidget_play_black,
			R.drawable.appwidget_play_blue,
			R.drawable.appwidget_play_gray,
			R.drawable.appwidget_play_green,	
			R.drawable.appwidget_play_orange,
			R.drawable.appwidget_play_pink,
			R.drawable.appwidget_play_purple,
			R.drawable.appwidget_play_red,
			R.drawable.appwidget_play_violet,
			R.drawable.appwidget_play_white,
			R.drawable.appwidget_play_warning,
            R.drawable.appwidget_play_dark_blue
	};
	
	/**
	 * Returns true whenever it sets the lock in this call, even if it was already set; clearing
	 * the lock when ads are off returns false. It never unlocks just because the interval has not
	 * passed. Example: with a 3-day interval (259,200,000 ms) and a widget added 4 days ago, the
	 * lock is set.
	 */
	public static boolean refreshWidgetLock(Context context) {
        boolean lockChanged = false;
		if (AdsState.shouldShowAds(context)) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - AppPrefs.getWidgetAddedTime(context)) > WidgetHelper.getWidgetCheckIntervalMillis(context)) {
                AppPrefs.setWidgetLocked(context, true);
                lockChanged = true;
            }
        } else {
            AppPrefs.setWidgetLocked(context, false);
        }
        return lockChanged;
    }
	
	public static long getWidgetCheckIntervalMillis(Context context) {
		// 86,400,000 ms per day; the long suffix keeps the product with intervalDays in long
		// range. An interval of 0 days makes any elapsed time lock the widget.
		long dayMillis = 24*60*60*1000l;
		long intervalDays = RemoteConfigHelper.getWidgetLockInterval(context);
        return intervalDays * dayMillis;
    }

	public static void invalidateWidgetsWithDeletedCustomSound(Context context, String deletedFilepath) {
		Log.i("WidgetHelper", "invalidateWidgetsWithDeletedCustomSound");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		// Only widgets of this provider are looked at; widgets with no stored data or a built-in
		// sound are skipped.
		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), PlaySoundWidget.class));
		if (widgetIds != null) {
			ArrayList<Integer> widgetsToRefresh = new ArrayList<>();
			for (int i=0; i<widgetIds.length; i++) {
				int widgetId = widgetIds[i];
				Log.i("WidgetHelper", "widgetId: "+widgetId);
				SoundWidgetData widget = SoundWidgetStorage.loadSoundWidget(context, widgetId);
				// A null deletedFilepath throws here once a stored custom widget is reached.
				if (widget != null && widget.isCustom() && deletedFilepath.equals(widget.getFilePath())) {
					widgetsToRefresh.add(widgetId);
					Log.i("WidgetHelper", "widgetsToRefresh.add: "+widgetId);
				}
			}
			if (widgetsToRefresh.size() > 0) {
				// The update extra needs an int array, so the boxed list is copied into one.
				int[] idsToUpdate = new int[widgetsToRefresh.size()];
				for (int i=0; i<widgetsToRefresh.size(); i++) {
					idsToUpdate[i] = widgetsToRefresh.get(i);
					Log.i("WidgetHelper", "idsToUpdate added: "+idsToUpdate[i]);
				}
				// Sends an update only for the affected widgets, so their next render can show the
				// deleted state.
				Intent intent = new Intent(context, PlaySoundWidget.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsToUpdate);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Built-in sounds are always valid; a custom sound is valid only while its file exists, and
	 * null data is invalid.
	 */
	public static boolean isWidgetDataValid(SoundWidgetData widgetData) {
		if (widgetData == null) {
			return false;
		}
		if (!widgetData.isCustom()) {
			return true;
		}
		File widFile = new File(widgetData.getFilePath());
		if (widFile.exists()) {
			return true;
		}
		return false;
	}

	public static void updateAllWidgets(Activity a) {
		Application app = a.getApplication();
		broadcastWidgetUpdate(app, a);
	}

	private static void broadcastWidgetUpdate(Application app, Context broadcastContext) {
		// Explicit intent to the widget provider with every current widget id, so all widgets
		// redraw; the Application is used for the manager lookup and the caller's context sends
		// the broadcast.
		Intent intent = new Intent( broadcastContext, PlaySoundWidget.class );
		intent.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
		AppWidgetManager widgetMgr = AppWidgetManager.getInstance(app);
		ComponentName cName = new ComponentName(app, PlaySoundWidget.class );
		int[] ids = widgetMgr.getAppWidgetIds( cName );
		intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );
		broadcastContext.sendBroadcast(intent );
	}

	public static void updateAllWidgets(Service s) {
		Application app = s.getApplication();
		broadcastWidgetUpdate(app, s);
	}

    /**
     * Restarts the lock clock that refreshWidgetLock measures against and clears the lock at the
     * same time.
     */
    public static void markWidgetAdded(Context context) {
        long currentTime = System.currentTimeMillis();
        AppPrefs.setWidgetAddedTime(context, currentTime);
        AppPrefs.setWidgetLocked(context, false);
    }

	/**
	 * Builds the widget layout from scratch each time: name, colour icon and progress bar state,
	 * plus the tap action, then pushes it to the host.
	 */
	public static void updateWidgetView(Context context, int widgetId, SoundWidgetData widgetData, AppWidgetManager manager, boolean showProgress) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_player);

		boolean isWdgDataValid = WidgetHelper.isWidgetDataValid(widgetData);

		int namePartColor = context.getResources().getColor(R.color.appwidgetPartBlack);
		int namePartColorIfDeleted = context.getResources().getColor(R.color.appwidgetPartRed);

		if (isWdgDataValid) {
			int selectedColorInd = widgetData.getColorIndex();
			remoteViews.setTextViewText(R.id.appSoundTextName, widgetData.getWidgetName());
			remoteViews.setTextColor(R.id.appSoundTextName, namePartColor);
			remoteViews.setImageViewResource(R.id.appPlayImage, colorIconIds[selectedColorInd]);
		} else {
			remoteViews.setTextViewText(R.id.appSoundTextName, context.getString(R.string.playSoundFileDeleted));
			remoteViews.setTextColor(R.id.appSoundTextName, namePartColorIfDeleted);
			remoteViews.setImageViewResource(R.id.appPlayImage, colorIconIds[10]);
		}

		if (showProgress) {
			remoteViews.setViewVisibility(R.id.appicon_progressBar, View.VISIBLE);
		} else {
			// INVISIBLE keeps the progress bar's space so the layout does not shift when it
			// toggles.
			remoteViews.setViewVisibility(R.id.appicon_progressBar, View.INVISIBLE);
		}

		Intent powerButtonWidgetIntent = new Intent(context, PlaySoundWidget.class);
		// The tap broadcast carries this action and the widget id, so the receiver can tell which
		// widget was tapped.
		powerButtonWidgetIntent.setAction("ACTION_PlAY_SOUND_WIDGET");
		powerButtonWidgetIntent.putExtra("WIDGET_ID", widgetId);

		PendingIntent pendingIntent = null;
		// Using widgetId as request code keeps one PendingIntent per widget; with a shared code
		// FLAG_UPDATE_CURRENT would overwrite the extra and every widget would report the last id.
		// FLAG_IMMUTABLE exists from API 23 and is set there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getBroadcast(context, widgetId, powerButtonWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, widgetId, powerButtonWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Attach an on-click listener to the sound name
		remoteViews.setOnClickPendingIntent(R.id.appSoundTextName, pendingIntent);
		// Replaces the widget's whole view state with the views built above.
		manager.updateAppWidget(widgetId, remoteViews);
	}
	
}
