/*
 * Reads IAB TCF consent strings stored in default SharedPreferences and answers yes or no
 * questions about them. Each string holds one '0' or '1' character per id, counted from 1, and
 * hasConsentBit reads one position. hasValidConsent treats missing data as valid. Otherwise it
 * needs consent for purpose 1, and for each of purposes 2, 7, 9 and 10 either consent or
 * legitimate interest, each paired with the matching vendor bit at position 755.
 * hasPublisherConsent separately checks purposes 8 and 10 in the publisher string.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class TcfConsentReader {
    private boolean hasRequiredConsents(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterest = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterest = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // A 1-based position in both vendor strings. Any string shorter than 755 characters reads
        // as no.
        int googleId = 755;
        boolean hasGoogleVendorConsent = hasConsentBit(vendorConsents, googleId);
        boolean hasGoogleVendorLI = hasConsentBit(vendorLegitimateInterest, googleId);

        List<Integer> requiredPurposes = new ArrayList<>();
        requiredPurposes.add(1);

        List<Integer> requiredLegitimateInterests = new ArrayList<>();
        requiredLegitimateInterests.add(2);
        requiredLegitimateInterests.add(7);
        requiredLegitimateInterests.add(9);
        requiredLegitimateInterests.add(10);

        // Example: purposes "1100000000" and LI "0000001011", with both vendor bits set. Purpose 1
        // passes, purpose 2 passes by consent, and purposes 7, 9 and 10 pass by legitimate
        // interest, so the result is true.
        return allPurposesConsented(requiredPurposes, purposeConsents, hasGoogleVendorConsent) &&
                anyPurposeConsented(requiredLegitimateInterests, purposeConsents, purposeLegitimateInterest,
                        hasGoogleVendorConsent, hasGoogleVendorLI);
    }

    private boolean allPurposesConsented(List<Integer> purposes, String consents, boolean vendorAllowed) {
        for (int purpose : purposes) {
            if (!hasConsentBit(consents, purpose)) {
                return false;
            }
        }
        // The purpose bits alone are not enough: with the vendor bit clear this returns false even
        // when every purpose is set.
        return vendorAllowed;
    }

    private boolean anyPurposeConsented(List<Integer> purposes, String consents, String legitInterests,
                                        boolean vendorAllowed, boolean vendorLIAllowed) {
        for (int purpose : purposes) {
            // Legitimate interest counts only with the vendor LI bit, and consent only with the
            // vendor consent bit. A purpose LI bit paired with only the vendor consent bit
            // therefore fails.
            boolean hasLI = hasConsentBit(legitInterests, purpose) && vendorLIAllowed;
            boolean hasConsent = hasConsentBit(consents, purpose) && vendorAllowed;

            if (!hasLI && !hasConsent) {
                return false;
            }
        }
        return true;
    }

    public boolean hasValidConsent(Context context) {
        if (!hasStoredConsent(context)) {
            // No stored purpose string counts as valid, so launchConsentIfRequired does nothing in
            // that case.
            return true;
        } else {
            return hasRequiredConsents(context);
        }
    }

    public boolean hasStoredConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        // The empty default makes a missing key and an empty stored value both count as not
        // stored.
        return !purposeConsents.isEmpty();
    }

    public boolean hasPublisherConsent(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // A missing key yields "", which fails the first bit check, so the method returns
            // false.
            String publisherConsents = prefs.getString("IABTCF_PublisherConsent", "");

            List<Integer> requiredPublisherPurposes = new ArrayList<>();
            requiredPublisherPurposes.add(8);
            requiredPublisherPurposes.add(10);

            for (int purpose : requiredPublisherPurposes) {
                if (!hasConsentBit(publisherConsents, purpose)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasConsentBit(String consentString, int position) {
        if (consentString == null) return false;
        // Position 1 reads charAt(0). A position past the end of the string reads as false instead
        // of throwing.
        return consentString.length() >= position && consentString.charAt(position - 1) == '1';
    }
}
