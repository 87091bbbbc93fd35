/*
 * Runs a two-tab dialog that edits the border settings of the editor's shared MemeData. One tab
 * holds the size, square and caption-adjust controls, and the other a colour picker seeded with
 * four recent colours. Tab content is created lazily and swapped into one container. On OK, values
 * are read back from whichever tab fragments exist, and if the data now differs from the snapshot
 * taken at open, the listener is told and the recent colours are written to a cache file on a new
 * thread. Cancel dismisses without reading any tab back. Recent colours live in a static four-slot
 * array shared by every instance.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class BorderDialog extends DialogFragment {

	private MemeData memeData;
	/**
	 * Snapshot taken when the dialog is created; OK compares against it to decide whether anything
	 * changed.
	 */
	private MemeData originalMemeData;
    private FragmentTabHost mTabHost;
	private BorderChangeListener borderChangeListener;
	/**
	 * Maps a tab index (0 settings, 1 colour) to its fragment. A missing entry means that tab was
	 * never shown, so OK leaves its fields in memeData untouched.
	 */
	HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
    static final String LOG_TAG = "BorderDialog";

	public static BorderDialog newInstance(BorderChangeListener borderChangeListener, MemeData memeData) {
		BorderDialog borderDialog = new BorderDialog();
		borderDialog.memeData = memeData;
		borderDialog.originalMemeData = memeData.makeCopy();
		borderDialog.borderChangeListener = borderChangeListener;
		return borderDialog;
	}
	
	public interface BorderChangeListener {
		public void onBorderChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_with_tabs, container);

		final Activity activity = getActivity();
		if (memeData == null) {
			// Rebuilt by the system, which keeps none of newInstance's values: the editor's shared
			// data and the editor itself, as showBorderDialog hands them in.
			memeData = MemeData.getMemeData(false);
			originalMemeData = memeData.makeCopy();
			borderChangeListener = (BorderChangeListener) activity;
		}
		
		mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);
        
    	String title01 = activity.getString(R.string.addBorder);
    	String title02 = activity.getString(R.string.borderColor);

        // The host must be set up before tabs are added. Both tabs register a plain Fragment as a
        // placeholder; the real content is placed in R.id.textSettingsContainer by switchFragment.
        mTabHost.setup(activity, getChildFragmentManager());

        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(title01), Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(title02), Fragment.class, null);
        
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				int i = mTabHost.getCurrentTab();
				switchFragment(i);
			}
		});
        
        //Set the color of the tabs text labels
        int textColor = activity.getResources().getColor(R.color.pictureDialogText);
    	
    	TabWidget widget = mTabHost.getTabWidget();
        // Runs once per tab indicator, here two.
        int nTabs = mTabHost.getTabWidget().getChildCount();

        // loop through all the tabs and set the initial styles
        for (int i = 0; i < nTabs; ++i) {
        	
        	View v = widget.getChildAt(i);
        	TextView tv = (TextView) v.findViewById(android.R.id.title);
	    	tv.setTextColor(textColor);
	    }


	    
        // Captured once here for both button listeners.
        final Dialog dialog = getDialog();


        Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// Values are read before dismissing, while the tab fragments' views still exist.
            	retrunChangedSettings();
            	dialog.dismiss();
            }
        });

        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

	    // Each time the view is built, the working colour starts equal to the saved border colour.
	    memeData.tempBorderColor = memeData.borderColor;
        
        // Tab 0 is already current, so its content is shown directly rather than through the
        // tab-change listener.
        switchFragment(0);

        try {
        	// Any failure here is printed and the dialog carries on with its default window.
        	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        	e.printStackTrace();
        }

		return view;
	}


	/**
	 * Spinner positions are stored as the border values themselves. A colour reaches the recent
	 * list only if the colour tab was opened. The listener and the save run only when
	 * areValuesIndentical reports a difference from the snapshot.
	 */
	private void retrunChangedSettings() {
		final Activity activity = getActivity();
		BorderSettingsFragment fragment00 = (BorderSettingsFragment) fragmentMap.get(0);
		BorderColorFragment fragment01 = (BorderColorFragment) fragmentMap.get(1);
		

		if (fragment00 != null) {
			memeData.borderSquare = fragment00.checkMakeSquare.isChecked();
			memeData.borderTop = fragment00.spinnerTop.getSelectedItemPosition();
			memeData.borderBottom = fragment00.spinnerBottom.getSelectedItemPosition();
			memeData.borderLeft = fragment00.spinnerLeft.getSelectedItemPosition();
			memeData.borderRight = fragment00.spinnerRight.getSelectedItemPosition();
			memeData.dontAdjustForBorder = fragment00.checkDontAdjustCaption.isChecked();
			
		}
		
		if (fragment01 != null) {
			memeData.borderColor = fragment01.getColor();
			addRecentColor(memeData.borderColor);
		}

		if (!memeData.areValuesIndentical(originalMemeData)) {
			borderChangeListener.onBorderChanged();
			// The activity was taken into a final local so the thread has a context for the cache
			// directory.
			new Thread(new Runnable() {
			    @Override
			    public void run() {
			    	saveRecentColors(activity);
			    }
			}).start();
		}
	}

	/**
	 * A fragment is built on the first visit to its tab and reused afterwards, so edits survive
	 * switching tabs. Index 0 gives the settings tab and any other index the colour tab. The
	 * colour tab gets a copy of the recent colours as they are at that moment.
	 */
	private void switchFragment(int index) {
		Fragment fragment = fragmentMap.get(index);
		if (fragment == null) {
			if (index == 0) {
				fragment = BorderSettingsFragment.newInstance(memeData);
			} else {
				fragment = BorderColorFragment.newInstance(memeData, getRecentColors());
			}
			fragmentMap.put(index, fragment);
		}
		
	    FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.textSettingsContainer, fragment);
		ft.commit();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
        Log.i(LOG_TAG, "onResume");
		// Re-applied on resume and on configuration change, because the minimum height depends on
		// orientation.
		fixHeight();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        Log.i(LOG_TAG, "onConfigurationChanged");
		fixHeight();
	}
	
	/**
	 * Posted to the container's queue, so it runs after the current pass rather than inside the
	 * lifecycle call. In portrait, 340 dp is converted to pixels (at density 2.0 that is 680 px).
	 * In landscape the minimum is 0. getView() must already exist.
	 */
	private void fixHeight() {
	    final FrameLayout textSettingsContainer = (FrameLayout) getView().findViewById(R.id.textSettingsContainer);

		textSettingsContainer.post(new Runnable() {
		    public void run() {
		    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    		int minHeightInDp = 340;
		    		int minHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeightInDp, getResources().getDisplayMetrics());
		    		textSettingsContainer.setMinimumHeight(minHeightInPixels);
		            Log.i(LOG_TAG, "textSettingsContainer.setMinimumHeight: " + minHeightInPixels);
		    	} else {
		    		textSettingsContainer.setMinimumHeight(0);
		            Log.i(LOG_TAG, "textSettingsContainer.setMinimumHeight: " + 0);
		    		
		    	}

		    }
		});		
	}
	
	//Recent colors
	public static final String recentColorsBackFile = "recentColorsBorder.data";
	
	/**
	 * Four slots with the oldest at index 0 and the newest at 3. These defaults stay until
	 * loadRecentColors overwrites them.
	 */
	public static int[] recentColors = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};
	
	/**
	 * Two colours match when each ARGB channel differs by at most 2. For example, 0xFF102030 and
	 * 0xFF112233 differ by 0, 1, 2 and 3, so blue fails and the result is false.
	 */
	public static boolean compareColors(int int1, int int2) {
		
		final int tolerance = 2;
		
		boolean returnValue = true;
		
		int alpha1 = Color.alpha(int1);
		int red1 = Color.red(int1);
		int blue1 = Color.blue(int1);
		int green1 = Color.green(int1);
		
		int alpha2 = Color.alpha(int2);
		int red2 = Color.red(int2);
		int blue2 = Color.blue(int2);
		int green2 = Color.green(int2);
		
		int diffAlpha = Math.abs(alpha1 - alpha2);
		int diffRed = Math.abs(red1 - red2);
		int diffGreen = Math.abs(green1 - green2);
		int diffBlue = Math.abs(blue1 - blue2);
		
		if (diffAlpha > tolerance) returnValue = false;
		if (diffRed > tolerance) returnValue = false;
		if (diffGreen > tolerance) returnValue = false;
		if (diffBlue > tolerance) returnValue = false;
		
		return returnValue;
	}
	
	/**
	 * A colour close to any slot changes nothing, and that slot is not moved to newest. Otherwise
	 * every slot shifts down one, dropping index 0, and the new colour goes to index 3. For
	 * example, {W, W, B, B} plus red gives {W, B, B, red}.
	 */
	public static final void addRecentColor(int newColor) {
		
		int alphaNew = Color.alpha(newColor);
		int redNew = Color.red(newColor);
		int blueNew = Color.blue(newColor);
		int greenNew = Color.green(newColor);
		
		boolean isIncluded = false;
		
		for (int i=0; i<4; i++) {
			boolean colorsEqual = compareColors(newColor, recentColors[i]);
			if (colorsEqual) {
				isIncluded = true;
				break;
			}
		}
		
		if (!isIncluded) {
			for (int i=0; i<3; i++) {
				recentColors[i] = recentColors[i+1];
			}
			recentColors[3] = newColor;
		}
	}
	
	/**
	 * Writes keys "0" to "3" with decimal int values as an XML properties file in the cache
	 * directory, replacing any earlier file. Errors are printed and swallowed, so a failed save
	 * leaves the old file gone or partly written.
	 */
	public static void saveRecentColors(Context context) {
		
		  try {
		   File pathToStore = new File(context.getCacheDir(), recentColorsBackFile);
		   if (pathToStore.exists()) {
			   pathToStore.delete();
			   pathToStore = new File(context.getCacheDir(), recentColorsBackFile);
		   }
		   Properties dataToStore = new Properties();

		   for (int i=0; i<4; i++) {
			   String key = String.valueOf(i);
			   String value = String.valueOf(recentColors[i]);
			   dataToStore.put(key, value);
		   }

		   OutputStream out;
		   out = new FileOutputStream(pathToStore);
		   try {
			   dataToStore.storeToXML(out,null);
			   out.flush();
		   } finally {
			   out.close();
		   }
		  } catch (Exception e) {
		   e.printStackTrace();
		  }

	}

	/**
	 * Each colour goes to the slot its key "0".."3" names. A parse error or a key out of range
	 * throws, which is caught; entries stored before that point stay.
	 */
	public static void loadRecentColors(Context context) {
		
		 File pathToRead = new File(context.getCacheDir(), recentColorsBackFile);
		 
		 Properties dataRead = new Properties();
		 
		 // With no file, the array keeps its current values.
		 if(pathToRead.exists()) {
		  try {
		   InputStream in = new FileInputStream(pathToRead);
		   try {
			   dataRead.loadFromXML(in);
		   } finally {
			   in.close();
		   }
		   Enumeration<?> en = dataRead.propertyNames();
		   while(en.hasMoreElements()) {
		    String nextEl = (String)en.nextElement();
		    String colorRead = dataRead.getProperty(nextEl);
		    // Negative values parse as well; they come from colours whose alpha is 0x80 or more,
		    // such as Color.WHITE, which is stored as -1.
		    int colorInt = Integer.parseInt(colorRead);
		    recentColors[Integer.parseInt(nextEl)] = colorInt;
		    
		   }
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		 }
		 
		}
	
	/**
	 * Returns a fresh array, so a caller changing it does not alter the shared slots.
	 */
	public static int[] getRecentColors() {
		int[] tempArrayOfColors = new int[4];
		for (int i=0; i<4; i++) {
			tempArrayOfColors[i] = recentColors[i];
		}
		return tempArrayOfColors;
	}

}
