/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.obletix.memegen6source;

import android.app.Application;

public class MemeApplication extends Application {

	private static final String LOG_TAG = "MemeApplication";
	
	@Override  
	public void onCreate() {  
	 	super.onCreate();  
    }
	
}
