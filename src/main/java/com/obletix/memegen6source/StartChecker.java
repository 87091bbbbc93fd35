/*
 * Runs one-off preference migrations that SplashActivity calls in every onCreate; after one run,
 * repeating either call changes nothing.
 */
package com.obletix.memegen6source;

import android.content.Context;

import com.obletix.help.NastavitveHelper;

public class StartChecker {

    /**
     * Turns any positive quick-scroll number into the boolean setting and resets the number to 0,
     * so this runs only once.
     */
    public static void 	checkAndFixQuickScroll( Context context ){

        int quickScrollListValue = NastavitveHelper.getQuickScrollSetting(context);
        if( quickScrollListValue > 0 ){
            NastavitveHelper.setQuickScrollSetting(context,0);
            NastavitveHelper.setQuickScrollBoolean(context,true);
        }
    }

    /**
     * Records the current version marker when it differs; getLastVersion must not return null.
     */
    public static void 	newVersionFix( Context context ){

        String lastVersion = NastavitveHelper.getLastVersion(context);
        String currentVersion = "n4016";

        if( ! lastVersion.equals(currentVersion) ){
            NastavitveHelper.setLastVersion(context, currentVersion);
        }
    }


}
