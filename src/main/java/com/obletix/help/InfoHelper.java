/*
 * Shows the generator help dialog. It joins four help strings with blank lines, adds an OK button
 * that only closes the dialog, shows it, and then shrinks the message text and applies the app's
 * button styling.
 */
package com.obletix.help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import com.obletix.memegen6source.R;

public class InfoHelper {

	
	public static void showGeneratorInfo(Context context) {

		String helpAddCaption = context.getString(R.string.helpAddCaption);
		String helpAddSticker = context.getString(R.string.helpAddSticker);
		String helpCropBorder = context.getString(R.string.helpCropBorder);
		String helpExample = context.getString(R.string.helpExample);
		
		// Each help string becomes its own paragraph, separated by one blank line.
		String msg = helpAddCaption + "\n\n" + helpAddSticker + "\n\n" + helpCropBorder + "\n\n" + helpExample; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(R.string.help);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
		
		// The message view is available only after show(), so the lookup and resize must follow
		// it.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

		
		// Runs last, on the dialog that is already showing, so its buttons exist.
		GraficniHelper.setRedButtonsForLoliPop(context, dialog, false);

	}
}
