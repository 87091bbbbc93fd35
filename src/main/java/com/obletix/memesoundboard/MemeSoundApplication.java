/*
 * Application subclass that adds nothing to the platform Application.
 */
package com.obletix.memesoundboard;

import android.app.Application;

public class MemeSoundApplication extends Application {}
