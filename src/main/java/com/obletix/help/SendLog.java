/*
 * Dumps the device log into a timestamped file and offers it for sending through a share chooser
 * when the send button is pressed. extractLogToFile writes a device header, then copies logcat
 * output in chunks. sendLogFile picks the folder by SDK level, turns the file into a Uri and
 * starts the chooser.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obletix.memesoundboard.R;

import app.sounds.FileIntents;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import app.sound.StringUtils;

public class SendLog extends Activity implements View.OnClickListener {

	private Button sendButton;
	private TextView logView;
	/**
	 * Read once when the class loads; sendLogFile uses it to choose between the cache and external
	 * folders.
	 */
	private static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	private File extractLogToFile(boolean useCacheDir) {
		Log.i("SendLog", "extractLogToFile");
		PackageManager manager = this.getPackageManager();
		// Stays null if the package lookup fails; the header then prints "(null)" for the version.
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
		}
		String model = Build.MODEL;
		// The manufacturer is prefixed unless the model string already starts with it, so it never
		// appears twice.
		if (!model.startsWith(Build.MANUFACTURER))
			model = Build.MANUFACTURER + " " + model;

		String sdCardDir = Environment.getExternalStorageDirectory() + "/AppLog/";
		if (useCacheDir) {
			// The app cache folder replaces the external-storage path when requested.
			sdCardDir = getCacheDir().getAbsolutePath() + "/AppLog/";
		}

		// create a File object for the parent directory
		String filename = sdCardDir + StringUtils.getTimestampCompact() + ".log";
		File folder = new File(sdCardDir);
		// If the folder cannot be created, the FileWriter below throws IOException and the method
		// returns null.
		folder.mkdirs();
		// create a File object for the output file
		File outputFile = new File(filename);
		FileWriter writer = null;
		InputStreamReader reader = null;
		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			// -d dumps the current log buffer and exits, so the read loop reaches end of stream;
			// -v time adds timestamps to each line.
			java.lang.Process process = Runtime.getRuntime().exec("logcat -d -v time");
			reader = new InputStreamReader(process.getInputStream());
			
			writer = new FileWriter(outputFile);
			
			writer.write("Android version: " + sdkVersion + "\n");
			writer.write("Device: " + model + "\n");
			writer.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

			char[] buffer = new char[10000];
			// Copies up to 10000 chars per read until read returns -1.
			do {
				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1) {
					break;
				}
				writer.write(buffer, 0, n);
			} while (true);

			reader.close();
			writer.close();

			return outputFile;
		} catch (IOException e) {
			// Both streams are closed, ignoring close errors, and null is returned.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return null;
	}

	public void sendLogFile() {
		Log.i("SendLog", "sendLogFile START");
		boolean useCacheDir = false;
		// On SDK 21 and up, the file goes to the cache folder and is shared through FileIntents;
		// below that, a plain file Uri on external storage is used.
		if (sdkVersion >= 21)
			useCacheDir = true;

		File file = extractLogToFile(useCacheDir);
		// nothing to send when the log could not be written
		if (file == null) {
			return;
		}

		Intent sendIntent = null;
		Uri uri = null;

		if (useCacheDir)
			uri = FileIntents.getFileUri(this, file.getAbsolutePath(), false);
		else
			uri = Uri.fromFile(file);
		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		String[] myEmailList = { "support@mail.example" };
		sendIntent.putExtra(Intent.EXTRA_EMAIL, myEmailList);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Crash log file");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Log file attached.");

		Intent chooserIntent;
		// A null title lets the system use its default chooser heading.
		chooserIntent = Intent.createChooser(sendIntent, null);
		startActivity(chooserIntent);

		Log.i("SendLog", "sendLogFile END");
	}

	@Override
	public void onClick(View v) {
		// Only the send button starts sending; clicks from any other view are ignored.
		if (v.equals(sendButton)) {
			sendLogFile();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendlog);
		
		logView = (TextView) findViewById(R.id.textLog);
		
		sendButton = (Button) findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(this);
	}
}
