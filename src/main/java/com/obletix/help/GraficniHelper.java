/*
 * Builds and shows the app's AlertDialogs: about screens, the ad-free upsell, the social media and
 * more-apps promos, a plain OK message and image quality pickers. It also holds small view helpers
 * for the soft keyboard, linkified text and drawing a View into a Bitmap. The about and promo
 * dialogs all follow one order: create the dialog, inflate a layout with a null parent, wire click
 * listeners that open targets through PromoHelper or IntentHelper (some logging an AnalitycsHelper
 * event first), add buttons, call show(), then pass the shown dialog to setRedButtonsForLoliPop.
 * Choices the user asks not to see again are saved through NastavitveHelper setters, and the
 * quality pickers report the pick through the callback interfaces declared here instead of a
 * return value. The only shared state is the static API-level flag read by
 * setRedButtonsForLoliPop.
 */
package com.obletix.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletix.memegen6source.AppVersion;
import com.obletix.memegen6source.QualityAdapter;
import com.obletix.memegen6source.R;

import java.util.ArrayList;

public class GraficniHelper {

	/**
	 * Event category that alertMoreApps logs under each time it is called.
	 */
	private static final String analitcsPopUpCategory = "PopUp";

	public static final String newLine = "\n\n";

	/**
	 * Read once when the class loads; the device API level cannot change while the process runs.
	 */
	private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * True only on API levels 21 and 22 (Android 5.0 and 5.1); setRedButtonsForLoliPop restyles
	 * dialog buttons on those levels and does nothing on any other.
	 */
	public static boolean isLoliPop = currentapiVersion == 21 || currentapiVersion == 22;
	
	
    /**
     * The title is the app name, then " v", then the version name from TextHelper, so a version
     * name of 6.1 gives a title ending in "v6.1". The dialog is created first and held in a final
     * variable so that the promo button's listener can dismiss it after opening promo index 3.
     */
    public static void alertAbout(final Activity activityTemp) {
    	
    	boolean isFreeApp = AppVersion.isFreeVersion(activityTemp);
    	boolean isAmazonApp = AppVersion.isAmazonversion(activityTemp);
    	
        final AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        String appName =  activityTemp.getString(R.string.app_name);
        appName +=  " v"+TextHelper.getVersionName(activityTemp);
        dialog.setTitle(appName);
        dialog.setIcon(R.mipmap.ic_launcher);
        LayoutInflater lInflater = activityTemp.getLayoutInflater();



        // Inflated with a null parent because the dialog, not a container, will hold the view; the
        // root's layout params are therefore not applied.
        View dialogV = lInflater.inflate(R.layout.picture_dialog_about_paid, null);
                
        ImageButton imageButtonPromoVGM = (ImageButton) dialogV.findViewById(R.id.imageButtonPromoVGM);
        // The image button is not a dialog button, so it gets no automatic dismissal and must call
        // dismiss() itself.
        imageButtonPromoVGM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	PromoHelper.openPromoApp(activityTemp, 3);
    			dialog.dismiss();
            }
        });

        // setView takes its spacing in pixels, so the 10 is passed through DpiHelper.dpToPx first
        // and used as top spacing only.
        int viewSpacingTop = DpiHelper.dpToPx(activityTemp, 10);
        
        // The left, right and bottom spacing are zero, so only the gap above the custom view is
        // adjusted.
        dialog.setView(dialogV,  0, viewSpacingTop, 0, 0);
        
        // An empty listener is enough here, because clicking an AlertDialog button dismisses the
        // dialog after its listener runs.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.close), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
	           	
	           }  
 		});
        
        // Opens the more-apps dialog with false, so that dialog gets no don't-ask-again button;
        // this about dialog is closed by the button click itself.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.moreZomboApps), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
	        	   GraficniHelper.alertMoreApps(activityTemp, false);
	           	
	           }  
		});

         // show() must come before setRedButtonsForLoliPop, because getButton returns null until
         // the dialog has been shown and its buttons created.
         dialog.show();
         setRedButtonsForLoliPop(activityTemp, dialog, true);
    }

    
    /**
     * Same dialog as alertAbout, except that the first text view shows the about_fb_msg string and
     * the icon comes from the drawable resource. The braces only limit the scope of the view
     * variables.
     */
    public static void alertAboutFbMsg(final Activity activityTemp) {
    	
    	boolean isFreeApp = AppVersion.isFreeVersion(activityTemp);
    	boolean isAmazonApp = AppVersion.isAmazonversion(activityTemp);
    	
        final AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        String appName =  activityTemp.getString(R.string.app_name);
        appName +=  " v"+TextHelper.getVersionName(activityTemp);
        dialog.setTitle(appName);
        dialog.setIcon(R.drawable.ic_launcher);
        LayoutInflater lInflater = activityTemp.getLayoutInflater();


        // show about dialog
        {
	        View dialogV = lInflater.inflate(R.layout.picture_dialog_about_paid, null);
	                

	        // Replaces whatever text the shared about layout defines for textDialog01; the rest of
	        // that layout is used as it is.
	        TextView textDialog01 = (TextView) dialogV.findViewById(R.id.textDialog01);
	        textDialog01.setText(R.string.about_fb_msg);
	        
	        
	        ImageButton imageButtonPromoVGM = (ImageButton) dialogV.findViewById(R.id.imageButtonPromoVGM);
	        imageButtonPromoVGM.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	PromoHelper.openPromoApp(activityTemp, 3);
	    			dialog.dismiss();
	            }
	        });
	
	        int viewSpacingTop = DpiHelper.dpToPx(activityTemp, 10);
	        
	        dialog.setView(dialogV,  0, viewSpacingTop, 0, 0);
        
        
	        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.close), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
		           	
		           }  
	 		});
	        
	        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.moreZomboApps), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
		        	   GraficniHelper.alertMoreApps(activityTemp, false);
		           	
		           }  
			});

        }

        
        // Shown before setRedButtonsForLoliPop for the same reason as in alertAbout: the buttons
        // only exist after show().
        dialog.show();
        setRedButtonsForLoliPop(activityTemp, dialog, true);
    }

    
    /**
     * Variant built on the free layout. It adds a store button whose image and target depend on
     * isAmazonApp, and it adds the more-apps button only when isFreeApp is true. Both flags are
     * final because the anonymous listeners capture them.
     */
    public static void alertAboutFree(final Activity activityTemp) {
    	final boolean isFreeApp = AppVersion.isFreeVersion(activityTemp);
    	final boolean isAmazonApp = AppVersion.isAmazonversion(activityTemp);
    	
        final AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        String appName =  activityTemp.getString(R.string.app_name);
        appName +=  " v"+TextHelper.getVersionName(activityTemp);
        dialog.setTitle(appName);
        dialog.setIcon(R.drawable.ic_launcher);
        LayoutInflater lInflater = activityTemp.getLayoutInflater();


        // show free version about dialog
        {
	        View dialogV = lInflater.inflate(R.layout.picture_dialog_about_free, null);
	        
            // This button exists only in the free layout, which is why it is looked up here and
            // not in alertAbout.
            ImageButton gPlayBtn = (ImageButton) dialogV.findViewById(R.id.imageButtonGPlay);
            
            // In the isAmazonApp build the button image is swapped here, and the click below
            // launches that store instead of the market URI.
            if (isAmazonApp) {
            	gPlayBtn.setImageResource(R.drawable.amazon_adfree);
            }
            
	        ImageButton imageButtonPromoVGM = (ImageButton) dialogV.findViewById(R.id.imageButtonPromoVGM);
	        imageButtonPromoVGM.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	PromoHelper.openPromoApp(activityTemp, 3);
	    			dialog.dismiss();
	            }
	        });
	        
	        gPlayBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Both branches log under the Promo App category with the same key and differ
	            	// only in the action label and the store that is launched; the dialog is
	            	// dismissed in either case.
	            	if (isAmazonApp) {
	    	    		String promoKey = "MG full";
	    	    		AnalitycsHelper.trackEvent(activityTemp, "Promo App", "Amazon", promoKey, null);
	                	IntentHelper.launchAmazonStore(activityTemp);

	                	
	            	} else {
	    	    		String promoKey = "MG full";
	    	    		AnalitycsHelper.trackEvent(activityTemp, "Promo App", "gPlay", promoKey, null);
	                	String marketUri = "market://details?id=com.obletix.MemeGeneratorFullGplay";
	                	IntentHelper.launchgPlay(activityTemp, marketUri);
	            	}
	            	
	    			dialog.dismiss();
	            }
	        });
	
	        int viewSpacingTop = DpiHelper.dpToPx(activityTemp, 10);
	        
	        dialog.setView(dialogV,  0, viewSpacingTop, 0, 0);
        
        
	        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.close), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
		           	
		           }  
	 		});
	        
	        // When isFreeApp is false, no negative button is added and Close is the only dialog
	        // button.
	        if (isFreeApp) {   
		        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.moreZomboApps), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {  
			        	   GraficniHelper.alertMoreApps(activityTemp, false);
			           	
			           }  
		        });
	        }
        }

        dialog.show();
        setRedButtonsForLoliPop(activityTemp, dialog, true);
    }

    
    /**
     * Offers the ad-free version. The image button and the Yes button run the same analytics call
     * and store launch, so a change to one must be copied to the other. Don't Again saves false
     * through setPaidAlertStatus, and No only closes the dialog.
     */
    public static void alertPaidVersion(final Activity activityTemp) {
    	final boolean isAmazonApp = AppVersion.isAmazonversion(activityTemp);
    	
        final AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        LayoutInflater lInflater = activityTemp.getLayoutInflater();

        View dialogV = lInflater.inflate(R.layout.picture_dialog, null);
        ImageButton gPlayBtn = (ImageButton) dialogV.findViewById(R.id.imageButtonGPlay);
        
        // In the isAmazonApp build both the button image and the explanatory text are replaced, so
        // that the text matches the store that will open.
        if (isAmazonApp) {
        	gPlayBtn.setImageResource(R.drawable.amazon_adfree);
            TextView tw = (TextView) dialogV.findViewById(R.id.textDialogPaid);
            tw.setText(R.string.fullVersionAboutAmazon);
        }
        
        
        gPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (isAmazonApp) {
    	    			String promoKey = "MG full";
    	    			AnalitycsHelper.trackEvent(activityTemp, "Promo App", "Amazon", promoKey, null);
                	IntentHelper.launchAmazonStore(activityTemp);
            	} else {
    	    			String promoKey = "MG full";
    	    			AnalitycsHelper.trackEvent(activityTemp, "Promo App", "gPlay", promoKey, null);
                	String marketUri = "market://details?id=com.obletix.MemeGeneratorFullGplay";
                	IntentHelper.launchgPlay(activityTemp, marketUri);
            	}
    			// The image button is not a dialog button, so it has to dismiss the dialog itself,
    			// unlike the Yes button below.
    			dialog.dismiss();
            }
        });
        
 
        dialog.setTitle(activityTemp.getString(R.string.adFreeVer));
        dialog.setIcon(R.drawable.ic_launcher);

        int viewSpacingTop = DpiHelper.dpToPx(activityTemp, 10);
        
        dialog.setView(dialogV,  0, viewSpacingTop, 0, 0);


        // Repeats the image button's action; the dialog button closes the dialog on its own, so no
        // dismiss() is needed here.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.yes), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
	            	if (isAmazonApp) {
		    			String promoKey = "MG full";
		    			AnalitycsHelper.trackEvent(activityTemp, "Promo App", "Amazon", promoKey, null);
	                	IntentHelper.launchAmazonStore(activityTemp);
	            	} else {
		    			String promoKey = "MG full";
		    			AnalitycsHelper.trackEvent(activityTemp, "Promo App", "gPlay", promoKey, null);
	                	String marketUri = "market://details?id=com.obletix.MemeGeneratorFullGplay";
	                	IntentHelper.launchgPlay(activityTemp, marketUri);
	            	}
	           }  
		});
        
        // Saves the choice; the dialog then closes through the default button handling.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.dontAgain), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
 	           	NastavitveHelper.setPaidAlertStatus(false, activityTemp);
	           }  
		});
        
        // The neutral No button does nothing beyond the automatic dismissal.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activityTemp.getString(R.string.no), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
 	           	
	           }  
		});

        
        dialog.show();
        setRedButtonsForLoliPop(activityTemp, dialog, true);
        
    }

    
    
    
    /**
     * Shows three social buttons. isButtonPopUp chooses between a Remind Later plus Don't Again
     * pair and a single OK button, and isHdScreen swaps in the full-HD drawables.
     */
    public static void alertSocialMedia(final Activity activityTemp, boolean isButtonPopUp) {
 
    	boolean isHdScreen = DpiHelper.isScreenHd(activityTemp);
    	
        final AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        LayoutInflater lInflater = activityTemp.getLayoutInflater();
        View dialogV = lInflater.inflate(R.layout.social_media_dialog, null);
                
        ImageButton imageButtonFB = (ImageButton) dialogV.findViewById(R.id.imageButtonFB);
        ImageButton imageButtonTwitter = (ImageButton) dialogV.findViewById(R.id.imageButtonTwitter);
        ImageButton imageButtonInstagram = (ImageButton) dialogV.findViewById(R.id.imageButtonInstagram);
        
        if (isHdScreen) {
            imageButtonFB.setImageResource(R.drawable.social_fb_fullhd);
            imageButtonTwitter.setImageResource(R.drawable.social_twitter_fullhd);
            imageButtonInstagram.setImageResource(R.drawable.social_instagram_fullhd);
        }
        
        // Each social button logs its own key under SocialPopUp, clears only its own alert status,
        // launches the service and dismisses the dialog. For example, tapping the first button
        // leaves the other two statuses unchanged.
        imageButtonFB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
	    			String promoKey = "facebook";
	    			AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", promoKey, null);
                NastavitveHelper.setFbAlertStatus(false, activityTemp);
            	IntentHelper.launchFacebook(activityTemp);
    			dialog.dismiss();
            }
        });
        
        imageButtonTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
	    			String promoKey = "twitter";
	    			AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", promoKey, null);
                NastavitveHelper.setTwitterAlertStatus(false, activityTemp);
            	IntentHelper.launchTwitter(activityTemp);
    			dialog.dismiss();
            }
        });
        
        
        imageButtonInstagram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
	    			String promoKey = "instagram";
	    			AnalitycsHelper.trackEvent(activityTemp, "SocialPopUp", "dialogImage", promoKey, null);
                NastavitveHelper.setInstagramAlertStatus(false, activityTemp);
            	IntentHelper.launchInstagram(activityTemp);
    			dialog.dismiss();
            }
        });
       
        dialog.setTitle(activityTemp.getString(R.string.wantStalk));
        dialog.setIcon(R.drawable.ic_launcher);
        
        int viewSpacingTop = DpiHelper.dpToPx(activityTemp, 10);
        
        dialog.setView(dialogV,  0, viewSpacingTop, 0, 0);



        // Don't Again clears all three statuses at once, while Remind Later changes nothing, so
        // the popup can show again later.
        if (isButtonPopUp) {
	        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activityTemp.getString(R.string.remindLater), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
		           	
		           }  
	 		});
	        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.dontAgain), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
		        	NastavitveHelper.setFbAlertStatus(false, activityTemp);
		           	NastavitveHelper.setTwitterAlertStatus(false, activityTemp);
		           	NastavitveHelper.setInstagramAlertStatus(false, activityTemp);
		           	
		           }  
			});
        } else {
        	// When isButtonPopUp is false, only a positive OK button is added and none of the
        	// statuses change.
        	dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.Ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
		           	
		           }  
	 		});
        }
        
        dialog.show();
        setRedButtonsForLoliPop(activityTemp, dialog, true);
    }
    
    /**
     * Logs a more apps event on every call, then picks the free or the paid layout.
     * isOpenedAutomaticly adds a Don't Again button that saves false through setMoreAppsStatus;
     * the about dialogs call this with false.
     */
    public static void alertMoreApps(final Activity activityTemp, boolean isOpenedAutomaticly) {

		AnalitycsHelper.trackEvent(activityTemp, analitcsPopUpCategory, "more apps", null, null);
    	
    	boolean isFreeApp = AppVersion.isFreeVersion(activityTemp);
    	boolean isAmazonApp = AppVersion.isAmazonversion(activityTemp);
    	
        final AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        String appName =  activityTemp.getString(R.string.app_name);
        appName +=  " v"+TextHelper.getVersionName(activityTemp);
        dialog.setTitle(R.string.moreZomboApps);
        // In portrait the launcher icon is always set. In landscape it is set only when DpiHelper
        // reports a screen size value of 3 or more; below that, the title has no icon.
        final int screenSize = DpiHelper.getScreenSize(activityTemp);
        boolean lancscape = DpiHelper.isOrientationLandscape(activityTemp);
        if (!lancscape) {
			dialog.setIcon(R.drawable.ic_launcher);
        } else {
	        if (screenSize >= 3) {
				dialog.setIcon(R.drawable.ic_launcher);
	        }
        }
        LayoutInflater lInflater = activityTemp.getLayoutInflater();


        View dialogV;
        // The two layouts differ in their promo rows, and the code below assumes the rows it looks
        // up exist in the layout chosen here.
        if (isFreeApp) {
            dialogV = lInflater.inflate(R.layout.picture_dialog_more_apps_free, null);
        } else {
	        dialogV = lInflater.inflate(R.layout.picture_dialog_more_apps_paid, null);
        }

        // The rows pass indexes 0, 1 and 3 to PromoHelper, and the free layout adds index 5.
        // Unlike the about dialogs, these clicks leave the dialog open.
        RelativeLayout promoAppLayout01 = (RelativeLayout) dialogV.findViewById(R.id.promoAppLayout01);
        promoAppLayout01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	PromoHelper.openPromoApp(activityTemp, 0);
            }
        });
        
        RelativeLayout promoAppLayout02 = (RelativeLayout) dialogV.findViewById(R.id.promoAppLayout02);
        promoAppLayout02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	PromoHelper.openPromoApp(activityTemp, 1);
            }
        });
        
        RelativeLayout promoAppLayout04 = (RelativeLayout) dialogV.findViewById(R.id.promoAppLayout04);
        promoAppLayout04.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	PromoHelper.openPromoApp(activityTemp, 3);
            }
        });

        
        if (isFreeApp) {  
        	// promoAppLayout05 is only wired up for the free layout
	        RelativeLayout promoAppLayout05 = (RelativeLayout) dialogV.findViewById(R.id.promoAppLayout05);
	        promoAppLayout05.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	PromoHelper.openPromoApp(activityTemp, 5);
	            }
	        });

        }
        
        // In the isAmazonApp build the first promo row is hidden and the second row's description
        // is replaced.
        if (isAmazonApp) {
        	promoAppLayout01.setVisibility(View.GONE);
        	TextView promoAppTextAbout02 = (TextView) dialogV.findViewById(R.id.promoAppTextAbout02);
        	promoAppTextAbout02.setText(activityTemp.getString(R.string.sucAboutAmazon));
        }
        


        // Top spacing converted through dpToPx, the same as in the other dialogs.
        int viewSpacingTop = DpiHelper.dpToPx(activityTemp, 10);
        
        dialog.setView(dialogV,  0, viewSpacingTop, 0, 0);
        
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.close), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
	           	
	           }  
 		});
        
        // Don't Again appears only when the dialog opened on its own, so opening it from a menu
        // can never switch it off.
        if (isOpenedAutomaticly) {
	        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activityTemp.getString(R.string.dontAgain), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {  
	 	           	NastavitveHelper.setMoreAppsStatus(false, activityTemp);
		           }  
			});
        }

        dialog.show();
        setRedButtonsForLoliPop(activityTemp, dialog, true);
    }
    
    
    public interface CallBackListener {
		void call(int value);
	}
    /**
     * Callback for qualityDialog: it receives the chosen quality value and the int passed in as
     * filePath, unchanged.
     */
    public interface CallBackQualitiyListener {
		void callBackQualitiy(int qualityValue, int filePath);
	}
    /**
     * Callback for qualityDialog2 and qualityDialog3, where filePath is a String passed through
     * unchanged.
     */
    public interface CallBackQualitiyListener2 {
		void callBackQualitiy2(int qualityValue, String filePath);
	}
    
    /**
     * Hides the keyboard for the window that holds viewTemp. Any exception, such as a view with no
     * window, is printed and ignored, so callers need no handling.
     */
    public static void closeSoftInput(Context contextTemp, View viewTemp) {
    	try {
        	InputMethodManager inputManager = (InputMethodManager) contextTemp.getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputManager.hideSoftInputFromWindow(viewTemp.getWindowToken(), 0);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    
    /**
     * Asks for the keyboard with SHOW_IMPLICIT. The platform acts only for a view that has focus,
     * and unlike closeSoftInput this method does not catch exceptions.
     */
    public static void openSoftInput(Context contextTemp, View viewTemp) {
    	InputMethodManager inputManager = (InputMethodManager) contextTemp.getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.showSoftInput(viewTemp, InputMethodManager.SHOW_IMPLICIT);
    	
    }

    
    /**
     * Shows message with a single OK button that only closes the dialog; nothing is reported back
     * to the caller.
     */
    public static void alertOk(String message, Activity activityTemp) {
    	
        AlertDialog dialog = new AlertDialog.Builder(activityTemp).create();
        dialog.setMessage(message);
        
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activityTemp.getString(R.string.Ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {  
	           	
	           }  
		});

        dialog.show();
   }


    
    /**
     * Lists quality choices and reports the pick through the callback, together with imageName.
     * qualityOpt must have at least two entries: index 0 is the low value and index 1 the high
     * value. When qualityOpt[1] is 1, high would equal native, so the list shrinks to low and
     * native.
     */
    public static void qualityDialog2(Activity activityTemp, String imageName, int[] qualityOpt, CallBackQualitiyListener2 callBackQualitiy, DialogInterface.OnCancelListener cancelListener) {
    	final int[] qualityOptionsCopy = qualityOpt;
    	final String localPath = imageName;
    	final CallBackQualitiyListener2 listener = callBackQualitiy;
        
    	String highS = activityTemp.getString(R.string.high);
        String lowS = activityTemp.getString(R.string.low);
        String nativeExpS = activityTemp.getString(R.string.nativeExp);
        
        boolean isHQiNnative = false;
        if (qualityOptionsCopy[1] == 1) {
        	isHQiNnative = true;
        }
        
        CharSequence[] items = {lowS, highS, nativeExpS};
        if (isHQiNnative)
        	items = new CharSequence[] {lowS, nativeExpS};
        
    	
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(activityTemp);
        builder.setTitle(activityTemp.getString(R.string.SelectPicQuality));
        builder.setItems(items, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int item) {
                // Row index maps to a value: 0 sends qualityOpt[0], 1 sends qualityOpt[1] and 2
                // sends the fixed native value 1. For example, qualityOpt {50, 80} gives three
                // rows sending 50, 80 and 1, and {50, 1} gives two rows sending 50 and 1.
                switch (item) {
                    case 0: {
                        listener.callBackQualitiy2(qualityOptionsCopy[0], localPath);
                    	break;
                    }  
                    case 1: {
                        listener.callBackQualitiy2(qualityOptionsCopy[1], localPath);
                    	break;
                    }  
                    case 2: {
                        listener.callBackQualitiy2(1, localPath);
                    	break;
                    }  
                    default: {
                     	break;
                    }
                }
            }
        });
        
        // With no cancel listener, a back press or an outside tap closes the dialog with no
        // callback at all.
        if (cancelListener != null)
        	builder.setOnCancelListener(cancelListener);
        
        AlertDialog alert = builder.create();
        alert.show(); 
    }


    /**
     * Uses the same value mapping as qualityDialog2, but the rows come from QualityAdapter with
     * the quality_item layout. The count passed to getQaulityOptionsList is 3, or 2 when
     * qualityOpt[1] is 1, so the adapter rows must keep the order low, high, native for the switch
     * below to match them.
     */
    public static void qualityDialog3(Activity activityTemp, String imageName, int[] qualityOpt, CallBackQualitiyListener2 callBackQualitiy, DialogInterface.OnCancelListener cancelListener) {
    	final int[] qualityOptionsCopy = qualityOpt;
    	final String localPath = imageName;
    	final CallBackQualitiyListener2 listener = callBackQualitiy;
        
        int qualityItems = 3;
        if (qualityOptionsCopy[1] == 1) {
        	qualityItems = 2;
        }
        
        ArrayList<QualityAdapter.QualityAdapterData> optionsArray = QualityAdapter.getQaulityOptionsList(activityTemp, qualityItems);
        QualityAdapter qualityAdapter = new QualityAdapter(activityTemp, R.layout.quality_item, optionsArray);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activityTemp);
        builder.setTitle(activityTemp.getString(R.string.SelectPicQuality));
        
        
        // Only row positions reach this listener. Position 1 means high in the three-row list and
        // native in the two-row list; both send qualityOpt[1], which is 1 in the two-row case.
        final DialogInterface.OnClickListener listener2 =  new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int item) {
            switch (item) {
                case 0: {
                    listener.callBackQualitiy2(qualityOptionsCopy[0], localPath);
                	break;
                }  
                case 1: {
                    listener.callBackQualitiy2(qualityOptionsCopy[1], localPath);
                	break;
                }  
                case 2: {
                    listener.callBackQualitiy2(1, localPath);
                	break;
                }  
                default: {
                 	break;
                }
            }
        	}
        };        
        builder.setAdapter(qualityAdapter, listener2);
        
        
        if (cancelListener != null)
        	builder.setOnCancelListener(cancelListener);
        
        AlertDialog alert = builder.create();
        alert.show(); 
    }

    
    
    /**
     * Identical to qualityDialog2, except that the path is an int and the result goes to
     * CallBackQualitiyListener.
     */
    public static void qualityDialog(Activity activityTemp, int filePath, int[] qualityOpt, CallBackQualitiyListener callBackQualitiy, DialogInterface.OnCancelListener cancelListener) {
    	final int[] qualityOptionsCopy = qualityOpt;
    	final int localPath = filePath;
    	final CallBackQualitiyListener listener = callBackQualitiy;
        
    	String highS = activityTemp.getString(R.string.high);
        String lowS = activityTemp.getString(R.string.low);
        String nativeExpS = activityTemp.getString(R.string.nativeExp);
        
        boolean isHQiNnative = false;
        if (qualityOptionsCopy[1] == 1) {
        	isHQiNnative = true;
        }
        
        CharSequence[] items = {lowS, highS, nativeExpS};
        if (isHQiNnative)
        	items = new CharSequence[] {lowS, nativeExpS};
        
    	
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(activityTemp);
        builder.setTitle(activityTemp.getString(R.string.SelectPicQuality));
        // Same row-to-value mapping as qualityDialog2: rows 0 and 1 read qualityOpt, and row 2
        // always sends 1.
        builder.setItems(items, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        listener.callBackQualitiy(qualityOptionsCopy[0], localPath);
                    	break;
                    }  
                    case 1: {
                        listener.callBackQualitiy(qualityOptionsCopy[1], localPath);
                    	break;
                    }  
                    case 2: {
                        listener.callBackQualitiy(1, localPath);
                    	break;
                    }  
                    default: {
                     	break;
                    }
                }
            }
        });
        
        if (cancelListener != null)
        	builder.setOnCancelListener(cancelListener);
        
        AlertDialog alert = builder.create();
        alert.show(); 
    }

    
    
    
    
    
    /**
     * Wraps message in a scrollable TextView, for example to use as a dialog view. Linkify.ALL
     * marks web addresses, email addresses, phone numbers and map addresses, and
     * LinkMovementMethod is what makes those spans respond to taps.
     */
    public static ScrollView linkifyText(String message, Activity activityTemp) {

    	ScrollView svMessage= new ScrollView(activityTemp);
    	TextView tvMessage= new TextView(activityTemp);
        SpannableString spanText = new SpannableString(message);
        Linkify.addLinks(spanText, Linkify.ALL);
        tvMessage.setText(spanText);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // setPadding takes raw pixels, so this inset looks smaller on denser screens.
        svMessage.setPadding(14, 2, 10, 12);              
        svMessage.addView(tvMessage);
        
        return svMessage;
    }
    
    /**
     * Renders v into a new width-by-height ARGB_8888 bitmap at four bytes per pixel, so 1080 by
     * 1080 needs about 4.67 million bytes. A width or height of zero or less makes createBitmap
     * throw IllegalArgumentException.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height, Rect rectToSave)
    {
    	Log.i("MemePanel", "layoutWidth: "+width);
    	Log.i("MemePanel", "layoutHeight: "+height);
    	
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);       
        Canvas c = new Canvas(b);
        // Lays the view out to rectToSave, which changes its bounds in the parent until the next
        // layout pass. Drawing starts at the bitmap's top-left corner, and anything beyond width
        // or height is cut off.
        v.layout(rectToSave.left, rectToSave.top, rectToSave.right, rectToSave.bottom);
        v.draw(c);
        return b;
    }






    
    /**
     * Only on API 21 and 22, it colours the positive, negative and neutral buttons with
     * actionBarRdeca. When isLayoutVertical is true, it also right-aligns the buttons and stacks
     * them by making their parent LinearLayout vertical. It must run after show(). All steps share
     * one try, so the first exception stops the rest and is only printed.
     */
    public static void setRedButtonsForLoliPop(Context contextTemp, AlertDialog dialogTemp, boolean isLayoutVertical) {
    	if (isLoliPop) {
    		try {
		    	int redColor = contextTemp.getResources().getColor(R.color.actionBarRdeca);
		    	
		    	Button button1 = dialogTemp.getButton(AlertDialog.BUTTON_POSITIVE);
		    	// The cast assumes the buttons sit in a LinearLayout; any other parent type throws
		    	// ClassCastException, which the catch block absorbs.
		    	if (isLayoutVertical)
		    		((LinearLayout.LayoutParams)button1.getLayoutParams()).gravity = Gravity.RIGHT;
		    	button1.setTextColor(redColor);
		    	
		    	Button button2 = dialogTemp.getButton(AlertDialog.BUTTON_NEGATIVE);
		    	if (isLayoutVertical)
		    		((LinearLayout.LayoutParams)button2.getLayoutParams()).gravity = Gravity.RIGHT;
		    	button2.setTextColor(redColor);
		    	
		    	Button button3 = dialogTemp.getButton(AlertDialog.BUTTON_NEUTRAL);
		    	if (isLayoutVertical)
		    		((LinearLayout.LayoutParams)button3.getLayoutParams()).gravity = Gravity.RIGHT;
		    	button3.setTextColor(redColor);
		    	
		    	// The neutral button's parent is used as the container of all three buttons. Its
		    	// orientation and gravity are set after the buttons' own gravities, so that the
		    	// stacked buttons line up on the right.
		    	if (isLayoutVertical) {
			    	LinearLayout llTemp = (LinearLayout)button3.getParent();
			    	llTemp.setOrientation(LinearLayout.VERTICAL);
			    	llTemp.setGravity(Gravity.RIGHT);
		    	}
    		} catch(Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }
}
