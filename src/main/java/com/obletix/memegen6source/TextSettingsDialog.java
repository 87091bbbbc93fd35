/*
 * Shows a two-tab dialog for a caption's text settings and hands the result to a
 * TextSettingsListener. Each tab shows a TextDialogFragment that shares this dialog's CaptionData;
 * switchFragment makes it once per index and keeps it in fragmentMap. On OK, retrunChangedSettings
 * copies the widget states of the pages that were built into that CaptionData and passes it to the
 * listener; Cancel only dismisses. onCreateView falls back to fresh data and the hosting activity
 * when newInstance's values are missing.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;

public class TextSettingsDialog extends DialogFragment {
	private static int currentapiVersion = Build.VERSION.SDK_INT;

	private FragmentTabHost mTabHost;
    private TextSettingsListener textSettingsListener;
    private CaptionData captionData;
    /**
     * Pages by tab index, 0 or 1. A page is only added when its tab is first shown, so an index
     * may be absent.
     */
    HashMap<Integer, TextDialogFragment> fragmentMap = new HashMap<Integer, TextDialogFragment>();
    
    public static TextSettingsDialog newInstance(TextSettingsListener listener, CaptionData captionData) 
	{
    	TextSettingsDialog f = new TextSettingsDialog();
    	f.captionData = captionData;
    	f.textSettingsListener = listener;
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState)  
    {
    	View view = inflater.inflate(R.layout.dialog_with_tabs, container);
		final Activity activity = getActivity();
		if (captionData == null) {
			// Rebuilt by the system, which keeps none of newInstance's values: the editor listens,
			// and as its captions went with it, fresh settings stand in for the caption's.
			captionData = new CaptionData();
			textSettingsListener = (TextSettingsListener) activity;
		}
		
		mTabHost = (FragmentTabHost)view.findViewById(R.id.tabs);
	    String title01 = activity.getString(R.string.textSettingTab1);
	    String title02 = activity.getString(R.string.textSettingTab2);

	    mTabHost.setup(activity, getChildFragmentManager());

	    // The tab host's own content is a plain Fragment per tab. The visible page goes into
	    // R.id.textSettingsContainer through switchFragment, which the tab listener below calls
	    // with the new tab index.
	    mTabHost.addTab(mTabHost.newTabSpec("tab1")
	    		.setIndicator(title01), 
	            Fragment.class, null);
	    
	    mTabHost.addTab(mTabHost.newTabSpec("tab2")
	    		.setIndicator(title02), 
	            Fragment.class, null);
	    
	    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	    	@Override
	    	public void onTabChanged(String s)
	    	{
	    		int i = mTabHost.getCurrentTab();
		        switchFragment(i);
	    	}
	    });
	    
	    int textColor = activity.getResources().getColor(R.color.pictureDialogText);

	    TabWidget tabWidget = mTabHost.getTabWidget();
	    // Colours the title TextView inside each tab indicator.
	    for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {    
	    	TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
	        tv.setTextColor(textColor);
	    }
		
	    final Dialog dialog = getDialog();
	    
	    // OK
	    Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
	    buttonOk.setOnClickListener(new View.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		retrunChangedSettings();
	    		dialog.dismiss();
	    	}
	    });
	    
	    // Cancel
	    Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
	    buttonCancel.setOnClickListener(new View.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		dialog.dismiss();
	    	}
	    });

	    // The first page is placed here directly, since the tab listener only runs when the tab
	    // changes.
	    switchFragment(0);
	    
	    // Any exception is printed and ignored, so the view is returned either way.
	    try {
	    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP)
	    {
	    }
	    
	    return view;
	}

    
    private void retrunChangedSettings()
    {	
    	TextDialogFragment fragment00 = fragmentMap.get(0);
    	TextDialogFragment fragment01 = fragmentMap.get(1);

    	// Each page is read only if it was created; the fields of a page never opened keep their
    	// values in captionData.
    	if (fragment00 != null)
    	{
    		captionData.fontType = fragment00.fontSpinner.getSelectedItemPosition();
    		captionData.thirdRow = fragment00.chk3rdRow.isChecked();
    		captionData.userUperCase = fragment00.chkUperCase.isChecked();
    		captionData.lockPosition = fragment00.chkLockPosition.isChecked();
    	}

    	if (fragment01 != null)
    	{
    		int seekBarProgress = fragment01.seekBarTextWidth.getProgress();
    		// The width is written only when progress differs from its start, because the round
    		// trip loses precision: width 50 opens at 41, and 41 * 0.85 + 15 gives 49.85. Progress
    		// 100 maps back to exactly 100, and progress 0 to 15.
    		if ( fragment01.storedWidthValue != seekBarProgress)
    		{//Text width slider was actually moved
	    		float textWidth = 100;
	    		if (seekBarProgress < 100)
	    		{
	    			textWidth = seekBarProgress * ( fragment01.seekBarInterval / fragment01.seekBarMax ) + fragment01.seekBarMin;
	    		}
	    		captionData.width = textWidth;
    		}
    		
    		captionData.lockX = fragment01.chkLockX.isChecked();
    		captionData.lockY = fragment01.chkLockY.isChecked();
    	}

    	
    	textSettingsListener.onTextSettingsChanged(captionData);
    	
    }
    
    private void switchFragment(int index)
    {
		// Reuses the page made for this index, so its public fields carry over across tab
		// switches; replace removes whichever page the container held.
		TextDialogFragment fragment = fragmentMap.get(index);
    	
    	if (fragment == null)
    	{
    		fragment = TextDialogFragment.newInstance(index, captionData);
    		fragmentMap.put(index, fragment);
    	}

        FragmentManager supportFragmentManager = getChildFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.replace(R.id.textSettingsContainer, fragment);
        // commit is asynchronous, so the page's widgets exist only after the transaction has run.
        ft.commit();
    }
    

 
    @Override
    public void onResume() {
        super.onResume();
        
        // Posting defers the read until the container has been laid out, so getHeight returns its
        // real height. Setting that as the minimum keeps the container from shrinking when a page
        // with less content is shown.
        final FrameLayout textSettingsContainer = (FrameLayout)getView().findViewById(R.id.textSettingsContainer);
        textSettingsContainer.post(new Runnable() {
            public void run() {
                int height = textSettingsContainer.getHeight();
                textSettingsContainer.setMinimumHeight(height);
                Log.i("TextSettingsDialog", "textSettingsContainer height: " + height);
            }
        });
    }

    public interface TextSettingsListener 
	{
		public void onTextSettingsChanged(CaptionData textData);
	}
    
}//END Fragment
