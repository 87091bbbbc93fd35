/*
 * The Firebase helpers call this gate before they use any Firebase service.
 */
package app.firebase;

import android.content.Context;

import app.ui.DeviceUtils;

// isFeatureEnabled(): device supportedRuleActive && isGplay
public abstract class GateChecks {

    public static boolean isFeatureEnabled(Context context) {

        boolean supportedRuleActive = DeviceUtils.isSupported(context);

        boolean is_GplayOn = DeviceUtils.isGooglePlayAvailable(context);

        return (supportedRuleActive && is_GplayOn);
    }
}
