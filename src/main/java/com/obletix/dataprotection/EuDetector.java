/*
 * Decides whether the device appears to be in one of the listed EU codes, the US or Brazil, and
 * handles the data-consent screen and the privacy-policy link. Each country check looks at the
 * network country, then the SIM country, then the locale. The first computed answer is cached in a
 * static Boolean, so later calls skip the lookups. The checks are static synchronized, so
 * concurrent first calls cannot fill a cache twice. Setting testCountry to anything but NONE
 * overrides all three checks.
 */
package com.obletix.dataprotection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.obletix.help.SettingsHelper;

public class EuDetector {
    private static final String policyLinkZSM = "https://www.iubenda.com/privacy-policy/00000000";
    private static final String newParagraph = "\n\n";
    private static final String brazilCode = "br";

    /**
     * These values force the result of the country checks. OTHER makes all three checks return
     * false.
     */
    enum TestCountry {
        NONE,
        EU,
        USA,
        BRAZIL,
        OTHER
    }
    /**
     * While this is NONE, the real device lookups run.
     */
    private final static TestCountry testCountry = TestCountry.NONE;

    /**
     * null means the value has not been computed yet. Once set, it is kept for the life of the
     * process, including a false that was cached after every lookup failed.
     */
    private static Boolean isEuCountry = null;
    private static Boolean isUsCountry = null;
    private static Boolean isBrazilCountry = null;

