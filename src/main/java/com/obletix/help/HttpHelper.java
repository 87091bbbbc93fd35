package com.obletix.help;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs for the config file, the download test file and single meme images. The user
 * agent is taken once at start-up; until then, or when none can be had, it is null and no header
 * is sent.
 */
public class HttpHelper {
	private final static String LOG_TAG = "HttpHelper";

	private final static int connectTimeout = 15000;
	private final static int readTimeout = 30000;

	private static String uaString = null;

	/**
	 * The browser's user agent, or the system's http.agent when there is no WebView.
	 */
	public static void setUaStringAtStartup(Context context) {
		try {
			uaString = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			Log.e(LOG_TAG, "setUaStringAtStartup: " + e);
			uaString = System.getProperty("http.agent");
		}
	}

	public static String getUaString() {
		return uaString;
	}

	/**
	 * Opens the body of a GET. Any answer other than 200 OK, or no answer, throws; the caller
	 * closes the stream.
	 */
	public static InputStream getInputStream2(String urlString, String userAgent) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}

		int responseCode = connection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + responseCode + " for " + urlString);
		}
		return connection.getInputStream();
	}
}
