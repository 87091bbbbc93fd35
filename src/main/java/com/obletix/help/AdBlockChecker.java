/*
 * Detects signs of ad blocking in two independent ways: it scans the device hosts file for lines
 * that mention known ad domains, and it asks the package manager whether any package in a fixed
 * list is installed.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AdBlockChecker {

	/**
	 * Returns true at the first line that contains any of the three substrings. It returns false
	 * when the file can't be opened, when the end is reached with no match, or when a read fails.
	 */
	public static boolean checkHostFile() {
		boolean blocked = false;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
		} catch (Exception e) {
			// Returning here, before the second try, keeps its finally block from calling close on
			// a null reader.
			return false;
		}
		try {
		while (true) {
			String line;
			try {
				line = in.readLine();

				if (line == null) {
					return blocked;
				} else {
					if (line.contains("admob")) {
						return true;
					}
					if (line.contains("mobclix")) {
						return true;
					}
					if (line.contains("mmedia")) {
						return true;
					}
				}
			} catch (Exception e) {
				// A read failure ends the scan with the default result of false.
				return blocked;
			}
		}
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Probes each package name with getPackageInfo, where NameNotFoundException means the package
	 * is absent. The result is true if at least one is installed.
	 */
	public static boolean checkAdBlockInstalled(Activity activity) {
		boolean installed = false;

		PackageManager pm = activity.getPackageManager();
		String packagesToSearch[] = {"de.ub0r.android.adBlock", "org.adblockplus.android", "org.adaway", "org.fdroid.fdroid"};
		for (String app : packagesToSearch) {
			try {
				pm.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return installed;
	}

}