    /**
     * Stored in lower case; checkForEuCode upper-cases both sides before comparing.
     */
    private static final String[] euCodes = new String[]{"at", "be", "bg", "hr", "cy", "cz", "dk",
            "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "gb", brazilCode};

    /**
     * "usa" can only match because isUsCountry accepts codes of two or more letters.
     */
    private static final String[] usCodes = new String[]{"us", "usa"};


    synchronized public static boolean isEuCountry(Context context) {
        if (testCountry != TestCountry.NONE) {
            return testCountry == TestCountry.EU;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The TelephonyManager is fetched on every call, but the lookups run only while the
            // cache is null.
            if (isEuCountry == null) {

                // Set to false before the lookups, so a failure in any step leaves a cached false
                // rather than null.
                isEuCountry = false;

                boolean networkCountryFound = false;
                try {
                    String countryCode = tm.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        networkCountryFound = true;
                        isEuCountry = checkForEuCode(countryCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean simCountryFound = false;
                // The SIM is checked whenever the network gave no EU match, including when the
                // network named another country. For example, network "us" with SIM "de" gives
                // true.
                if (!isEuCountry) {

                    try {
                        String simCountryCode = tm.getSimCountryIso();
                        if (simCountryCode != null && simCountryCode.length() == 2) {
                            simCountryFound = true;
                            isEuCountry = checkForEuCode(simCountryCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // fall back to the locale only when neither network nor SIM gave a country
                if (!isEuCountry && !networkCountryFound && !simCountryFound) {
                    try {
                        // An empty locale country fails the length test and leaves the cached
                        // false.
                        String countryOther = context.getResources().getConfiguration().locale.getCountry();
                        if (countryOther != null && countryOther.length() == 2) {
                            isEuCountry = checkForEuCode(countryOther);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            // This catch is reached only if getSystemService throws before the cache is set. The
            // method returns false and the cache stays null, so the next call tries again.
            e.printStackTrace();
            return false;
        }



        // Never null here: it was set during this call or cached by an earlier one.
        return isEuCountry;
    }

    synchronized public static boolean isUsCountry(Context context) {
        if (testCountry != TestCountry.NONE) {
            return testCountry == TestCountry.USA;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (isUsCountry == null) {

                isUsCountry = false;

                boolean networkCountryFound = false;
                try {
                    String countryCode = tm.getNetworkCountryIso();
                    // The test is "at least two letters", not "exactly two" as in the other
                    // checks, so a three-letter value can reach checkForUsCode.
                    if (countryCode != null && countryCode.length() >= 2) {
                        networkCountryFound = true;
                        isUsCountry = checkForUsCode(countryCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean simCountryFound = false;
                if (!isUsCountry) {

                    try {
                        String simCountryCode = tm.getSimCountryIso();
                        if (simCountryCode != null && simCountryCode.length() >= 2) {
                            simCountryFound = true;
                            isUsCountry = checkForUsCode(simCountryCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!isUsCountry && !networkCountryFound && !simCountryFound) {
                    try {
                        String countryOther = context.getResources().getConfiguration().locale.getCountry();
                        if (countryOther != null && countryOther.length() >= 2) {
                            isUsCountry = checkForUsCode(countryOther);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return isUsCountry;
    }

    synchronized public static boolean isBrazil(Context context) {
        if (testCountry != TestCountry.NONE) {
            return testCountry == TestCountry.BRAZIL;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Follows the same network, then SIM, then locale order and caching as isEuCountry,
            // with exact two-letter codes.
            if (isBrazilCountry == null) {

                isBrazilCountry = false;

                boolean networkCountryFound = false;
                try {
                    String countryCode = tm.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        networkCountryFound = true;
                        isBrazilCountry = checkForBrazilCode(countryCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean simCountryFound = false;
                if (!isBrazilCountry) {

                    try {
                        String simCountryCode = tm.getSimCountryIso();
                        if (simCountryCode != null && simCountryCode.length() == 2) {
                            simCountryFound = true;
                            isBrazilCountry = checkForBrazilCode(simCountryCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!isBrazilCountry && !networkCountryFound && !simCountryFound) {
                    try {
                        String countryOther = context.getResources().getConfiguration().locale.getCountry();
                        if (countryOther != null && countryOther.length() == 2) {
                            isBrazilCountry = checkForBrazilCode(countryOther);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return isBrazilCountry;
    }

    private static boolean checkForBrazilCode(String country2digit) {
        String country2digitUpper = country2digit.toUpperCase();
        // The comparison ignores case, so "BR", "br" and "Br" all match.
        return country2digitUpper.equals(brazilCode.toUpperCase());
    }

    private static boolean checkForEuCode(String country2digit) {
        country2digit = country2digit.toUpperCase();
        for (int i = 0; i < euCodes.length; i++) {
            String code = euCodes[i];
            if (code.toUpperCase().equals(country2digit)) {
                return true;
            }
        }

        return false;
    }

    private static boolean checkForUsCode(String country2digit) {
        country2digit = country2digit.toUpperCase();
        for (int i = 0; i < usCodes.length; i++) {
            String code = usCodes[i];
            if (code.toUpperCase().equals(country2digit)) {
                return true;
            }
        }

        return false;
    }

    public static boolean checkAndOpenConsentActivity(final Activity activity, final boolean doRestartOnConsent) {

        // Returns true only when the consent screen was started.
        return checkAndOpenConsentActivityInner(activity, doRestartOnConsent);


    }

    private static boolean checkAndOpenConsentActivityInner(final Activity activity, final boolean doRestartOnConsent) {


        // Only a stored consent value of 0 starts ConsentDataActivity. EXTRA_RESTART passes the
        // caller's flag through. Any other value returns false without starting anything.
        if (SettingsHelper.getDataConsent(activity) == 0) {
            Intent intent = new Intent(activity, ConsentDataActivity.class);
            intent.putExtra("EXTRA_RESTART", doRestartOnConsent);
            activity.startActivity(intent);
            return true;
        }

        return false;
    }

    public static boolean hasConsent(Context context) {
        // Only a stored value of 1 counts as consent; 0 and every other value return false.
        if (SettingsHelper.getDataConsent(context) == 1) {
            return true;
        } else {
            return false;
        }
    }


    public static void openPrivacyPolicy(Context context) {
        // Opens the fixed policy address with ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(policyLinkZSM));
        context.startActivity(i);
    }

}
