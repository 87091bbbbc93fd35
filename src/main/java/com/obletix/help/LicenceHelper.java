package com.obletix.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.obletix.memegen6source.R;
import com.obletix.memegen6source.SplashActivity;

/**
 * The dialog of the paid build's failed licence check. Closing it in any way asks the splash
 * handler to close the app; there is no way past it.
 */
public class LicenceHelper {

	public static void showFailedDialog(Activity activity, final Handler handler, String extraText) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle(activity.getString(R.string.licenceFailedTitle));
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setMessage(activity.getString(R.string.licenceFailedMsg) + extraText);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Message message = handler.obtainMessage();
				message.arg1 = SplashActivity.closeAppArg;
				handler.sendMessage(message);
			}
		});
		dialog.show();
	}
}
