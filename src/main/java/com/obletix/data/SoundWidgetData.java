/*
 * Holds one sound widget's settings as a value object. The sound name and file path are final, and
 * the widget id and custom flag are only set in the constructor. The widget label and color index
 * can be changed later through setters. @Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.obletix.data;

import androidx.annotation.Keep;

@Keep
public class SoundWidgetData {
    private final String name;
    private String widgetName;

    private final String filePath;
    private int colorIndex;
    /**
     * Not final, but no setter in this class assigns it, so the constructor value stays.
     */
    private int widgetId;
    private boolean isCustom;

    public SoundWidgetData(String name, String widgetName, String filePath, int colorIndex, int widgetId, boolean isCustom) {
        this.name = name;
        this.widgetName = widgetName;
        this.filePath = filePath;
        this.colorIndex = colorIndex;
        this.widgetId = widgetId;
        this.isCustom = isCustom;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }
}
