/*
 * Shows a color picker for a meme border color, starting from memeData.tempBorderColor, with four
 * recent-color swatches that copy their color into the picker when tapped. The old-color panel
 * keeps the starting color, while the new-color panel follows picker changes and calls to
 * setColor. getColor, setColor and setAlphaSliderVisible use views created in onCreateView, so
 * they work only once the view exists.
 */
package com.obletix.memegen6source;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.help.DpiHelper;

public class BorderColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener {

	private ColorPickerView mColorPicker;
	
	private ColorPanelView mOldColor, mNewColor;
	
	private ColorPickerView.OnColorChangedListener mListener;

	/**
	 * Swatch views, filled in onCreateView in the same order as recentColors.
	 */
	ColorPanelView[] recentColorPanelsArray = new ColorPanelView[4];
	/**
	 * Default swatch colors, replaced by newInstance; any array given must hold at least four
	 * entries, since onCreateView reads indexes 0 to 3.
	 */
	private int [] recentColors = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK}; 
	
	private MemeData memeData = MemeData.getMemeData(false);
	private int color;
	
	//create instance of the Fragment, with MemeData object
	public static BorderColorFragment newInstance(MemeData memeData, int[] recentColors) {
		// The MemeData object and the array are kept by reference, so the swatches show the
		// caller's recentColors array as it is when the view is built.
		BorderColorFragment newFragment = new BorderColorFragment();
		newFragment.memeData = memeData;
		newFragment.recentColors = recentColors;
		return newFragment;
	}
	
	@Override
    public void onColorChanged(int color) {
        // Picker callback: mirrors the color into the new-color panel and forwards it to mListener
        // when one is set.
        mNewColor.setColor(color);
        if (mListener != null) {
            mListener.onColorChanged(color);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view;
		
		LayoutInflater localInflater = inflater;
		
		// Small screens get a separate layout; both layouts must define the picker, the two panels
		// and the four recent panels under the ids looked up below.
		if (DpiHelper.isScreenSmall(getActivity())) {
			view = localInflater.inflate(R.layout.dialog_color_picker_zombo_small, container, false);
		} else {
			view = localInflater.inflate(R.layout.dialog_color_picker_zombo, container, false);
		}
		
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mColorPicker = (ColorPickerView) view.findViewById(R.id.color_picker_view);
		mOldColor = (ColorPanelView) view.findViewById(R.id.color_panel_old);
		mNewColor = (ColorPanelView) view.findViewById(R.id.color_panel_new);
		
		mColorPicker.setOnColorChangedListener(this);
		
		color = memeData.tempBorderColor;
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
		
		for(int i = 0; i < 4; i++) {
			ColorPanelView tempView = recentColorPanelsArray[i];
			tempView.setColor(recentColors[i]);
			// A final copy of the index lets each click listener know which swatch it belongs to.
			final int iCopy = i;
			tempView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the swatch's current color at click time, not recentColors, so a color
					// later set on a panel obtained through getRecentColorPanelsArray is the one
					// applied.
					int selectedColor = recentColorPanelsArray[iCopy].getColor();
					setColor(selectedColor);
				}
			});
		}
		
		return view;
	}
	
	public void setAlphaSliderVisible(boolean visible) {
		mColorPicker.setAlphaSliderVisible(visible);
	}

	public int getColor() {
		return mColorPicker.getColor();
	}

	/**
	 * Updates the new-color panel as well as the picker, so a swatch tap shows in both.
	 */
	public void setColor(int newColor) {
		mNewColor.setColor(newColor);
		mColorPicker.setColor(newColor);
	}
	
	/**
	 * Returns the live swatch array, so callers can recolor the swatches; its entries are null
	 * until onCreateView runs.
	 */
	public ColorPanelView[] getRecentColorPanelsArray() {
		return recentColorPanelsArray;
	}
}
