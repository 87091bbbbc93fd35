/*
 * Checks whether the running app's signing certificate matches one of a fixed set of SHA-1
 * fingerprints and shows a blocking dialog when it does not. readAppSignature fills the static
 * readSha1 cache from the package signatures. isValidSignature triggers that read lazily and
 * compares the cached value with the list. showFailedDialog offers the user only a way out of the
 * activity.
 */
package com.obletix.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.obletix.help.TextHelper;
import com.obletix.memesoundboard.R;

import java.security.MessageDigest;

public class SignatureHelper {
    private static final String TAG = "SignatureHelper";
    /**
     * Fingerprints accepted as valid. Letter case does not matter, because isValidSignature
     * lowercases each entry before comparing it with the lowercased readSha1.
     */
    private static String[] validSignatures = { "b6:a0:6b:39:a7:57:ad:ab:8b:3e:55:0f:29:16:17:74:55:35:9c:dc", "BA:5B:79:9D:E5:DB:05:97:62:FC:D4:0B:37:BF:5D:2E:29:A3:8C:D0",
            "72:D5:86:CB:B6:55:46:5D:64:07:87:68:AF:77:5D:A5:E6:0B:91:C9",
            "73:F2:28:B7:E6:C0:86:F6:45:F4:88:65:A6:B2:96:2A:3C:88:0C:99",
            "18:57:EA:15:4E:61:E9:ED:D1:DF:E9:1B:75:8A:1B:A0:52:01:7B:4B"
    };

    /**
     * Lowercased fingerprint cached for the life of the process. While it is null, each
     * isValidSignature call attempts the read again.
     */
    private static String readSha1 = null;


    public static void readAppSignature(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            String hashes = "";
            // When the package reports several signatures, each pass overwrites readSha1, so the
            // last signature's fingerprint is the one compared.
            for (Signature signature : packageInfo.signatures) {
                String sha1 = TextHelper.doFingerprint(signature.toByteArray(), "SHA-1");
                hashes += "SHA-1:" + sha1 + "\n";

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                //Update the digest's content
                md.update(signature.toByteArray());
                String signatureBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                hashes += "hash:" +signatureBase64 + "\n";
                readSha1 = sha1.toLowerCase();
            }
        } catch (Exception e) {
            // Any failure in the lookup or digest is only printed and leaves readSha1 unchanged,
            // so a failed first read makes isValidSignature return false.
            e.printStackTrace();
        }

    }


    public static boolean isValidSignature(Activity activity) {
        if(readSha1 == null){
            readAppSignature(activity);
        }
        for (int i = 0; i < validSignatures.length; i++) {
            String validHash = validSignatures[i].toLowerCase();
            // The null check covers a read that failed, so the loop ends with false instead of
            // throwing.
            if (readSha1 != null && readSha1.equals(validHash)) {
                return true;
            }
        }
        return false;
    }


    public static void showFailedDialog(final Activity activity)
    {
        final Activity activityCopy = activity;

        final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        AlertDialog soundQuitDialog = adb.create();

        soundQuitDialog.setTitle(activity.getResources().getString(R.string.signatureErrorTitle));
        soundQuitDialog.setIcon(R.mipmap.ic_launcher);

        String message = activity.getResources().getString(R.string.signatureErrorMsgFree);

        soundQuitDialog.setMessage(message);

        soundQuitDialog.setButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activityCopy.finish();
            }
        });



        // Outside touches cannot close the dialog, and a cancel such as the back key finishes the
        // activity just as the exit button does, so every way out of the dialog ends the activity.
        soundQuitDialog.setCanceledOnTouchOutside(false);
        soundQuitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activityCopy.finish();
                }
        });

        soundQuitDialog.show();

    }
}
