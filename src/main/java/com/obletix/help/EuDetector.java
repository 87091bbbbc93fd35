/*
 * Decides whether the device seems to be in a listed EU country, and shows an information dialog
 * whose text depends on the app flavor. isEuCountry checks the network country first, then the SIM
 * country, and then the configured locale. The first computed answer is cached in a static for the
 * rest of the process. showEuMessage builds its message from string resources and shows the dialog
 * at once, so its context must be able to host a dialog.
 */
package com.obletix.help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.obletix.memegen6source.AppVersion;
import com.obletix.memegen6source.R;

public class EuDetector {

	private static final String newParagraph = "\n\n";
	/**
	 * Null means the answer has not been computed yet; once set, it is returned without checking
	 * again.
	 */
	private static Boolean isEuCountry = null;
	
	
	public static void showEuMessage(Context context, boolean fromOptions) {

		String euExtra = context.getString(R.string.euExtra);
		String euQuestions = context.getString(R.string.euQuestions);

		String msg = context.getString(R.string.euFreeApp);
		StringBuilder sb = new StringBuilder();
		boolean isFreeVersion = AppVersion.isFreeVersion(context);
		boolean isAmazonversion = AppVersion.isAmazonversion(context);
		boolean isFbMsgVersion = AppVersion.isFbMsgVersion(context);
		
		// Paid builds get the paid text, free Facebook-messenger builds get their own text, and
		// other free builds keep euFreeApp.
		if(!isFreeVersion) {
			msg = context.getString(R.string.euPaidApp);
		}
		else if (isFbMsgVersion){
			msg = context.getString(R.string.euFaceMsgApp);
		}
		
		sb.append(msg);
		sb.append(newParagraph);
		// Called from the options screen, the questions paragraph follows the main text; otherwise
		// the extra paragraph does.
		if(fromOptions) {
			sb.append(euQuestions);
		}
		else {
			sb.append(euExtra);
		}
		String finalMsg = sb.toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(finalMsg);
		builder.setTitle(R.string.euTitle);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}

				});

		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// The message view exists only after show(), so the resize has to come after it.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

		
		GraficniHelper.setRedButtonsForLoliPop(context, dialog, false);

	}
	
	
	/**
	 * Lowercase two-letter ISO country codes; checkForEuCode compares them without regard to case.
	 */
	private static final String[] euCodes = {
	    "at","be","bg","hr","cy","cz","dk","ee","fi","fr","de","gr","hu",
	    "ie","it","lv","lt","lu","mt","nl","pl","pt","ro","sk","si",
	    "es","se","gb"
	};
	
	
	
	public static boolean isEuCountry(Context context) {
		boolean result = false;
		
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// The cache is set to false before the lookups, so if every source fails a false
			// answer is still cached.
			if (isEuCountry == null) {
				isEuCountry = false;
				boolean hasValidCountryCode = false;
				
				try {
					String country2digit = mTelephonyManager.getNetworkCountryIso();
					if (country2digit != null && country2digit.length() == 2) {
						hasValidCountryCode = true;
						isEuCountry = checkForEuCode(country2digit);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The SIM is checked only when the network gave no EU match, so a "us" network
				// with a "de" SIM still gives true.
				if (!isEuCountry) {
					try {
						String country2digit = mTelephonyManager.getSimCountryIso();
						if (country2digit != null && country2digit.length() == 2) {
							hasValidCountryCode = true;
							isEuCountry = checkForEuCode(country2digit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				// The locale is used only when neither telephony source returned a two-letter
				// code, for example a device reporting empty network and SIM codes.
				if (!isEuCountry && !hasValidCountryCode) {
					try {
						String country2digit = context.getResources().getConfiguration().locale.getCountry();
						if (country2digit != null && country2digit.length() == 2) {
							isEuCountry = checkForEuCode(country2digit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			result = isEuCountry;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Linear scan that upper-cases both sides, so "fr" and "FR" both match the entry "fr".
	 */
	private static boolean checkForEuCode(String country2digit) {
		boolean isEu;
		country2digit = country2digit.toUpperCase();
		
		for(int i=0; i< euCodes.length; i++) {
			String tempCode = euCodes[i].toUpperCase();
			if (tempCode.equals(country2digit)) {
				isEu = true;
				return isEu;
			}
		}
		isEu = false;

		return isEu;
	}
}
