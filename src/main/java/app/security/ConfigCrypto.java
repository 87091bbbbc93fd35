package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Locale;

import app.sound.StringUtils;

/**
 * App-signature check. The expected SHA-1 fingerprint of the signing certificate (colon-separated
 * hex pairs, as StringUtils.digest writes it) is kept in parts that the caller joins in its own
 * order. No expected value ships in this tree, so the parts are empty and verify returns false.
 */
public abstract class ConfigCrypto {
    public static final String[] partOne = {};
    public static final String[] partTwo = {};
    public static final String[] partThree = {};
    public static final String[] partFour = {};
    public static final String[] partFive = {};

    /**
     * True only when one of the app's signing certificates has the fingerprint that the parts,
     * joined in the given order, spell. Case is ignored; an empty expected value never matches.
     */
    public static boolean verify(Context context, String[] parts) {
        StringBuilder expected = new StringBuilder();
        for (String part : parts) {
            expected.append(part);
        }
        if (expected.length() == 0) {
            return false;
        }
        String expectedDigest = expected.toString().toLowerCase(Locale.US);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null) {
                for (Signature signature : packageInfo.signatures) {
                    if (expectedDigest.equals(StringUtils.digest(signature.toByteArray(), "SHA-1"))) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
