/*
 * Home-screen widget provider that plays a widget's stored sound or sends the user to set it up.
 * Widget data lives in SoundWidgetStorage, keyed by widget id. onUpdate redraws each widget with
 * one shared lock state, and onDeleted removes the stored data. onReceive handles taps: it opens
 * EditWidgetActivity when the lock pref is set, starts PlaySoundService when it is not, and opens
 * SoundSelectActivity when the stored data is invalid.
 */
package com.obletix.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import app.sound.AppPrefs;
import app.sound.WidgetHelper;

import com.obletix.data.SoundWidgetData;
import com.obletix.service.PlaySoundService;
import com.obletix.ui.soundselect.SoundSelectActivity;

import u7.SoundWidgetStorage;

public class PlaySoundWidget extends AppWidgetProvider {

    /**
     * Loads this widget's stored data and redraws the widget with the given lock state.
     */
    void updateWidget(Context context, AppWidgetManager appWidgetManager,
                      int appWidgetId, boolean locked) {

        Log.i("PlaySoundWidget", "updateAppWidget");
        SoundWidgetData soundWidgetData = SoundWidgetStorage.loadSoundWidget(context, appWidgetId);
        WidgetHelper.updateWidgetView(context, appWidgetId, soundWidgetData, appWidgetManager, locked);
    }

    /**
     * Deletes the stored data of every removed widget, so no data outlives its widget.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            SoundWidgetStorage.deleteSoundWidget(context, appWidgetId);
        }
    }


    /**
     * Only this exact action string is handled, casing included; if the extra is missing, getInt
     * returns 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.i("PlaySoundWidget", "onReceive");

        String action = intent.getAction();
        if ("ACTION_PlAY_SOUND_WIDGET".equals(action)) {
            BaseBundle extras = intent.getExtras();
            if (extras!=null) {

                int widgetId = extras.getInt("WIDGET_ID");
                Log.i("PlaySoundWidget", "appWidgetId: " + widgetId);
                SoundWidgetData soundWidgetData = SoundWidgetStorage.loadSoundWidget(context, widgetId);
                if (WidgetHelper.isWidgetDataValid(soundWidgetData)) {
                    if (AppPrefs.isWidgetLocked(context)) {
                        // Continue to unlock the widget
                        Intent intentSoundSelect = new Intent(context, EditWidgetActivity.class);
                        // Starting an activity from a receiver's context requires a new task.
                        intentSoundSelect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Only the widget id is passed, so EditWidgetActivity takes its
                        // stored-widget path.
                        intentSoundSelect.putExtra("EXTRA_WIDGET_ID", widgetId);
                        context.startActivity(intentSoundSelect);

                    } else {
                        // Play the sound
                        Intent intentPlaySound = new Intent(context, PlaySoundService.class);
                        intentPlaySound.putExtra("EXTRA_WIDGET_ID", widgetId);
                       
                        // From Android 8.0, a service started in the background must be started as
                        // a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        	context.startForegroundService(intentPlaySound);						
						} else {
							context.startService(intentPlaySound);						
						}
                    }
                } else {
                    // Lost widget info, reconfigure widget
                    Intent intentSoundSelect = new Intent(context, SoundSelectActivity.class);
                    intentSoundSelect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentSoundSelect.putExtra("EXTRA_WIDGET_ID", widgetId);
                    // The reconfigure flag tells SoundSelectActivity that this widget id already
                    // exists.
                    intentSoundSelect.putExtra("EXTRA_RECONFIG_WIDGET", true);
                    context.startActivity(intentSoundSelect);
                }

            }
        }

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        Log.i("PlaySoundWidget", "onUpdate");

        // The lock state is computed once and applied to every widget in this update.
        boolean locked = WidgetHelper.refreshWidgetLock(context);

       for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, locked);
       }
    }
 

}
