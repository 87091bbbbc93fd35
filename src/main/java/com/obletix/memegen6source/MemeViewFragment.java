/*
 * Shows one saved meme image with a single share button. onCreateView reads the picker flag from
 * the hosting activity's intent and the image path from the fragment arguments, then initView
 * wires the button and decodes the file into the image view. The downsampling factor comes from
 * IntentHelper.getQualityOptions and the display size. A click on the button is passed to the
 * hosting activity's shareMeme, so the fragment must be attached to a MemeViewActivity.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.FontHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.TextHelper;

public class MemeViewFragment extends Fragment  implements View.OnClickListener {
	private boolean isPicker;	
	private Activity activity;
	private LinearLayout buttonShareL;	
	private ImageView savedMemeImageView;
	private String filePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		Intent tempntent = getActivity().getIntent();
		// Defaults to false when the launching intent has no such extra; when true, initView
		// replaces the button label with the attach text.
		isPicker = tempntent.getBooleanExtra("isPicker", false);
		
		View rootView = inflater.inflate(R.layout.meme_view_layout_02, container, false);
		// The fragment needs an arguments bundle, and the path must be read here because initView
		// decodes from it; a missing key leaves filePath null.
		filePath =  this.getArguments().getString("filePath", null);
		
		initView(rootView);
		return rootView;
	}
	
	private void initView(View rootView) {
		//get references
		savedMemeImageView = (ImageView)rootView.findViewById(R.id.savedMemeImageView);
		buttonShareL = (LinearLayout)rootView.findViewById(R.id.buttonShareL);					

		//localizable buttons
		TextView shareButtonText = (TextView)rootView.findViewById(R.id.shareButtonText);
		// Either the label is uppercased in the system font or the app's bold code font is
		// applied, never both.
		boolean keepNativeFont = TextHelper.doKeepNativeFont(activity);
		if (keepNativeFont) {
			String tempS = shareButtonText.getText().toString();
			tempS = tempS.toUpperCase();
			shareButtonText.setText(tempS);
		} else {
			Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);
			shareButtonText.setTypeface(fontCode);
		}		
		
		buttonShareL.setOnClickListener(this);
		
		//change text when the user loaded view while picking meme
		if (isPicker) {
			String attachS = getString(R.string.Attach);
			shareButtonText.setText(attachS);
		}
		
		//check if screen is big or small.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		boolean bigScreen = false;
		// A screen counts as big when either dimension reaches 1024 pixels, so a 600x1024 portrait
		// display qualifies.
		if (width >= 1024 || height >= 1024) {
			bigScreen = true;
		}

		//load saved meme
		int[] qualityOptions = IntentHelper.getQualityOptions(filePath, activity);
		// The first quality entry is the default sample size, and a second entry, if present,
		// replaces it on big screens; with options {2, 1} the image decodes at half size on a
		// small screen and at full size on a big one.
		int scale = qualityOptions[0];		
		if (qualityOptions.length > 1 && bigScreen) {
			scale = qualityOptions[1];
		}
		// Values below 1 are forced to 1, which means no downsampling.
		if (scale < 1) {
			scale = 1;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;			
		options.inSampleSize = scale;
		// decodeFile returns null when the file cannot be decoded, and the image view is then left
		// empty.
		Bitmap savedMemeImage = BitmapFactory.decodeFile(filePath, options);
		savedMemeImageView.setImageBitmap(savedMemeImage);
		
	}

	@Override
	public void onClick(View v) {
		// The share layout is the only view registered with this listener; the share request runs
		// before the analytics event is sent.
		if (v.equals(buttonShareL)) {
			MemeViewActivity paretnActivity = (MemeViewActivity)getActivity();
			paretnActivity.shareMeme();
			
			AnalitycsHelper.trackEvent(activity, "ViewScreen", "button", "share", null);
		}
	}
}
