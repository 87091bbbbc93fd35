/*
 * String helpers for file names, hashing, timestamps and text cleanup. The forbiddenChars table is
 * shared by indexOfForbiddenChar and stripForbiddenChars, and makeUniqueName builds "name(NNN)"
 * suffixes by calling itself until the result is not in a given list. Timestamp methods format the
 * current time with patterns in the default time zone and locale.
 */
package app.sound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class StringUtils {

	public final static String[] eastEuropeanLangs = new String[] {"cs", "sk", "ru", "pl"};
	public final static String[] otherLangs = new String[] {"fr", "it", "ru"};
	
	/**
	 * Includes "." and ",", so stripping also removes extension dots from a file name.
	 */
	public static final String[] forbiddenChars = new String[]{"|", "\\", "?", "*", "<", ">", "\"", ":", ";", "/", "+", "'", "[", "]", "=", ".", ","};
	
	/**
	 * Hashes data with the named algorithm and renders each byte as two lowercase hex digits
	 * joined by colons, for example bytes 0x0A and 0xFF give "0a:ff". An unknown algorithm name
	 * throws NoSuchAlgorithmException.
	 */
	public static String digest(byte[] data, String method) throws NoSuchAlgorithmException {
		
		String digestString = "";
		MessageDigest digester = MessageDigest.getInstance(method);
		digester.update(data);
		byte[] digest = digester.digest();
		for (int i = 0; i < digest.length; i++) {
			
			if (i != 0) {
				digestString = digestString + ":";
            }
            // Masking turns a negative byte such as -1 into 255, so it prints as "ff" rather than
            // a sign-extended value.
            int b = digest[i] & 0xff;
            String bStr = Integer.toHexString(b);
            
            if (bStr.length() == 1) {
                digestString = digestString + "0";
            }
            digestString = digestString + bStr;
        }		
		
		return digestString;
	}
	
	public static boolean isNullOrEmpty(String checkString) {
		if (checkString == null) {
			return true;
		}
		if (checkString.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks characters in table order, not text order, so it returns the first table character
	 * found: for "a.b|c" it finds "|" at 3 before it ever looks for "." at 1. A null string throws
	 * NullPointerException.
	 */
	public static int indexOfForbiddenChar(String checkString) {
		
		for (int i=0; i<forbiddenChars.length; i++) {
			int foundIndex = checkString.indexOf(forbiddenChars[i]);
			if (foundIndex > -1) {
				return foundIndex;
			}			
		}
		
		return -1;
	}	
	
	public static String getFileExtension(String fileName) {
		String extension = null;
		try {
			// The last dot counts, so "song.v2.mp3" gives "mp3"; a trailing dot gives "" and no
			// dot gives null. A null name throws inside the try and also yields null.
			int dotInd = fileName.lastIndexOf(".");
			if (dotInd != -1 && dotInd+1 <= fileName.length()) {
				extension = fileName.substring(dotInd+1, fileName.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extension;
	}


	/**
	 * Returns a name not in existingNames by adding or raising a three-digit "(NNN)" suffix; empty
	 * input returns a millisecond timestamp instead.
	 */
	public static String makeUniqueName(String input, ArrayList<String> existingNames) {

		if (TextUtils.isEmpty(input)) {
			return getTimestampMillis();
		}

		// Names under 6 characters cannot carry a "(NNN)" suffix plus text. Example: "abc" with
		// "abc(001)" taken recurses on "abc(001)", which now matches the suffix pattern and
		// becomes "abc(002)".
		if (input.length()<6) {
			// too short
			String newName = input+"("+String.format(Locale.US, "%03d", 1)+")";
			if (existingNames.contains(newName)) {
				return makeUniqueName(newName, existingNames);
			}

			return newName;
		}

		// The suffix pattern needs ")" at the end and "(" five characters from the end, as in
		// "song(004)".
		if ( !input.endsWith(")") || !("(".equals(String.valueOf(input.charAt(input.length()-5)))) ) {
			// do not contain parentheses pattern with number

			String newName = input+"("+String.format(Locale.US, "%03d", 1)+")";
			if (existingNames.contains(newName)) {
				return makeUniqueName(newName, existingNames);
			}

			return newName;
		}

		String displayName = input.substring(0, input.length()-5);
		// The three characters inside the parentheses, "004" in "song(004)".
		String numberStr = input.substring(input.length()-4, input.length()-1);
		int nextInd = 0;
		boolean isNumberParsed = false;
		try {
			nextInd = Integer.parseInt(numberStr)+1;
			isNumberParsed = true;
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}

		if (isNumberParsed) {
			String formattedNumStr = String.format(Locale.US, "%03d", nextInd);
			String newName = displayName+"("+formattedNumStr+")";

			// Steps the number up until the name is unused; the counter is capped at 999, where
			// the loop stops and returns the last name it built.
			while (existingNames.contains(newName)) {

				nextInd++;
				if (nextInd > 999) {
					break;
				}
				formattedNumStr = String.format(Locale.US, "%03d", nextInd);
				newName = displayName+"("+formattedNumStr+")";
			}

			return newName;
		}


		// Reached when the three characters are not a number, e.g. "abc(x1y)" becomes
		// "abc(x1y)(001)".
		String formattedNumStr = String.format(Locale.US, "%03d", 1);
		String newName = input+"("+formattedNumStr+")";
		if (existingNames.contains(newName)) {
			return makeUniqueName(newName, existingNames);
		}

		return newName;
	}
	
	public static String formatNumber(int num) {
		// A fixed English locale and no grouping give plain digits, so 12345 becomes "12345"
		// rather than "12,345" or locale-specific digits.
		NumberFormat numFormatter = NumberFormat.getInstance(Locale.ENGLISH);
		numFormatter.setGroupingUsed(false);
		return numFormatter.format(num);
	}
	
	public static String getTimestampCompact() {
		// Time first, then date, with no separators, e.g. "HHmmss" followed by "ddMMyyyy".
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmssddMMyyyy");
		return sdf.format(new Date());
	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			String packageName = context.getPackageName();
			// Returns null if the package lookup fails.
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return versionName;
	}

	public static String getTimestampYmdHms() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}


	public static String getTimestampMillis() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(new Date());
	}

	public static String getDateTimeDmy() {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
		return sdf.format(new Date());
	}

	public static String[] concatArrays(String[]... arrays) {
		List<String> resultList = new ArrayList<>();
		// Keeps array order and duplicates; an empty result is a zero-length array.
		for(String[] array : arrays) {
			for(String element : array) {
				resultList.add(element);
			}
		}
		return resultList.toArray(new String[0]);
	}

	// repeatable
	public static String collapseSpaces(String text) {
		// Each pass turns every pair of spaces into one, roughly halving a run: five spaces go 5
		// to 3 to 2 to 1. Ten passes collapse runs of up to 1024 spaces.
		for (int i=0; i<10; i++) {
			text = text.replace("  ", " ");
			if (!text.contains("  ")) {
				break;
			}
		}
		return text;
	}

	public static String removeExtension(String input) {
		String name = input;
		if (input != null) {
			// Only the last extension is removed, so "a.b.mp3" becomes "a.b"; null stays null.
			int dotInd = input.lastIndexOf(".");
			if (dotInd != -1) {
				name = input.substring(0, dotInd);
			}
		}
		Log.i("removeExtension", "name: "+name);
		return name;
	}

	public static String stripForbiddenChars(String input) {
		String s = input;
		for (int i=0; i<forbiddenChars.length; i++) {
			// Removes every occurrence of each table character; null input throws
			// NullPointerException.
			s = s.replace(forbiddenChars[i], "");
		}
		return s;
	}


	public static String replaceNewlines(String input) {
		String s = input;
		if (s != null) {
			// Only "\n" is replaced; carriage returns are left in place.
			s = s.replace("\n", " ");
		}
		return s;
	}

}
