/*
 * Describes one saved image file by its path, display name, selection flag and modification time.
 * The name is the text between the last slash and the image extension, and isImageFile applies the
 * same extension search to any path. Two static list fields are shared by all instances. Two
 * orderings are provided: by name ignoring case, and by date with the newest first.
 */
package com.obletix.memegen6source;

import com.obletix.help.FileHelper;

import java.util.ArrayList;
import java.util.Comparator;

public class SavedMeme implements  Comparable<SavedMeme>{

	public int id = -1;
	public String name = "Saved Meme";
	public String path = null;
	private String fileName = null;

	public boolean isChecked = false;
	public long dateModified = 0;

	public static ArrayList<SavedMeme> lastSavedMemeList = null;
	public static ArrayList<SavedMeme> lastCustomMemeList = null;


	public static final String String_jpg = ".jpg";
	public static final String String_jpgL = ".JPG";
	public static final String String_jpeg = ".jpeg";
	public static final String String_jpegL = ".JPEG";
	public static final String String_png = ".png";
	public static final String String_pngL = ".PNG";
	public static final String String_slash = "/";
	
	public String parseName() {
		// Tries .jpg, .JPG, .jpeg, .JPEG, .PNG and then .png, keeping the first one found;
		// /sd/memes/cat.jpg gives cat.
		int endLocation = path.lastIndexOf(String_jpg);

		if (endLocation == -1) {
			endLocation = path.lastIndexOf(String_jpgL);
		}
		if (endLocation == -1) {
			endLocation = path.lastIndexOf(String_jpeg);
		}
		if (endLocation == -1) {
			endLocation = path.lastIndexOf(String_jpegL);
		}
		if (endLocation == -1) {
			endLocation = path.lastIndexOf(String_pngL);
		}
		if (endLocation == -1) {
			endLocation = path.lastIndexOf(String_png);
		}



		// If no extension or no slash is found past index 0, the current name is kept and
		// returned.
		if (endLocation > 0) {
			int startLocation = path.lastIndexOf(String_slash);
			if (startLocation > 0) {
				name = path.substring(startLocation + 1, endLocation);
			}
		}
		return name;
	}

	
	/**
	 * True when any of the six extensions occurs past the first character anywhere in the path;
	 * photo.png returns true, while a path starting with .png returns false.
	 */
	public static boolean isImageFile(String filePath) {
		boolean returnValue = false;
		int endLocation = filePath.lastIndexOf(String_jpg);

		if (endLocation == -1) {
			endLocation = filePath.lastIndexOf(String_jpgL);
		}
		if (endLocation == -1) {
			endLocation = filePath.lastIndexOf(String_jpeg);
		}
		if (endLocation == -1) {
			endLocation = filePath.lastIndexOf(String_jpegL);
		}
		if (endLocation == -1) {
			endLocation = filePath.lastIndexOf(String_pngL);
		}
		if (endLocation == -1) {
			endLocation = filePath.lastIndexOf(String_png);
		}
		if (endLocation > 0) {
			returnValue = true;
		}
		
		return returnValue;
	}	

	public String getFileName() {
		// Parsed on the first call and cached, so later changes to path are not reflected.
		if (fileName == null) {
			fileName = FileHelper.parseFileName(path);
		}
		return fileName;
	}

	/**
	 * Newest first: a larger dateModified sorts earlier.
	 */
	public static Comparator<SavedMeme> SavedMemeDateModifiedComparator = new Comparator<SavedMeme>() {

		public int compare(SavedMeme sm1, SavedMeme sm2) {

			long date1 = sm1.dateModified;
			long date2 = sm2.dateModified;

			//descending order
			if (date1 < date2) {
				return 1;
			} else if (date1 > date2) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	@Override
	public int compareTo(SavedMeme another) {
		// Names are compared after uppercasing them in the default locale, which ignores case.
		int rezultatPrimerjave = name.toUpperCase().compareTo(another.name.toUpperCase());
		return rezultatPrimerjave;
	}	
}
