/*
 * Static helpers for error reporting: an in-memory message that grows with each added entry, a
 * stack-frame formatter, and a writer that saves an exception's full stack trace to a timestamped
 * text file on external storage.
 */
package com.obletix.help;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorHelper {

	/**
	 * Null until the first message is added, and nothing here resets it.
	 */
	public static String lastError = null;
	
	public static final boolean sendErrorMode = false;
	
	public static void addToErrroMessage(String newMessage) {
		if (lastError == null) {
			lastError = newMessage;
		}
		else {
			// Entries are joined by "\n\r", so adding "a" and then "b" gives "a\n\rb".
			lastError += "\n\r" + newMessage;
		}
		Log.i("addToErrroMessage", "Error Helper lastError: " + lastError);
	}
	
	public static String stackTraceToString(StackTraceElement[] stack) {
		String exception = "";
		for (StackTraceElement element : stack) {
			// Each frame is followed by a newline and two tabs, so the result ends with that
			// separator, and an empty array gives "".
			exception += element.toString() + "\n\t\t";
		}
		return exception;
	}
	
	
    public static void printErrorToFile(Exception exToPrint) {
    	
    	try {
    		Writer writer = new StringWriter();
    		PrintWriter printWriter = new PrintWriter(writer);
    		exToPrint.printStackTrace(printWriter);
    		String errorString = writer.toString();
    	
	        // Errors go under the external storage root in /Memes/Errors/, and the return value of
	        // mkdirs is not checked.
	        String storeDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	        storeDir += "/Memes/Errors/";
	        File dir = new File(storeDir);
			dir.mkdirs();
			
			// Names are unique only to the second, so a second call in the same second writes to
			// the same file name again.
			SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
			String timeFormat = formatter.format(new Date());
			String fileName = "Error" + timeFormat + ".txt";
	
			File errorFile = new File(dir, fileName);
			FileOutputStream fos;
			fos = new FileOutputStream(errorFile);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			// The nested finally closes the writer first, which flushes it, and still closes the
			// stream if the writer's close throws.
			try {
				outputStreamWriter.write(exToPrint.toString() + "->" + errorString);
			} finally {
				try {
					outputStreamWriter.close();
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
