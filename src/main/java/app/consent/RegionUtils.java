/*
 * Works out whether the device counts as EU, USA or Brazil, and decides when to show the in-app
 * consent screen. Each region check tries the network country, then the SIM country, then the
 * locale country, and caches its answer in a static Boolean for the life of the process. The
 * checks are synchronized on the class, so each cache is filled at most once.
 * showConsentIfEligible starts ConsentDataActivity only when the Appodeal form has not been marked
 * shown and the stored data consent is 0. saveConsentStatus turns TCF publisher consent into the
 * analytics flag that isConsentSupported returns.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.obletix.dataprotection.ConsentDataActivity;

import app.sound.AppPrefs;

public abstract class RegionUtils {
    /**
     * A value other than NONE makes isEu, isUsa and isBrazil answer from it alone; with NONE they
     * read device data.
     */
    private static final Region region = Region.NONE;
    /**
     * Null means not yet computed. Each cache is set to false before the lookup, so a step that
     * throws leaves false cached, and that result is not retried later.
     */
    private static Boolean euCache = null;
    private static Boolean usaCache = null;
    private static Boolean brazilCache = null;

    /**
     * Matched without regard to case. The list includes "br", so a Brazilian code also makes isEu
     * true.
     */
    private static final String[] euCountryCodes = {
            "at", //Austria
            "be", //Belgium
            "bg", //Bulgaria
            "hr", //Croatia
            "cy", //Cyprus
            "cz", //Czech Republic
            "dk", //Denmark
            "ee", //Estonia
            "fi", //Finland
            "fr", //France
            "de", //Germany
            "gr", //Greece
            "hu", //Hungary
            "ie", //Ireland
            "it", //Italy
            "lv", //Latvia
            "lt", //Lithuania
            "lu", //Luxembourg
            "mt", //Malta
            "nl", //Netherlands
            "pl",  //Poland
            "pt", //Portugal
            "ro", //Romania
            "sk", //Slovakia
            "si", //Slovenia
            "es", //Spain
            "se", //Sweden
            "gb", //United Kingdom
            "br"  //Brazil
    };

    /**
     * isUsa accepts codes of two or more characters, so the three-letter "usa" entry can match.
     * The EU and Brazil checks accept only two-letter codes.
     */
    private static final String[] usaCountryCodes= {
            "us",
            "usa"
    };

    enum Region {
        NONE, EU, USA, BRAZIL, OTHER
    }

    public static boolean showConsentIfEligible(Activity activity, boolean alwaysShow) {
        // Once the Appodeal form path has set the shown flag, this screen is not offered again.
        // The return value tells whether an activity was started.
        if (!AppPrefs.getAppodealCMngShown(activity)) {
            return startConsentActivity(activity, alwaysShow);
        }

        return false;
    }

    private static boolean startConsentActivity(final Activity activity, boolean restart) {
        // Only a stored data-consent value of 0 launches the screen, and alwaysShow reaches
        // ConsentDataActivity as EXTRA_RESTART.
        if (AppPrefs.getDataConsent(activity) == 0) {
            Intent intent = new Intent(activity, ConsentDataActivity.class);
            intent.putExtra("EXTRA_RESTART", restart);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    private static boolean isBrazilCountry(String countryCode) {
        // Both sides are upper-cased, so "br", "BR" and "Br" all match.
        return countryCode.toUpperCase().equals("br".toUpperCase());
    }

    private static boolean isEuCountry(String countryCode) {
        countryCode = countryCode.toUpperCase();
        for(int i=0; i<euCountryCodes.length; ++i) {
            if (euCountryCodes[i].toUpperCase().equals(countryCode)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isUsaCountry(String countryCode) {
        countryCode = countryCode.toUpperCase();
        for(int i=0; i< usaCountryCodes.length; ++i) {
            if (usaCountryCodes[i].toUpperCase().equals(countryCode)) {
                return true;
            }
        }

        return false;
    }

    public static void saveConsentStatus(Context context) {
        TcfConsentReader tcfConsentReader = new TcfConsentReader();
        // With no TCF purpose string stored, analytics consent defaults to true; otherwise it
        // follows hasPublisherConsent.
        if (tcfConsentReader.hasStoredConsent(context)) {
            boolean hasPublisherConsent = tcfConsentReader.hasPublisherConsent(context);
            AppPrefs.setAnalyticsConsent(context, hasPublisherConsent);
        } else {
            AppPrefs.setAnalyticsConsent(context, true);
        }
    }

    public static synchronized boolean isBrazil(Context context) {
        if (region != Region.NONE) {
            return region == Region.BRAZIL;
        }

        boolean isBrazil = false;

        try {
            boolean hasData = false;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On a cache miss each later source is consulted only while no match has been found.
            // Example: network "us" and SIM "br" give true, because the SIM check runs after the
            // network code fails to match.
            if (brazilCache == null) {
                brazilCache = false;
                try {
                    String ccode = tm.getNetworkCountryIso();
                    // A null code, or one that is not exactly two characters such as an empty
                    // string, counts as no data and leaves hasData false.
                    if (ccode != null && ccode.length() == 2) {
                        hasData = true;
                        brazilCache = isBrazilCountry(ccode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!brazilCache) {
                    try {
                        String ccode = tm.getSimCountryIso();
                        if (ccode != null && ccode.length() == 2) {
                            hasData = true;
                            brazilCache = isBrazilCountry(ccode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The locale is used only when neither telephony source gave a usable code. A
                // device on network "de" never falls back to its locale, even though "de" did not
                // match.
                if (!brazilCache && !hasData) {
                    try {
                        String ccode = context.getResources().getConfiguration().locale.getCountry();
                        if (ccode != null && ccode.length() == 2) {
                            brazilCache = isBrazilCountry(ccode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Unboxes the cached value. Later calls return it without querying TelephonyManager
            // again.
            isBrazil = brazilCache;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBrazil;
    }

    public static synchronized boolean isEu(Context context) {
        if (region != Region.NONE) {
            return region == Region.EU;
        }

        boolean isEu = false;

        try {
            boolean hasData = false;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (euCache == null) {
                euCache = false;
                try {
                    String ccode = tm.getNetworkCountryIso();
                    if (ccode != null && ccode.length() == 2) {
                        hasData = true;
                        euCache = isEuCountry(ccode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!euCache) {
                    try {
                        String ccode = tm.getSimCountryIso();
                        if (ccode != null && ccode.length() == 2) {
                            hasData = true;
                            euCache = isEuCountry(ccode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!euCache && !hasData) {
                    try {
                        String ccode = context.getResources().getConfiguration().locale.getCountry();
                        if (ccode != null && ccode.length() == 2) {
                            euCache = isEuCountry(ccode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            isEu = euCache;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEu;
    }

    public static synchronized boolean isUsa(Context context) {
        if (region != Region.NONE) {
            return region == Region.USA;
        }

        boolean isUsa = false;

        try {
            boolean hasData = false;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (usaCache == null) {
                usaCache = false;
                try {
                    String ccode = tm.getNetworkCountryIso();
                    if (ccode != null && ccode.length() >= 2) {
                        hasData = true;
                        usaCache = isUsaCountry(ccode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!usaCache) {
                    try {
                        String ccode = tm.getSimCountryIso();
                        if (ccode != null && ccode.length() >= 2) {
                            hasData = true;
                            usaCache = isUsaCountry(ccode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!usaCache && !hasData) {
                    try {
                        String ccode = context.getResources().getConfiguration().locale.getCountry();
                        if (ccode != null && ccode.length() >= 2) {
                            usaCache = isUsaCountry(ccode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            isUsa = usaCache;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isUsa;
    }

    public static void openPrivacyPolicy(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW
        // for this URI.
        browserIntent.setData(Uri.parse("https://www.iubenda.com/privacy-policy/00000000"));
        context.startActivity(browserIntent);
    }

    public static boolean isConsentSupported(Context context) {
        // Reads back the flag that saveConsentStatus writes.
        return AppPrefs.getAnalyticsConsent(context);
    }
}
