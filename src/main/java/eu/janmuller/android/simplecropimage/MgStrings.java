/*
 * Holds shared static values: a fixed crop file name, plus label strings and a typeface that any
 * code can reassign.
 */
package eu.janmuller.android.simplecropimage;

import android.graphics.Typeface;

public class MgStrings {

    public final static String internalFilenameCrop = "ZomboImageCrop.jpg";

    public static String string_save = "abc";
    public static String string_cancel = "jhg";
    public static String string_fixedRatio = "ihg";

    /**
     * Starts null until assigned.
     */
    public static Typeface codeFont = null;
}
