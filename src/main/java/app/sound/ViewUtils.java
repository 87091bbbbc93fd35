/*
 * Small view helpers for an activity: hiding the soft keyboard, putting a custom two-line title
 * view in the action bar, and showing an about dialog. The int-title variant of setActionBarTitle
 * resolves the string and delegates to the String variant.
 */
package app.sound;

import com.obletix.memesoundboard.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

public abstract class ViewUtils {

	public static void hideKeyboard(Context context, View view) {
		// Exceptions, such as a null view, are printed and swallowed, so a failed hide never
		// reaches the caller.
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static View setActionBarTitle(Activity activity, ActionBar actionBar, int titleId) {
		return setActionBarTitle(activity, actionBar, activity.getString(titleId));
	}

	public static View setActionBarTitle(Activity activity, ActionBar actionBar, String title) {
		if (actionBar != null) {
			// Clears the built-in title so only the custom view shows text; the custom title wraps
			// to at most two lines and ends with an ellipsis.
			actionBar.setTitle(null);
			LayoutInflater li = activity.getLayoutInflater();
			View viewCustomTitle = li.inflate(R.layout.activity_custom_title, null);
			TextView barTextView = viewCustomTitle.findViewById(R.id.barTextView);
			barTextView.setText(title);
			barTextView.setMaxLines(2);
			barTextView.setEllipsize(TextUtils.TruncateAt.END);
			actionBar.setCustomView(viewCustomTitle);
			actionBar.setDisplayShowCustomEnabled(true);
			// Returns the inflated view so callers can adjust it further; returns null when there
			// is no action bar.
			return viewCustomTitle;
		}
		return null;
	}

	public static void showAboutDialog(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// If the version name cannot be read it is null, and string concatenation shows it as
		// "null" after " v".
		dialog.setTitle(activity.getString(R.string.app_name)+" v"+StringUtils.getAppVersionName(activity));
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setMessage(activity.getString(R.string.aboutText));

		// The empty listener makes the button only close the dialog, since AlertDialog buttons
		// dismiss it after the listener runs.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.applyChangesButton), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  

			}  
		});  
		dialog.show();
	}
}
