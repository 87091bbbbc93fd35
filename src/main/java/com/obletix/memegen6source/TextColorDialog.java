/*
 * A two-tab dialog for choosing a caption's fill and outline colors, with a shared list of four
 * recent colors. Each tab's TextColorFragment is created on first use and kept in fragmentMap. The
 * tab host holds only placeholder fragments, while switchFragment swaps the real one into
 * textSettingsContainer. OK copies each opened tab's color into the CaptionData, adds it to
 * recentColors, calls the listener and saves the list on a worker thread.
 */
package com.obletix.memegen6source;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost.OnTabChangeListener;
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

public class TextColorDialog extends DialogFragment {


	public static final String recentColorsDataFile = "recentColorsText.data";
	/**
	 * Four slots, oldest first. addRecentColor shifts entries toward index 0 and writes each new
	 * color at index 3, and loadRecentColors overwrites these defaults.
	 */
	public static int[] recentColors =   new int[] {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK };
	private CaptionData captionData;
	private FragmentActivity activity;
	private TextColorListener textColorListener;
	/**
	 * Keyed by tab index: 0 is the text color and 1 the outline color. An index missing from the
	 * map means that tab was never opened.
	 */
	HashMap<Integer, TextColorFragment> fragmentMap = new HashMap<Integer, TextColorFragment>();
	private FragmentTabHost mTabHost;

	public static TextColorDialog newInstance(TextColorListener receiveListener, CaptionData captionData) {
		TextColorDialog f = new TextColorDialog();
		f.captionData = captionData;
		f.textColorListener = receiveListener;
		return f;
	}

	public interface TextColorListener {
		void onTextColorChanged(CaptionData capionData);
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_with_tabs, container);		
				      
		activity = getActivity();
		if (captionData == null) {
			// Rebuilt by the system, which keeps none of newInstance's values: the editor listens,
			// and as its captions went with it, fresh settings stand in for the caption's.
			captionData = new CaptionData();
			textColorListener = (TextColorListener) activity;
		}
		
		mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);
		
		String title01 = activity.getString(R.string.textColor02); 
		String title02 = activity.getString(R.string.texOutlinetColor02); 
		
		mTabHost.setup(activity, getChildFragmentManager());
		
		// Both tabs use plain Fragment as content. The picker that is actually shown comes from
		// switchFragment, which the tab-change listener calls.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(title01), Fragment.class	, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(title02), Fragment.class	, null);
		
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
		    @Override
		    public void onTabChanged(String s) {
		        int i = mTabHost.getCurrentTab();
		        switchFragment(i);
		    }
		});
		
		
		int tabTextColor = activity.getResources().getColor(R.color.pictureDialogText);
		
		TabWidget tabWidget = mTabHost.getTabWidget();
		// Each tab label takes the dialog text color. Every tab view must hold a TextView with
		// android.R.id.title, because the lookup result is used without a check.
		for(int i = 0;i<mTabHost.getTabWidget().getChildCount();i++)
		{
		    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(tabTextColor);
		}
		
		final Dialog dialog = getDialog();
		Button buttonOk = (Button) view.findViewById(R.id.buttonOk);		
		buttonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Settings go to the listener before the dialog is dismissed. Cancel only
				// dismisses, leaving captionData unchanged.
				retrunChangedSettings();
				dialog.dismiss();
			}
		});
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);		
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		// Shows the text color picker first. The tab-change listener was attached after the tabs
		// were added, so it did not run for the initial tab.
		switchFragment(0);
		
		try {
			// Any exception from these window calls is printed and not rethrown, so the view is
			// still returned.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setFormat(PixelFormat.RGBA_8888);			
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	
	
	private void retrunChangedSettings() {
		
		// A tab that was never opened has no map entry and leaves its CaptionData color as it was.
		TextColorFragment fragment00 = fragmentMap.get(0);
		TextColorFragment fragment01 = fragmentMap.get(1);
		
		if (fragment00 != null) {
			captionData.colorIn = fragment00.getColor();
			TextColorDialog.addRecentColor(captionData.colorIn);
		}
			
		if (fragment01 != null) {
			captionData.colorOut = fragment01.getColor();
			TextColorDialog.addRecentColor(captionData.colorOut);
		}

		// The listener runs on the calling thread. Only the disk write moves to a worker, and it
		// reads the static array after both colors were added.
		textColorListener.onTextColorChanged(captionData);		

		//Save recent colors to disk in background thread
		Thread recentColorsSaveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				saveRecentColors(activity);
			}
			
		});
		recentColorsSaveThread.start();
	}

	
	
	private void switchFragment(int index) {

		
		TextColorFragment fragment = fragmentMap.get(index);
		
		if (fragment == null) {
			// A new fragment gets a copy from getRecentColors, so it shows the recent list as it
			// stood when the fragment was created.
			fragment = TextColorFragment.newInstance(index, captionData, getRecentColors());
			fragmentMap.put(index, fragment);	    
		}
	    
	    FragmentManager fragmentManager = getChildFragmentManager();
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    ft.replace(R.id.textSettingsContainer, fragment);
	    ft.commit();	    
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Posted so it runs after layout. The measured height of the first shown tab becomes the
	    // minimum, so switching to a tab with shorter content does not shrink the container.
	    final FrameLayout textSettingsContainer = (FrameLayout) getView().findViewById(R.id.textSettingsContainer);    
	    textSettingsContainer.post(new Runnable() {	
			
			@Override
			public void run() {
				int height = textSettingsContainer.getHeight();
				textSettingsContainer.setMinimumHeight(height);
				Log.i("TextSettingsDialog", "textSettingsContainer height: " + String.valueOf(height));
			}
		});
	}


		
	/**
	 * Two ARGB colors count as equal when every channel differs by at most 2. For example,
	 * 0xFF000000 and 0xFF020101 match, while 0xFF030000 differs in red by 3 and does not.
	 */
	public static boolean compareColors(int color1, int color2) {
		
		int tolerance = 2;
		
		int alpha1 = Color.alpha(color1);
		int red1   = Color.red(color1);
		int blue1  = Color.blue(color1);
		int green1 = Color.green(color1);
		
		int alpha2 = Color.alpha(color2);
		int red2   = Color.red(color2);
		int blue2  = Color.blue(color2);
		int green2 = Color.green(color2);

		int diffAlpha = Math.abs(alpha1 - alpha2);
		int diffRed   = Math.abs(red1 - red2);
		int diffGreen = Math.abs(green1 - green2);
		int diffBlue  = Math.abs(blue1 - blue2);
		
		boolean returnValue = true;
		
		if (diffAlpha > tolerance){ returnValue = false; }
		if (diffRed > tolerance){ returnValue = false; }
		if (diffGreen > tolerance){ returnValue = false; }
		if (diffBlue > tolerance){ returnValue = false; }
		
		return returnValue;
	}
	
	
	/**
	 * Does nothing if any slot already matches within compareColors' tolerance. Otherwise it drops
	 * index 0 and appends, so {white, white, black, black} plus red becomes {white, black, black,
	 * red}.
	 */
	public static final void addRecentColor(int newColor){
		int alpha = Color.alpha(newColor);
		int red   = Color.red(newColor);
		int blue  = Color.blue(newColor);
		int green = Color.green(newColor);

		boolean isIncluded = false;
		
		for (int i = 0; i < 4; i++) {
			int savedColor = recentColors[i];
				
				if (compareColors(newColor, savedColor)) {
					isIncluded = true;
					break;
				}
			
		}
		
		if (!isIncluded) {
			for (int i = 0; i < 3; i++) {
				recentColors[i] = recentColors[i + 1];
			}
			recentColors[3] = newColor;
		}
		
	}

	
	/**
	 * Writes keys "0" to "3" with decimal color values as a Properties XML file, replacing any
	 * earlier file. Errors are printed, not thrown.
	 */
	public static void saveRecentColors(Context context) {
		try {
			File pathToStore = new File(context.getCacheDir(), recentColorsDataFile);
			if (pathToStore.exists()) {
				pathToStore.delete();
				pathToStore = new File(context.getCacheDir(), recentColorsDataFile);
			}
						
			Properties dataToStore = new Properties();
			
			for (int i = 0; i < 4; i++) {
				String key = String.valueOf(i);
				String value = String.valueOf(recentColors[i]);
				
				dataToStore.put(key,  value);				
			}
			
			OutputStream os = new FileOutputStream(pathToStore);
			try {
				dataToStore.storeToXML(os, null);
				
				os.flush();
			} finally {
				os.close();
			}
			
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * A missing file leaves recentColors unchanged.
	 */
	public static void loadRecentColors(Context context) {
		File pathToRead = new File(context.getCacheDir(), recentColorsDataFile);
		Properties dataRead = new Properties();
		
		if (pathToRead.exists()){
			try {
				InputStream in = new FileInputStream(pathToRead);
				try {
					dataRead.loadFromXML(in);
				} finally {
					in.close();
				}

				// Each key "0".."3" names its slot. On a parse error, slots written before it keep
				// their new values.
				Enumeration<?> en = dataRead.propertyNames();
				while (en.hasMoreElements()) {
			        String nextEl = (String)en.nextElement();  // key is always a string
			        String colorRead = dataRead.getProperty(nextEl);		          
					
		        	int colorInt = Integer.parseInt(colorRead);		        	
		        	TextColorDialog.recentColors[Integer.parseInt(nextEl)] = colorInt;
			    }
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Returns a copy, so holders of the result are unaffected by later addRecentColor calls.
	 */
	public static int[] getRecentColors() {
		int[] recentColorsCopy = new int[4];
		
		for (int i = 0; i < 4; i++) {
			recentColorsCopy[i] = TextColorDialog.recentColors[i];
		}
		
		return recentColorsCopy;
	}

	
}
