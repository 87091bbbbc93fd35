/*
 * Process-wide static fields holding an intent, request and result codes, a camera file with its
 * waiting flag, and two flags for new memes.
 */
package com.obletix.memegen6source;

import android.content.Intent;

import java.io.File;

public class MainActHelper {
    public static Intent intent = null;
    public static int requestCode = 0;
    public static int resultcode = 0;
    public static File cameraFile = null;
    public static boolean cameraFileWaiting = false;
    public static boolean newSavedMemes = false;
    public static boolean newCustomMemes = false;
}
