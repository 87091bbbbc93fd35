/*
 * Builds the border settings tab: four spinners over one string array, plus a make-square checkbox
 * and a don't-adjust-caption checkbox, all initialised from MemeData. The fragment never writes
 * MemeData itself. BorderDialog reads the public view fields when OK is pressed. Checking
 * make-square disables the spinners and resets them to position 0.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

public class BorderSettingsFragment extends Fragment {
	/**
	 * The editor's shared data, which newInstance also hands in; a tab the system rebuilds reads
	 * it too.
	 */
	private MemeData memeData = MemeData.getMemeData(false);
	
	public Spinner spinnerTop;
	public Spinner spinnerBottom;
	public Spinner spinnerLeft;
	public Spinner spinnerRight;
	public CheckBox checkMakeSquare;
	public CheckBox checkDontAdjustCaption;
	
	
	private static int currentapiVersion = Build.VERSION.SDK_INT;	

	/**
	 * Replaces the field initialiser's value with the data the dialog passes in.
	 */
	public static Fragment newInstance(MemeData memeData) {
		BorderSettingsFragment newFragment = new BorderSettingsFragment();
		newFragment.memeData = memeData;
		
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();


		LayoutInflater localInflater = inflater;
		
		View view = localInflater.inflate(R.layout.border_settings_02, container, false);


	    //SPINNERS
	    //Get references for spinners

	    spinnerTop = (Spinner) view.findViewById(R.id.spinnerTop);

	    spinnerBottom = (Spinner) view.findViewById(R.id.spinnerBottom);
	    
	    // Each spinner gets its own adapter over the same array. A selected position is stored
	    // unchanged as the border value, so the array's order defines the stored numbers.
	    ArrayAdapter<CharSequence> adapterTop = ArrayAdapter.createFromResource(activity, R.array.listBlackBorderString, android.R.layout.simple_spinner_item);
	    adapterTop.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    ArrayAdapter<CharSequence> adapterBottom = ArrayAdapter.createFromResource(activity, R.array.listBlackBorderString, android.R.layout.simple_spinner_item);
	    adapterBottom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    spinnerTop.setAdapter(adapterTop);
	    spinnerBottom.setAdapter(adapterBottom);
	    
	    spinnerLeft = (Spinner) view.findViewById(R.id.spinnerLeft);
	    
	    spinnerRight = (Spinner) view.findViewById(R.id.spinnerRight);

	    ArrayAdapter<CharSequence> adapterLeft = ArrayAdapter.createFromResource(activity, R.array.listBlackBorderString, android.R.layout.simple_spinner_item);
	    adapterLeft.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    ArrayAdapter<CharSequence> adapterRight = ArrayAdapter.createFromResource(activity, R.array.listBlackBorderString, android.R.layout.simple_spinner_item);
	    adapterRight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    spinnerLeft.setAdapter(adapterLeft);
	    spinnerRight.setAdapter(adapterRight);
	    
	    
	    checkMakeSquare = (CheckBox) view.findViewById(R.id.checkMakeSquare);
	    // Set before the listener is attached further down, so this initial state does not trigger
	    // the reset to position 0.
	    checkMakeSquare.setChecked(memeData.borderSquare);
	    
	    // When square is on, the stored per-side values are not loaded; the spinners stay at their
	    // default position 0, which OK then writes back.
	    if (checkMakeSquare.isChecked()) {
		    spinnerTop.setEnabled(false);
		    spinnerBottom.setEnabled(false);
		    spinnerLeft.setEnabled(false);
		    spinnerRight.setEnabled(false);
	    } else {
		    spinnerTop.setEnabled(true);
		    spinnerBottom.setEnabled(true);
		    spinnerLeft.setEnabled(true);
		    spinnerRight.setEnabled(true);
		    spinnerTop.setSelection(memeData.borderTop);
		    spinnerBottom.setSelection(memeData.borderBottom);
		    spinnerLeft.setSelection(memeData.borderLeft);
		    spinnerRight.setSelection(memeData.borderRight);
	    }
	   
	    // Any toggle, on or off, resets all four spinners to 0, so turning square off does not
	    // bring back earlier values.
	    checkMakeSquare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			    spinnerTop.setSelection(0);
			    spinnerBottom.setSelection(0);
			    spinnerLeft.setSelection(0);
			    spinnerRight.setSelection(0);
			    
			    if(isChecked){
			    	spinnerTop.setEnabled(false);
				    spinnerBottom.setEnabled(false);
				    spinnerLeft.setEnabled(false);
				    spinnerRight.setEnabled(false);
			    }else{
			    	spinnerTop.setEnabled(true);
				    spinnerBottom.setEnabled(true);
				    spinnerLeft.setEnabled(true);
				    spinnerRight.setEnabled(true);
			    }
		    }
	    });

	    checkDontAdjustCaption = (CheckBox) view.findViewById(R.id.checkDontAdjustCaption);
	    checkDontAdjustCaption.setChecked(memeData.dontAdjustForBorder);

	    return view;
		
	}
}
