/*
 * Lists font names in a spinner, with each row drawn in its own font. The constructor loads 23
 * typefaces into an array indexed by list position. Both getView and getDropDownView pass each row
 * through changeFontForTextViews, which sets the row's R.id.textFontView to the typeface at that
 * position.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextFontAdapter extends ArrayAdapter{
	
	/**
	 * Slot i holds the typeface for list position i, so the names list given to the constructor
	 * must name the fonts in the same order that setUpTyfaces fills them.
	 */
	Typeface[] fontsArray = new Typeface[23];

	public TextFontAdapter(Context context, int resource, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, resource, textViewResourceId, objects);
		
		// All typefaces are loaded once per adapter here, so drawing a row never reads an asset.
		setUpTyfaces(context);
	}

	private void setUpTyfaces(Context context) 
	{
		fontsArray[0] = Typeface.createFromAsset(context.getResources().getAssets(),  
		        "fonts/impact.ttf");
		
		fontsArray[1] = Typeface.createFromAsset(context.getResources().getAssets(),  
		        "fonts/LDFComicSans.ttf");
		
		// Slot 2 uses the system default typeface rather than an asset.
		fontsArray[2] = Typeface.DEFAULT;
		
		fontsArray[3] = Typeface.createFromAsset(context.getResources().getAssets(),  
		        "fonts/Amatic-Bold.ttf");
		
		fontsArray[4] = Typeface.createFromAsset(context.getResources().getAssets(),  
		        "fonts/armalite_rifle.ttf");
		
		fontsArray[5] = Typeface.createFromAsset(context.getResources().getAssets(),  
		        "fonts/black_jack.ttf");

		fontsArray[6] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/Capture_it.ttf");

		fontsArray[7] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/EraserRegular.ttf");

		fontsArray[8] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/GrandHotel-Regular.otf");

		fontsArray[9] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/KaushanScript-Regular.otf");


		fontsArray[10] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/Lobster_1.3.otf");

		fontsArray[11] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/LobsterTwo-Bold.otf");

		fontsArray[12] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/Pacifico.ttf");

		fontsArray[13] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/quick_end_jerk.ttf");

		fontsArray[14] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/Top_Secret.ttf");

		fontsArray[15] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/TrashHand.ttf");

		fontsArray[16] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/troika.otf");

		fontsArray[17] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/KilligrewThugLife.ttf");

		fontsArray[18] = Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/pricedown_black.otf");


		fontsArray[19] = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/Roboto.ttf");

        fontsArray[20] = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/Terminator.ttf");

        fontsArray[21] = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/SuperMario256.ttf");

        fontsArray[22] = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/UCU charles script.ttf");

	}
	
	
	public void changeFontForTextViews(View v, int position)
	{
		// Any failure here, such as a position of 23 or more running past the array, or a row
		// without R.id.textFontView, is printed and skipped. The row then keeps the layout's own
		// typeface.
		try 
		{
			TextView tw = (TextView) v.findViewById(R.id.textFontView);
			tw.setTypeface(fontsArray[position]);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The typeface is set on every call, including for a recycled convertView, since that view
		// may still carry the font of the row it showed before.
		View v = super.getView(position, convertView, parent);
		changeFontForTextViews(v, position);
		
		return v;
	}
	
    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        // The open drop-down list gets the same per-row font as the closed spinner.
        View v = super.getDropDownView(position, convertView, parent);

        changeFontForTextViews(v, position);
        
        return v;

    }
		

}
