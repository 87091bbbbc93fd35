/*
 * Logs an ArrayList's contents after removals and appends, showing how the indexes shift.
 */
package com.obletix.help;

import android.util.Log;

import java.util.ArrayList;

public class TestClass {
	private static final String TAG = "TestClass";

	public static void runArrayListTest() {
		ArrayList<String> thisList = new ArrayList<String>();
		thisList.add("string1");
		thisList.add("string2");
		thisList.add("string3");
		thisList.add("string4");
		thisList.add("string5");
		thisList.add("string6");
		printList(thisList);

		// remove(Object) drops the first equal element, so the list becomes string1, string4,
		// string5, string6. The later adds land at the end, at indexes 4 and 5.
		thisList.remove("string2");
		thisList.remove("string3");
		Log.i(TAG,"remove "+"string2");
		Log.i(TAG,"remove "+"string3");
		printList(thisList);

		thisList.add("string7");
		Log.i(TAG,"add "+"string7");
		printList(thisList);

		thisList.add("string8");
		Log.i(TAG,"add "+"string8");
		printList(thisList);
	}

	private static void printList(ArrayList<String> thisList) {
		for (int i = 0 ; i < thisList.size() ; i++) {
			Log.i(TAG, "i: "+i+" value: "+thisList.get(i));	
		}
	}
}
