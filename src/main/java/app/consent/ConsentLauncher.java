/*
 * Static entry points that send the user back through consent. launchConsentIfRequired checks the
 * stored TCF data and, when it falls short, clears the splash-init flag and restarts the app.
 * startConsentActivityForResult opens ConsentOrProActivity and returns its result under the
 * caller's requestCode.
 */
package app.consent;

import android.app.Activity;
import android.content.Intent;

import com.obletix.dataprotection.ConsentOrProActivity;

import app.sound.AppPrefs;
import app.sound.ConsentNotifier;

public abstract class ConsentLauncher {
    public static void launchConsentIfRequired(Activity activity) {
        TcfConsentReader tcfReader = new TcfConsentReader();
        // hasValidConsent is true when no TCF data is stored, so a run with no stored decision
        // never restarts here.
        if (!tcfReader.hasValidConsent(activity)) {
            AppPrefs.setSplashInitComplete(activity, false);

            ConsentNotifier.restartApp(activity);
        }
    }

    public static void startConsentActivityForResult(Activity activity, int requestCode) {
        Intent consentIntent = new Intent(activity, ConsentOrProActivity.class);
        activity.startActivityForResult(consentIntent, requestCode);
    }
}
