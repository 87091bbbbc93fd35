/*
 * Saves, loads and deletes per-widget settings as Gson JSON files named SoundWidget<id>.data in
 * the widget data directory. A widget id of -1 yields no file name. With that id, delete returns
 * false, load returns null and store writes nothing.
 */
package u7;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obletix.data.SoundWidgetData;

import java.io.File;

import app.sound.FileCopier;

public abstract class SoundWidgetStorage {

    public static boolean deleteSoundWidget(Context context, int widgetId){
        Log.i("SoundWidgetStorage", "deleteSoundWidget: " + widgetId);
        String fileName = widgetFileName(widgetId);
        if (fileName != null) {
            File widgetDataDir = AppDirectories.getWidgetDataDir(context);
            File file = new File(widgetDataDir, fileName);

            if (file.exists()) {
                // Returns the result of File.delete; a missing file also gives false.
                return file.delete();
            }
        }
        return false;
    }

    public static SoundWidgetData loadSoundWidget(Context context, int widgetId){
        SoundWidgetData widget = null;
        Log.i("SoundWidgetStorage", "loadSoundWidget: " + widgetId);

        String fileName = widgetFileName(widgetId);
        if (fileName != null) {
            File widgetDataDir = AppDirectories.getWidgetDataDir(context);
            File file = new File(widgetDataDir, fileName);

            if (file.exists()) {
                // widget stays null when the file is missing or the JSON is malformed, since
                // JsonSyntaxException is caught and printed.
                final String fileJson = FileCopier.readText(file);
                try {
                    final Gson gson = new Gson();
                    widget = gson.fromJson(fileJson, SoundWidgetData.class);
                } catch (JsonSyntaxException ex){
                    ex.printStackTrace();
                }
            }
        }

        return widget;
    }

    public static void storeSoundWidget(Context context, SoundWidgetData widget){
        Log.i("SoundWidgetStorage", "storeSoundWidget: " + widget.getWidgetId());
        String fileName = widgetFileName(widget.getWidgetId());
        if (fileName != null) {
            File widgetDataDir = AppDirectories.getWidgetDataDir(context);
            File file = new File(widgetDataDir, fileName);

            // Any existing file is removed before the new JSON is written to the same name.
            if (file.exists()) {
                file.delete();
            }

            String json = new Gson().toJson(widget);
            FileCopier.writeText(json, file);
        }
    }

    /**
     * Widget id 42 gives "SoundWidget42.data"; -1 gives null.
     */
    private static String widgetFileName(int widgetId) {
        String fileName = null;
        if (widgetId != -1) {
            fileName = "SoundWidget" + Integer.toString(widgetId) + ".data";
        }
        return fileName;
    }
}
