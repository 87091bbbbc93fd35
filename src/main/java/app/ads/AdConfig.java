/*
 * Returns fixed values whatever the arguments: a constant Appodeal app key string, and 99 for both
 * lookups, which the helpers treat as Appodeal.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

public abstract class AdConfig {
    public static String getAppKey(Context context) {
        return "YOUR_APPODEAL_APP_KEY";
    }

    public static int getRequiredSetting(Activity activity, int screenId) {
        return 99;
    }

    public static int getAdType(Context activity, int index) {
        return 99;
    }
}
