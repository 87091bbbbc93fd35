/*
 * Static device and app helpers: a stable device identifier, a Play services check, the app's
 * version code, a manufacturer check and a cached enabled flag that follows the ad state. The two
 * cached Boolean fields start null, meaning not yet computed. checkEnabled and resetEnabled guard
 * the enabled flag with a shared lock, while the manufacturer result is cached without one.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

import app.billing.AdsState;
import app.sound.AppPrefs;
import app.sound.StringUtils;

public abstract class DeviceUtils {
    private static Boolean cachedEnabled = null;
    private static final Object lock = new Object();
    private static Boolean cachedIsXiaomi = null;

    /**
     * Prefers ANDROID_ID. If it is null or empty, or the lookup throws, it falls back to the
     * instance id in AppPrefs. If none is stored yet, it creates a random UUID and saves it, so
     * later calls return the same value.
     */
    public static String getDeviceId(Context ctx) {
        String androidId = null;
        String deviceId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!StringUtils.isNullOrEmpty(androidId)) {
                deviceId = androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null) {
            deviceId = AppPrefs.getAppInstanceId(ctx);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                AppPrefs.setAppInstanceId(ctx, deviceId);
            }
        }
        Log.i("AppVersion", "getDevideId androidId: " + androidId);
        Log.i("AppVersion", "getDevideId deviceId: " + deviceId);
        return deviceId;
    }

    public static boolean isGooglePlayAvailable(Context ctx) {
        // A status of 0 from Play services means available; any other status code gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == 0;
    }

    public static boolean isSupported(Context ctx) {
        return true;
    }

    public static Boolean checkEnabled(Context ctx) {
        synchronized (lock) {
            if (cachedEnabled == null) {
                cachedEnabled = computeEnabled(ctx);
            }
            // Once the flag is computed, a true value is replaced by the current ads state on
            // every call, while a false value stays until resetEnabled clears it.
            if (cachedEnabled.booleanValue()) {
                Boolean shouldShowAds = AdsState.shouldShowAds(ctx);
                cachedEnabled = shouldShowAds;
            }
            return cachedEnabled;
        }
    }

    public static Boolean computeEnabled(Context ctx) {
        return Boolean.TRUE;
    }

    public static void resetEnabled(Context ctx) {
        synchronized (lock) {
            // Clearing and recomputing under the same lock is the only way a false flag can turn
            // true again.
            cachedEnabled = null;
            checkEnabled(ctx);
        }
    }

    public static long getAppVersionCode(Context ctx) {
        try {
            String packageName = ctx.getPackageName();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            return PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static Boolean isXiaomiDevice() {
        if (cachedIsXiaomi == null) {
            cachedIsXiaomi = false;
            try {
                String deviceMan = Build.MANUFACTURER;
                if (deviceMan != null) {
                    Log.i("AppVersion", "deviceMan: " + deviceMan);
                    if (deviceMan.toLowerCase().contains("xiaomi")) {
                        cachedIsXiaomi = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedIsXiaomi;
    }
}
