/*
 * Holds the billing callback interfaces and a cached availability flag. isPlayAvailable is
 * computed once per process and is true only when the remote-config flag is on and ConfigCrypto
 * verifies the joined parts.
 */
package app.billing;

import android.content.Context;

import java.util.HashMap;

import app.firebase.RemoteConfigHelper;
import app.security.ConfigCrypto;
import app.sound.StringUtils;

public abstract class BillingHelper {
    private static Boolean cachedResult;

    public static synchronized boolean isPlayAvailable(Context context) {
        if (cachedResult == null) {
            boolean result = false;
            try {
                // The parts are joined in the order four, three, one, two, five before
                // verification.
                boolean verified = ConfigCrypto.verify(context, StringUtils.concatArrays(
                        ConfigCrypto.partFour, ConfigCrypto.partThree,
                        ConfigCrypto.partOne, ConfigCrypto.partTwo,
                        ConfigCrypto.partFive));
                if (RemoteConfigHelper.isShowYearlySavingsSubs(context) && verified) {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The result is cached even when false or when an exception occurred, so later calls
            // never retry while the process lives.
            cachedResult = result;
        }
        return cachedResult;
    }

    public interface ErrorCallback {
        void onError(int status, String error);
    }

    public interface StatusCallback {
        void onStatus(int status);
    }

    public interface BooleanCallback {
        void onResult(boolean f);
    }

    public interface MapCallback {
        void onResult(HashMap map);
    }
}
