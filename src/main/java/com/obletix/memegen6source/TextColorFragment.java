/*
 * A color picker page for one tab of the text color dialog, editing either the fill or the outline
 * color of a CaptionData. onCreateView chooses the start color by tabIndex and shows it in both
 * the old-color panel and the picker. It also fills four recent-color panels, and tapping one
 * loads its color. onColorChanged mirrors each picker change in the new-color panel, and the
 * dialog reads the final value through getColor.
 */
package com.obletix.memegen6source;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;
import afzkl.development.colorpickerview.view.ColorPickerView.OnColorChangedListener;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obletix.help.DpiHelper;

public class TextColorFragment extends Fragment implements OnColorChangedListener  {
	

	private ColorPickerView mColorPicker;

	private ColorPanelView mOldColor;
	private ColorPanelView mNewColor;

	private OnColorChangedListener mListener;
	private int color;
	int tabIndex = 0;
	/**
	 * Defaults for a fragment built without newInstance: a fresh CaptionData and the same four
	 * recent colors the dialog starts with.
	 */
	CaptionData captionData = new CaptionData();
	ColorPanelView[] recentColorPanelsArray = new ColorPanelView[4]; 
	private int[] recentColors = new int[]{Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK };
	
	public static TextColorFragment newInstance(int topIndex, CaptionData captionData, int[] recentColors) {
		TextColorFragment newFragment = new TextColorFragment();
		newFragment.tabIndex = topIndex;
		newFragment.captionData = captionData;
		newFragment.recentColors = recentColors;
		return newFragment;
	}

	@Override
	public void onColorChanged(int color) {		
		mNewColor.setColor(color);
		if (mListener != null) {
			mListener.onColorChanged(color);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Activity activity = getActivity();
		
		View view = null;
		
		// Small screens get a separate layout. Both layouts must contain every view id looked up
		// below.
		if (DpiHelper.isScreenSmall(activity)) {
			view = inflater.inflate(R.layout.dialog_color_picker_zombo_small, container, false);
		}
		else {
			view = inflater.inflate(R.layout.dialog_color_picker_zombo, container, false);
		}		

		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mColorPicker = (ColorPickerView) view.findViewById(R.id.color_picker_view);
		mOldColor = (ColorPanelView) view.findViewById(R.id.color_panel_old);
	    mNewColor = (ColorPanelView) view.findViewById(R.id.color_panel_new);			    

	    
	    mColorPicker.setOnColorChangedListener(this);
		
		// Tab 0 edits colorIn; any other index edits colorOut.
		if (tabIndex == 0){
			color = captionData.colorIn;
		}
		else {
			color = captionData.colorOut;
		}
		
		// The old panel keeps the starting color for comparison, while the picker and the new
		// panel follow later changes.
		mOldColor.setColor(color);
		mColorPicker.setColor(color, true);
		
		ColorPanelView color_panel_recent_01 = (ColorPanelView) view.findViewById(R.id.color_panel_recent_01);
		ColorPanelView color_panel_recent_02 = (ColorPanelView) view.findViewById(R.id.color_panel_recent_02);
		ColorPanelView color_panel_recent_03 = (ColorPanelView) view.findViewById(R.id.color_panel_recent_03);
		ColorPanelView color_panel_recent_04 = (ColorPanelView) view.findViewById(R.id.color_panel_recent_04);
		
		recentColorPanelsArray[0] = color_panel_recent_01;
		recentColorPanelsArray[1] = color_panel_recent_02;
		recentColorPanelsArray[2] = color_panel_recent_03;		
		recentColorPanelsArray[3] = color_panel_recent_04;
		
		for (int i = 0; i< 4; i++) {
			// iCopy is final so the click listener can capture the loop index.
			final int iCopy = i;
			final ColorPanelView tempView = recentColorPanelsArray[i]; 
			tempView.setColor(recentColors[i]);
			tempView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the panel's color at click time rather than the recentColors entry.
					setColor(recentColorPanelsArray[iCopy].getColor());		
				}
			});
		}
		
		return view;
	}
	
	
	

	public void setAlphaSliderVisible(boolean visible) {
		mColorPicker.setAlphaSliderVisible(visible);
	}
	

	/**
	 * Get the currently selected color.
	 * @return The ARGB value of the currently selected color.
	 */
	public int getColor() {
		// Reads from the picker, not from the color field, which holds only the starting value.
		return mColorPicker.getColor();
	}

	public void setColor(int newColor) {
        // Updates the new-color panel directly as well as the picker.
        mNewColor.setColor(newColor);
		mColorPicker.setColor(newColor);
	}
	
	
	
	public ColorPanelView[] getRecentColorPanelsArray(){
		return recentColorPanelsArray;
	}

	
	
}
