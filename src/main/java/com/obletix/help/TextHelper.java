/*
 * Static text helpers for the app: shared string constants, file-name cleanup and extension
 * handling, timestamp and unique-name builders, number formatting, certificate fingerprints, and
 * applying the language picked in settings. The language checks read the language of the current
 * resources configuration and look it up in fixed code tables. checkCustomLocale maps the stored
 * setting through languageCodes into setLocale. setLocale updates the activity and application
 * resources and also the JVM default locale. That default then feeds the timestamp and
 * DecimalFormat helpers here that take no explicit locale.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.obletix.memegen6source.R;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TextHelper {
    public final static String space = " ";
    public final static String double_space = " ";
    public final static String empty = "";
    public final static String rightParenthesis = ")";
    public final static String leftParenthesis = "(";
    public final static String colon = ",";

    public final static String String_space = " ";
    public final static String String_double_space = "  ";
    public final static String String_3pike = "...";

    public final static String String_jpeg = ".jpeg";
    public final static String String_jpegL = ".JPEG";
    public final static String String_jpg = ".jpg";
    public final static String String_jpgL = ".JPG";
    public final static String String_png = ".png";
    public final static String String_pngL = ".PNG";
    public final static String String_pika = ".";
    public final static String String_slash = "/";
    public final static String String_hash = "#";
    public final static String String_newLine = "\n";

    /**
     * Matched exactly against getLanguageCode in doKeepNativeFont.
     */
    public final static String[] keepNativeFontLanguageCodes = {"cs", "sk", "ru", "pl"};
    /**
     * Matched the same way by smallerGeneratorFont.
     */
    public final static String[] smallerFontLanguageCodes = {"fr", "it", "ru"};
    /**
     * Each entry is a one-character string that the two reserved-filename methods search for or
     * delete; "." is among them, so a cleaned name loses its extension dot.
     */
    public final static String[] reservedFilenanameChars = {"|", "\\", "?", "*", "<", ">", "\"", ":", ";", "/", "+", "'", "[", "]", "=", ".", ","};

    /**
     * The meme app's language setting (memeLanguage, an R.array.listLangInt value) is an index
     * here; 0 keeps the system language.
     */
    public final static String[] languageCodes = {"", "en", "de", "es", "fr", "it", "pt", "ru", "pl", "cs", "sk", "sl"};

    /**
     * Looks up this app's own package and returns its versionName, or null when the lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context contex) {
        String strVersionName = null;
        try {
            String packageName = contex.getPackageName();
            PackageInfo packageInfo = contex.getPackageManager().getPackageInfo(packageName, 0);
            strVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return strVersionName;
    }

    /**
     * Drops one leading '0' when the string has at least two characters and the second is not '.':
     * "07" gives "7", "0.5" stays, and "007" gives "07" because only one zero goes. vhod must not
     * be null.
     */
    public static String ostraniPrvoNulo(String vhod) {

        if (vhod.length()>=2) {
            if (vhod.charAt(0)=='0' && vhod.charAt(1)!='.') {
                return vhod.substring(1);
            } else {
                return vhod;
            }
        } else {
            return vhod;
        }
    }

    /**
     * Starts from Double.toString, which uses E notation below 0.001 and from ten million up. Only
     * such E strings whose magnitude lies strictly between 0.000001 and one billion are rewritten:
     * 12345678.9 prints as "1.23456789E7" and becomes "12345678.9". Values outside that window
     * keep E notation, and plain forms such as "3.0" come back as they are.
     */
    public static String getDecimalniFormat(double vrednost) {
        String sLength = vrednost + empty;
        if (sLength.contains("E") && vrednost>0.000001 && vrednost < 1000000000) {
            // At most six fraction digits and no grouping; the separator is forced to '.' so a
            // comma-decimal default locale does not change it.
            DecimalFormat df = new DecimalFormat("#.######");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            sLength = df.format(vrednost);
        }
        // Same rewrite for negatives between minus one billion and -0.000001, e.g. -2.5E7 becomes
        // "-25000000".
        if (sLength.contains("E") && vrednost<-0.000001 && vrednost > -1000000000) {
            DecimalFormat df = new DecimalFormat("#.######");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            sLength = df.format(vrednost);
        }
        return sLength;
    }

    /**
     * Reads the resources' configuration, so after setLocale it reports the chosen language, e.g.
     * "sk", rather than the device one.
     */
    public static String getLanguageCode(Context contex) {
        String code = null;
        Locale locale = contex.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        code = lang;
        return code;
    }

    /**
     * True only when the current language code equals an entry of keepNativeFontLanguageCodes; the
     * scan stops at the first match.
     */
    public static boolean doKeepNativeFont(Context contex) {
        String code = getLanguageCode(contex);
        boolean doKeep = false;

        if (code != null) {
            for (int i=0; i<keepNativeFontLanguageCodes.length; i++) {
                String s = keepNativeFontLanguageCodes[i];
                if (s.equals(code)) {
                    doKeep = true;
                    break;
                }
            }
        }

        return doKeep;
    }

    /**
     * Same lookup against smallerFontLanguageCodes.
     */
    public static boolean smallerGeneratorFont(Context contex) {
        String code = getLanguageCode(contex);
        boolean doSmaller = false;

        if (code != null) {
            for (int i=0; i<smallerFontLanguageCodes.length; i++) {
                String s = smallerFontLanguageCodes[i];
                if (s.equals(code)) {
                    doSmaller = true;
                    break;
                }
            }
        }

        return doSmaller;
    }

    /**
     * Day-first 14-digit stamp in the default time zone; unlike makeSortableTimeStamp, its text
     * order does not follow time order across days.
     */
    public static String makeTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        return sdf.format(new Date());
    }

    /**
     * Year-first 14 digits, so comparing the strings orders them by time.
     */
    public static String makeSortableTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }
    /**
     * Adds three millisecond digits, 17 in all, so two stamps within one second can still differ.
     */
    public static String makeSortableTimeStampMilis() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

    /**
     * Day-first with milliseconds, 17 digits; makeTimeStampFileName builds on it.
     */
    public static String makeTimeStampMilis() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
        return sdf.format(new Date());
    }

    /**
     * Time first, then date, 14 digits.
     */
    public static String getSimpleTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmssddMMyyyy");
        return sdf.format(new Date());
    }

    /**
     * A random UUID's 36-character text minus its four hyphens, leaving 32 hex digits.
     */
    public static String getUniqueString() {
        UUID uuid = UUID.randomUUID();
        String s = uuid.toString();
        String s2 = s.replace("-","");
        return s2;

    }

    /**
     * Returns the position of the first reserved character in table order that occurs, not the
     * leftmost one: "a.b|c" gives 3 for "|" although "." sits at 1. Returns -1 when none occur;
     * searchS must not be null.
     */
    public static int findReservedFilenameChars(String searchS) {
        int index = -1;
        for (int i=0; i<reservedFilenanameChars.length; i++) {
            index = searchS.indexOf(reservedFilenanameChars[i]);
            if (index>-1) {
                return index;
            }
        }

        return -1;
    }


    /**
     * Deletes every occurrence of each reserved character, e.g. "my:pic.png" becomes "mypicpng",
     * so call it before an extension is added.
     */
    public static String removeReservedFilenameChars(String searchS) {
        for (int i=0; i<reservedFilenanameChars.length; i++) {
            searchS = searchS.replace(reservedFilenanameChars[i],empty);
        }

        return searchS;
    }

    /**
     * Each pass turns every pair of spaces into one, halving a run and rounding up: 5 spaces
     * become 3, then 2, then 1. Ten passes fold runs of up to 1024 spaces, and the loop ends early
     * once no pair is left.
     */
    public static String removeDoubleSpaces(String textIn){
        String s2 = textIn;
        for (int i=0; i<10; i++) {
            s2 = s2.replace(String_double_space, space);
            if (!s2.contains(String_double_space)) {
                break;
            }
        }
        return s2;
    }

    /**
     * Null passes through; each "\n" becomes a single space and "\r" is kept.
     */
    public static String replaceNewLineWithSpace(String textIn){
        String s2 = textIn;
        if (s2!=null) {
            s2 = s2.replace(String_newLine, String_space);
        }

        return s2;
    }

    /**
     * Removes just one trailing space, so "ab  " becomes "ab ". textIn must not be null.
     */
    public static String removeEndSpace(String textIn){
        String s2 = textIn;
        if (s2.endsWith(space)) {
            s2 = s2.substring(0, s2.length() - 1);
        }
        return s2;
    }

    /**
     * Returns the last path segment without its last extension: "/a/b/pic.jpg" gives "pic". A dot
     * counts only after the last slash and beyond index 0, so "/a.d/pic" gives "pic" and
     * ".nomedia" stays whole. With no slash the slash index is -1 and the cut starts at 0.
     */
    public static String parseNameFromPath(String path) {
        String s = "";
        int index_dot = path.lastIndexOf(String_pika);
        int index_slash = path.lastIndexOf(String_slash);

        if (index_dot>0 && index_dot>index_slash) {
            s = path.substring(index_slash + 1, index_dot);
        } else {
            s = path.substring(index_slash + 1);
        }

        return s;
    }

    /**
     * Cuts at the last dot anywhere in the string, so "dir.v/name" gives "dir". Null comes back
     * null, and the result is logged at info level.
     */
    public static String removeExtension(String name) {

        if (name!=null) {
            int lastIndexOf = name.lastIndexOf(String_pika);
            if (lastIndexOf != -1) {
                name = name.substring(0, lastIndexOf);
            }
        }

        Log.i("removeExtension", "name: "+name);
        return name;
    }

    /**
     * Appends "." plus the extension, which is given without its dot, only when the name has no
     * dot at all: ("meme", "jpg") gives "meme.jpg", while "a.png" stays. A null or empty extension
     * leaves the name alone.
     */
    public static String checkAndFixFilename(String filename, String extension) {
        if (extension!=null && !extension.equals(empty)) {
            int lastIndexOf = filename.lastIndexOf(String_pika);
            if (lastIndexOf == -1) {
                filename = filename + String_pika + extension;
            }
        }
        return filename;
    }

    public static String getStringWithoutColon(float floatValue) {
        // Math.round rounds halves up, so 2.5f gives 3 and -2.5f gives -2.
        int f = Math.round(floatValue);
        return getStringWithoutColon(f);
    }

    /**
     * The pattern has no grouping, so 12345 prints as "12345"; the other symbols follow the
     * default locale, unlike getSimpleIntegerString.
     */
    public static String getStringWithoutColon(int intValue) {
        DecimalFormat df = new DecimalFormat("####");
        return df.format(intValue);
    }

    /**
     * Hashes the certificate bytes with the named algorithm, which getInstance rejects with an
     * exception if it is unknown; SHA-1's 20 bytes give 59 characters.
     */
    public static String doFingerprint(byte[] cert, String alg) throws Exception {
        MessageDigest md = MessageDigest.getInstance(alg);
        byte[] digest = null;
        md.update(cert);
        digest = md.digest();

        // Colon-separated two-digit lowercase hex bytes
        String toRet = empty;
        for (int i = 0; i < digest.length; ++i) {
            if (i != 0) toRet += ":";
            // Masking turns a signed byte into 0–255, so -1 gives "ff" instead of "ffffffff".
            int b = digest[i] & 0xff;
            String hex = Integer.toHexString(b);
            // Pads single digits, so 0x0a is written "0a".
            if (hex.length() == 1) toRet += "0";
            toRet += hex;
        }
        return toRet;
    }



    /**
     * Returns the text after the last dot: "pic.png" gives "png", "pic." gives "", and a name
     * without a dot gives null. A null name throws inside the try, which prints the trace and
     * returns null.
     */
    public static String getFileExtentsion (String fileName) {
        String result = null;

        try {
            int i = fileName.lastIndexOf(String_pika);
            if (i != -1 && i + 1 <= fileName.length()) {
                result = fileName.substring(i + 1, fileName.length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return result;
    }

    public static String getSimpleIntegerString(int value) {
        // English symbols with grouping off give plain digits, e.g. 1234567 becomes "1234567"
        // whatever the default locale.
        NumberFormat format = NumberFormat.getInstance(java.util.Locale.ENGLISH);
        format.setGroupingUsed(false);
        String numberString = format.format(value);
        return numberString;
    }

    /**
     * Splits on single spaces, upper-cases each word's first character and adds a space after
     * every word, so "big cat" becomes "Big Cat " with a trailing space. Empty words from double
     * spaces stay as extra spaces, and split drops trailing ones. On an exception the input is
     * returned unchanged.
     */
    public static String capitalizeFirstLetters(String string) {

        if (string!=null) {
            try {
                StringBuilder sb = new StringBuilder();
                String[] words = string.split(String_space);
                for (int i = 0; i < words.length; i++) {
                    String word = words[i];
                    if (word.length() > 0) {
                        char[] array = word.toCharArray();
                        array[0] = Character.toUpperCase(array[0]);
                        sb.append(array);
                    }
                    sb.append(String_space);
                }

                string = sb.toString();
            } catch (Exception ex) {
            }

            return string;
        } else {
            return null;
        }
    }

    /**
     * Whitespace-only text counts as not empty.
     */
    public static boolean isEmptyString(String testString) {
        if (testString==null) {
            return true;
        }
        if (testString.length()==0) {
            return true;
        } else {
            return false;
        }
    }

    // Numbered names end in a three-digit number in parentheses.
    // E.g.: Beer(019)
    public static String getNextNumberedName(String original, ArrayList<String> takenNames) {

        // A null or empty name gets a 17-digit sortable timestamp instead of a number.
        if (TextUtils.isEmpty(original)) {
            return TextHelper.makeSortableTimeStampMilis();
        }

        int numPartLength = 3; //use 3 characters for the number part
        // The index where "(" must sit for a three-digit suffix: "Beer(019)" has length 9, so 4.
        int numberStart = original.length() - (numPartLength + 2);
        // Requires at least six characters, a closing ")" and a "(" at that index. The three
        // characters between are not checked, so non-digits make parseInt throw
        // NumberFormatException.
        if (original.length()>=numPartLength + 3 && original.endsWith(TextHelper.rightParenthesis) && TextHelper.leftParenthesis.equals(String.valueOf(original.charAt(numberStart)))) {

            String sWord = original.substring(0, numberStart);
            String sNumberPart = original.substring(numberStart + 1, original.length() - 1);
            int iNumberLastType = Integer.parseInt(sNumberPart);

            // Worked case: "Beer(019)" with "Beer(020)" taken tries 20, then 21, and returns
            // "Beer(021)".
            int iNextNmeme = iNumberLastType + 1;
            String sNumber = String.format(Locale.US,"%03d", iNextNmeme);
            original = sWord + TextHelper.leftParenthesis + sNumber + TextHelper.rightParenthesis;

            // The search stops at 999, which is returned even if taken; a suffix of 999 yields
            // 1000, with four digits.
            while (takenNames.contains(original) && iNextNmeme < 999) {
                iNextNmeme++;
                sNumber = String.format(Locale.US,"%03d", iNextNmeme);
                original = sWord + TextHelper.leftParenthesis + sNumber + TextHelper.rightParenthesis;
            }

            return original;
        } else{
            // Without a suffix, "(001)" is appended, so "Beer" becomes "Beer(001)". If that is
            // taken, the recursive call takes the suffix branch and continues from 002.
            original += TextHelper.leftParenthesis + String.format(Locale.US,"%03d", 1) + TextHelper.rightParenthesis;
            if (takenNames.contains(original)) {
                return getNextNumberedName(original, takenNames);
            } else {
                return original;
            }
        }
    }

    /**
     * Applies the language chosen in the settings to this activity and the app; run it before
     * setContentView. With the system language chosen nothing changes.
     */
    public static void checkCustomLocale(Activity activity) {
        int language = NastavitveHelper.getCustomLanguage(activity);
        // Values outside the range of languageCodes are ignored, like 0.
        if (language > 0 && language < languageCodes.length) {
            setLocale(activity, new Locale(languageCodes[language]));
        }
    }

    /**
     * Back to the system's language, for a switch to "system" before the restart.
     */
    public static void resetLocale(Activity activity) {
        // Resources.getSystem holds the device configuration, which setLocale does not alter.
        setLocale(activity, Resources.getSystem().getConfiguration().locale);
    }

    private static void setLocale(Activity activity, Locale locale) {
        // Also changes the default that the locale-free formatters in this class use.
        Locale.setDefault(locale);
        // Both objects are updated so strings loaded through the application context use the same
        // language as the activity.
        Resources[] resourcesToSet = {activity.getResources(), activity.getApplicationContext().getResources()};
        for (Resources resources : resourcesToSet) {
            // Works on a copy of the configuration, which updateConfiguration then applies.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * The position of a language value in R.array.listLangInt, 0 when it isn't there.
     */
    public static int getLanguageIndex(Context context, int language) {
        String[] listLangInt = context.getResources().getStringArray(R.array.listLangInt);
        for (int i = 0; i < listLangInt.length; i++) {
            // Entries are compared as text, so 3 matches "3".
            if (listLangInt[i].equals(String.valueOf(language))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The name shown for a language value, from R.array.listLangString.
     */
    public static String getLanguageName(Context context, int language) {
        String[] listLangString = context.getResources().getStringArray(R.array.listLangString);
        // Unknown values fall back to entry 0; listLangString needs at least as many entries as
        // listLangInt.
        return listLangString[getLanguageIndex(context, language)];
    }

    /**
     * A new JPEG file name from the time, to the millisecond.
     */
    public static String makeTimeStampFileName() {
        // 17 day-first digits plus ".jpg", so these names do not sort by time.
        return makeTimeStampMilis() + String_jpg;
    }
}
