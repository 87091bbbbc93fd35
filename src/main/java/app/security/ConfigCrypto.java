package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Locale;

import app.sound.StringUtils;

/**
 * App-signature check, the same list as com.obletix.security.SignatureHelper: the SHA-1
 * fingerprints (colon-separated hex pairs) of the accepted signing certificates, one a part, which
 * the caller joins in its own order.
 */
public abstract class ConfigCrypto {
    public static final String[] partOne = {"b6:a0:6b:39:a7:57:ad:ab:8b:3e:55:0f:29:16:17:74:55:35:9c:dc"};
    public static final String[] partTwo = {"BA:5B:79:9D:E5:DB:05:97:62:FC:D4:0B:37:BF:5D:2E:29:A3:8C:D0"};
    public static final String[] partThree = {"72:D5:86:CB:B6:55:46:5D:64:07:87:68:AF:77:5D:A5:E6:0B:91:C9"};
    public static final String[] partFour = {"73:F2:28:B7:E6:C0:86:F6:45:F4:88:65:A6:B2:96:2A:3C:88:0C:99"};
    public static final String[] partFive = {"18:57:EA:15:4E:61:E9:ED:D1:DF:E9:1B:75:8A:1B:A0:52:01:7B:4B"};

    /** True only when one of the app's signing certificates has one of the given fingerprints. */
    public static boolean verify(Context context, String[] fingerprints) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null) {
                for (Signature signature : packageInfo.signatures) {
                    String digest = StringUtils.digest(signature.toByteArray(), "SHA-1");
                    for (String fingerprint : fingerprints) {
                        if (fingerprint.toLowerCase(Locale.US).equals(digest)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
