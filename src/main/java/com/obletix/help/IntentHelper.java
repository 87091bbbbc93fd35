/*
 * Static helpers that build and start Android intents. They share an image file through a chooser,
 * hand a picked image back to the activity that started this one, open store, web and social
 * pages, compose emails, and start the gallery picker or the camera. A second group decodes images
 * at reduced size. getBitmapFromUri, getQualityOptions and their variants resolve a URI to a file
 * path through getPath and fall back to the content stream when no existing file is found there.
 * They read only the bounds and pass them to calculateBitmapScale to get a power-of-two sample
 * size. Store links are chosen from the AppVersion flags, and when no activity can open a store
 * link a centred toast is shown instead of an exception.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.obletix.memegen6source.AppVersion;
import com.obletix.memegen6source.R;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class IntentHelper {
	
	private static final String LOG_TAG = "IntentHelper";
	
	/**
	 * Request code passed to startActivityForResult by sharePictureToFbMessengerOld; the caller's
	 * onActivityResult receives it back. sendPhotoPickerIntent passes the same literal 1.
	 */
	private static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;
	
	/**
	 * Sent as an extra with the direct messenger share, together with the app id below; both go
	 * under the extra key names that follow.
	 */
	private static final int PROTOCOL_VERSION = 20141218;
	private static final String YOUR_APP_ID = "YOUR_FACEBOOK_APP_ID";

	private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
	private static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
	private static final String EXTRA_REPLY_TOKEN = "com.facebook.orca.extra.REPLY_TOKEN";
	
	public static final String Messenger_EXTRA_IS_REPLY = "com.facebook.orca.extra.IS_REPLY";

	public static String string_ZombodDroidEmail = "contact@mail.example";
	public static final String fbPageUrl = "https://www.facebook.com/ExampleMemePage";
	public static final String amazonStoreLink = "http://www.amazon.com/gp/mas/dl/android?asin=B00AAFXGEW";
	public static final String amazonStoreFreeLink = "http://www.amazon.com/gp/mas/dl/android?asin=B00EBXURYQ";
	public static final String amazonFbFreeLink = "http://www.amazon.com/gp/mas/dl/android?asin=B00YHC2M12";
	/**
	 * Listing links used only by openFbMessengerOnStore, chosen by the Amazon build flag.
	 */
	private static String gPlayFbMessengerLink = "market://details?id=com.facebook.orca";
	private static String amazonFbMessengerLink = "http://www.amazon.com/gp/mas/dl/android?asin=B00KZ6WRAA";
	public static final String gPlayFbFreeLink = "market://details?id=com.obletix.memefbmessenger";
	public static final String gPlayPaidLink = "market://details?id=com.obletix.MemeGeneratorFullGplay";
	public static final String gPlayFreeLink = "market://details?id=com.obletix.MemeGenerator";
	public static final String gPlayCombinerLink = "market://details?id=com.obletix.imagecombinerfree";
	public static final String AmazonCombinerLink = "http://www.amazon.com/gp/mas/dl/android?asin=B00FAP86DS";
	
	private static int currentapiVersion = Build.VERSION.SDK_INT;
	
	/**
	 * Account names appended to the app-scheme and web profile URLs built by launchTwitter,
	 * launchInstagram and launchGooglePlus.
	 */
	private static final String twitterUsername = "ExampleMemeAccount";
	private static final String instagramUsername = "examplememeaccount";
	private static final String googlePlusUsername = "+LadyGaga";
	
	private static String documetnStartPath = "/document/";
	public static void sharePictureSimple(Context context, File imageFile) {
		Uri uri = Uri.fromFile(imageFile);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		Intent chooserIntent = Intent.createChooser(intent, null);
		context.startActivity(chooserIntent);
	}
	/**
	 * Builds three send intents for the same file URI: the standard ACTION_SEND and two SEND_MSG
	 * action strings. The chooser lists apps for the first one, and EXTRA_INITIAL_INTENTS adds
	 * entries for the other two ahead of that list when some app handles them. The type is fixed
	 * to image/jpeg whatever the file holds.
	 */
	public static void sharePicture(Context context, File imageFile) {

		Uri uri = Uri.fromFile(imageFile);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		Intent shareIntent2 = new Intent("android.intent.action.SEND_MSG");
		Intent shareIntent3 = new Intent("com.htc.intent.action.SEND_MSG");
		shareIntent.setType("image/jpeg");
		shareIntent2.setType("image/jpeg");
		shareIntent3.setType("image/jpeg");

		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent3.putExtra(Intent.EXTRA_STREAM, uri);
		Intent chooserIntent = Intent.createChooser(shareIntent,
				"Send your picture using:");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { shareIntent2, shareIntent3 });
		context.startActivity(chooserIntent);
	}

	public static void sharePicture2(Context context, File imageFile) {

		Uri uri = Uri.fromFile(imageFile);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		Intent shareIntent2 = new Intent("android.intent.action.SEND_MSG");
		Intent shareIntent3 = new Intent("com.htc.intent.action.SEND_MSG");
		shareIntent.setType("image/*");
		shareIntent2.setType("image/*");
		shareIntent3.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent3.putExtra(Intent.EXTRA_STREAM, uri);
		Intent chooserIntent = Intent.createChooser(shareIntent, null);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { shareIntent2, shareIntent3 });
		context.startActivity(chooserIntent);
	}
	
	
     /**
      * Targets one package with setPackage, so the send goes straight to that app and no chooser
      * is shown. queryIntentActivities is checked first because startActivityForResult would throw
      * ActivityNotFoundException if the package is missing. In that case the user is sent to the
      * app's store listing instead. A successful share reports back under request code 1.
      */
     public static void sharePictureToFbMessengerOld(Activity act, File imageFile) {
         
         // Create the Intent
         Uri uri = Uri.fromFile(imageFile);
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setPackage("com.facebook.orca");
         intent.setType("image/*");
         intent.putExtra(Intent.EXTRA_STREAM, uri);
         intent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION);
         intent.putExtra(EXTRA_APP_ID, YOUR_APP_ID);

         // Start the Activity
         PackageManager pm = act.getPackageManager();
         List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
         boolean isIntentSafe = activities.size() > 0;
         if (isIntentSafe) {
             act.startActivityForResult(intent, SHARE_TO_MESSENGER_REQUEST_CODE);
         } 
         else {
 			openFbMessengerOnStore(act);
 	 	}
     }
     /**
      * Answers an activity that started this one for a result. The picked image URI goes in as the
      * data with an "isAttachement" flag, and finish() then delivers it. Unlike returnAttachement,
      * the reply intent carries the ACTION_SEND action.
      */
     public static void replyPictureToFbMessengerv3(Activity act, Uri uri) {
             
          
             Log.i("IntentHelper", "replyPictureToFbMessengerv3");
             // Build intent with extras and data
             Intent replyIntent = new Intent(android.content.Intent.ACTION_SEND);
        
             replyIntent.setData(uri);
             replyIntent.putExtra("isAttachement", true);
             // Set the result and finish
             act.setResult(Activity.RESULT_OK,replyIntent);
             act.finish();
     }
	
	/**
	 * getFileStreamPath turns the bare name into a file inside the app's private files directory;
	 * otherwise this matches sharePicture.
	 */
	public static void sharePictureFromInternal(Context context, String internalPath) {

		File imageFile = context.getFileStreamPath(internalPath);
		Uri uri = Uri.fromFile(imageFile);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		Intent shareIntent2 = new Intent("android.intent.action.SEND_MSG");
		Intent shareIntent3 = new Intent("com.htc.intent.action.SEND_MSG");
		shareIntent.setType("image/jpeg");
		shareIntent2.setType("image/jpeg");
		shareIntent3.setType("image/jpeg");

		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent2.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent3.putExtra(Intent.EXTRA_STREAM, uri);
		Intent chooserIntent = Intent.createChooser(shareIntent,
				"Send your picture using:");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { shareIntent2, shareIntent3 });
		context.startActivity(chooserIntent);
	}
	
	/**
	 * Starts the send directly, without a chooser, so the system resolves a handler for image/gif.
	 * If nothing handles it, the ActivityNotFoundException from startActivity is not caught here.
	 */
	public static void sharePicture2(Context context, String cvsFullPath) {


		final File file = new File(cvsFullPath);

        final Uri uri = Uri.fromFile(file);
        
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        
        context.startActivity(intent);
	}
	
	/**
	 * Converts the file to a file: URI and delegates, so both overloads return the same reply
	 * shape.
	 */
	public static void returnAttachement(Activity act, File imageFile) {
		Uri uri = Uri.fromFile(imageFile);
		returnAttachement(act, uri);
	}
	/**
	 * Hands the image URI back to the calling activity with the "isAttachement" extra set.
	 * setResult must come before finish(), because finishing is what delivers the result.
	 */
	public static void returnAttachement(Activity act, Uri uri) {
		Intent replyIntent = new Intent();
		replyIntent.putExtra("isAttachement", true);
        replyIntent.setData(uri);
		// Set the result and finish
		act.setResult(Activity.RESULT_OK,replyIntent);
		act.finish();
	}

	public static void openPicture(Context context, File imageFile) {
		Uri uri = Uri.fromFile(imageFile);
    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

    	Uri hacked_uri = Uri.parse("file://" + uri.getPath());
    	intent.setDataAndType(hacked_uri, "image/*");
    	context.startActivity(intent);
    }

	public static void launchBrowser(Context context, String linkToWeb) {
		
		String noviUrl = popraviUrl(linkToWeb);
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(noviUrl);
	    i.setData(u);
	    context.startActivity(i);
		
	}
	
	/**
	 * Opens a market: or web link. When no installed app handles the scheme, the
	 * ActivityNotFoundException is caught and a long, centred toast shows the noGooglePlay string.
	 */
	public static void launchgPlay(Context context, String link) {
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(link);
	    i.setData(u);
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
	    	
	    	
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	}
	
	
	/**
	 * Opens the fixed amazonStoreLink listing. On failure it shows the same noGooglePlay toast as
	 * the other store launchers.
	 */
	public static void launchAmazonStore(Context context) {
		String url = amazonStoreLink;
		
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(url);
	    i.setData(u);
		
		
		
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
	    	
	    	
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	}
	
	/**
	 * Same as the fixed-link overload, but with a caller-supplied URL.
	 */
	public static void launchAmazonStore(Context context, String url) {
		
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(url);
	    i.setData(u);
		
		
		
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
	    	
	    	
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	}
	
	/**
	 * Picks the listing for this build from three AppVersion flags, then opens it with the toast
	 * fallback.
	 */
	public static void openRateApp(Context context) {
		boolean isFreeVersion = AppVersion.isFreeVersion(context);
		boolean isAmazonVersion = AppVersion.isAmazonversion(context);
		boolean isFbMsgVersion = AppVersion.isFbMsgVersion(context);
		
		
		String url;
		// Trace of the choice: free+Amazon gives amazonStoreFreeLink, or amazonFbFreeLink when the
		// messenger flag is set. Free+other gives gPlayFreeLink, or gPlayFbFreeLink with the
		// messenger flag. Paid builds ignore the messenger flag: Amazon gives amazonStoreLink,
		// anything else gives gPlayPaidLink.
		if (isFreeVersion) {
			if (isAmazonVersion) {
				url = amazonStoreFreeLink;
			
				if (isFbMsgVersion) {
					url = amazonFbFreeLink;
				}
			}
			
			else {
				url = gPlayFreeLink;
				
				if (isFbMsgVersion) {
					url = gPlayFbFreeLink;
				}
				
				
			}
		}
		else {
			url = gPlayPaidLink;
			if (isAmazonVersion) {
				url = amazonStoreLink;
			}
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(url);
	    i.setData(u);
		
		
		
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
	    	
	    	
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	}
	
	/**
	 * Opens the listing URL the caller passes in, with the same toast fallback as the other store
	 * launchers.
	 */
	public static void openRateApp(Context context, String url) {
		boolean isFreeVersion = AppVersion.isFreeVersion(context);
		boolean isAmazonVersion = AppVersion.isAmazonversion(context);
		
		
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(url);
	    i.setData(u);
		
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
	    	
	    	
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
	}
	
	public static void openCombinerOnStore(Context context) {
		boolean isFreeVersion = AppVersion.isFreeVersion(context);
		boolean isAmazonVersion = AppVersion.isAmazonversion(context);
		
		String url;
		// Both branches of the free check end the same way, so only the Amazon flag decides the
		// link: AmazonCombinerLink for Amazon builds, gPlayCombinerLink otherwise.
		if (isFreeVersion) {
			if (isAmazonVersion) {
				url = IntentHelper.AmazonCombinerLink;
			}
			else {
				url = IntentHelper.gPlayCombinerLink;
			}
		}
		else {
			url = IntentHelper.gPlayCombinerLink;
			if (isAmazonVersion) {
				url = IntentHelper.AmazonCombinerLink;
			}
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(url);
	    i.setData(u);
		
		
		
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
		 
	}
	/**
	 * Opens the messenger app's store page from the store this build targets.
	 * sharePictureToFbMessengerOld calls it when that app is not installed.
	 */
	public static void openFbMessengerOnStore(Context context) {
		boolean isAmazonVersion = AppVersion.isAmazonversion(context);		
		
		String url;
		if (isAmazonVersion) {
			url = amazonFbMessengerLink;
		}
		else {
			url = gPlayFbMessengerLink;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri u = Uri.parse(url);
	    i.setData(u);
		
		
		
	    try {
	    	context.startActivity(i);
	    } catch (android.content.ActivityNotFoundException e) {
	    	
			String noGPlay = context.getString(R.string.noGooglePlay);
			Toast toast = Toast.makeText(context, noGPlay, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	    }
		 
	}
	
	
	public static void launchFacebook(Context context) {


	    try {
	        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + fbPageUrl);
	        
	        Intent i = new Intent(Intent.ACTION_VIEW, uri);
	        context.startActivity(i);
	    } catch (Exception e) {
	        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPageUrl));
	        try {
	        	context.startActivity(i);
	        }
	        catch (Exception e2) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(fbPageUrl));
	        	context.startActivity(intent);
	        }
	  } 


	}
	
	/**
	 * Tries the app's own URI scheme first; any exception moves on to the web profile URL. If that
	 * also fails, only the stack trace is printed, so no exception from either start escapes.
	 */
	public static void launchTwitter(Context context) {
		try {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitterUsername)));
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitterUsername)));
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}
	
	/**
	 * setPackage limits the view intent to the Instagram app. If it is absent, startActivity
	 * throws ActivityNotFoundException and the web profile opens with no package limit. A failure
	 * of that second start is not caught.
	 */
	public static void launchInstagram(Context context) {
		Uri uri = Uri.parse("http://instagram.com/_u/" + instagramUsername);
	    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

	    likeIng.setPackage("com.instagram.android");

	    try {
	    	context.startActivity(likeIng);
	    } catch (ActivityNotFoundException e) {
	    	context.startActivity(new Intent(Intent.ACTION_VIEW,
	    			Uri.parse("http://instagram.com/" + instagramUsername)));
	    }
	}
	
	/**
	 * Opens the web profile with no fallback; an ActivityNotFoundException from startActivity
	 * reaches the caller.
	 */
	public static void launchGooglePlus(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://plus.google.com/" + googlePlusUsername + "/posts")));
	}
	/**
	 * The message/rfc822 type narrows the chooser to apps that declare email handling. EXTRA_EMAIL
	 * must be a String array even for a single recipient. The subject switches on the messenger
	 * build flag.
	 */
	public static void sendEmail(Context context, String mail) {
		Intent i = new Intent(Intent.ACTION_SEND);
		String subject = "Meme Generator for Android";
		boolean isFbMsgVersion = AppVersion.isFbMsgVersion(context);
		if (isFbMsgVersion) {
			subject = "Memes for Messenger Android";
		}
		
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, "");
		context.startActivity(Intent.createChooser(i, "Select email application."));
	}

	/**
	 * ACTION_SENDTO with a mailto: URI offers only apps that handle mailto. No type is set,
	 * because setType would clear that data URI.
	 */
	public static void sendEmail02(Context context, String mail) {

		
	    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	            "mailto", mail, null));
		String subject = "Meme Generator for Android";
		boolean isFbMsgVersion = AppVersion.isFbMsgVersion(context);
		if (isFbMsgVersion) {
			subject = "Memes for Messenger Android";
		}
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(i, "Select email application."));
	}
	
	/**
	 * Recipient for both report methods below.
	 */
	private static String reportEmailAdress = "report@mail.example";
	
	/**
	 * Prefills a report email that names the meme and its captions, sent through a chooser with no
	 * title.
	 */
	public static void sendReportEmail(Context context, String memeName, String captionText) {
		Intent i = new Intent(Intent.ACTION_SEND);
		String subject = "Report Meme";
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { reportEmailAdress });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append("Meme: ");
		textBuilder.append(memeName);
		textBuilder.append("\n\n");
		textBuilder.append("Captions:");
		
		// Body trace: memeName "Cat" with null captions gives "Meme: Cat\n\nCaptions: None\n\n".
		// With captions "Hi" it gives "Meme: Cat\n\nCaptions:\nHi\n". StringBuilder appends a null
		// memeName as the text "null".
		if (captionText == null) {
			textBuilder.append(" None");
			textBuilder.append("\n\n");
		} else {
			textBuilder.append("\n");
			textBuilder.append(captionText);
			textBuilder.append("\n");
		}
		
		
		String mailText = textBuilder.toString();
		i.putExtra(Intent.EXTRA_TEXT, mailText);
		
		context.startActivity(Intent.createChooser(i, null));
		
	}
	/**
	 * Same report body as sendReportEmail, but sent through the mailto: route, which offers only
	 * apps that handle mailto.
	 */
	public static void sendReportEmail02(Context context, String memeName, String captionText) {
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", reportEmailAdress, null));
        
		String subject = "Report Meme";
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { reportEmailAdress });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append("Meme: ");
		textBuilder.append(memeName);
		textBuilder.append("\n\n");
		textBuilder.append("Captions:");
		
		if (captionText == null) {
			textBuilder.append(" None");
			textBuilder.append("\n\n");
		} else {
			textBuilder.append("\n");
			textBuilder.append(captionText);
			textBuilder.append("\n");
		}
		
		
		String mailText = textBuilder.toString();
		i.putExtra(Intent.EXTRA_TEXT, mailText);
		
		context.startActivity(Intent.createChooser(i, null));
		
	}
	
	/**
	 * Sends the caller's stack trace as the body of an email to the fixed contact address.
	 */
	public static void sendErrorEmail(Context context, String stackTrace) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "Meme Generator Error Report");
		i.putExtra(Intent.EXTRA_TEXT, stackTrace);
		context.startActivity(Intent.createChooser(i, "Select email application."));
	}
	
	
	/**
	 * The user picks any image through ACTION_GET_CONTENT. The chosen content URI arrives in the
	 * caller's onActivityResult under request code 1.
	 */
	public static void sendPhotoPickerIntent(Activity act) {
		// Photo from gallery
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		act.startActivityForResult(Intent.createChooser(intent, null), 1);

	}
	
	

	/**
	 * resolveActivity checks that a camera app exists, because starting the intent without one
	 * would throw. EXTRA_OUTPUT asks the camera to write the full-size photo into cameraFile. The
	 * result comes back under request code 2, and a centred toast is shown when no camera app
	 * exists.
	 */
	public static void sendCameraIntent(Activity act, File cameraFile) {
		// Camera intent
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile));
			act.startActivityForResult(takePictureIntent, 2);
		}

		else {

			Toast toast = Toast.makeText(act, act.getString(R.string.noCameraApp),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	}

	/**
	 * Decodes the image behind a URI at reduced size. The first pass reads only the bounds. The
	 * sample size is then either the caller's scaleSet (when 1 or more) or, for scaleSet below 1,
	 * the power of two that brings both sides to 1024 or less. Example: 3000x2000 with scaleSet 0
	 * gives scale 4, for roughly 750x500. The result is null when the image is still too large
	 * after ten halvings.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, int scaleSet, Activity act) throws Exception {
		Log.i("IntentHelper", "getBitmapFromUri START");

		Bitmap bmp;
		Uri selectedImageUri = uri;
		int scale;

		String filemanagerstring = selectedImageUri.getPath();

		String selectedImagePath = getPath(selectedImageUri, act);

		String imagePath;

		// The MediaStore DATA path wins; otherwise the URI's own path is tried, which may not be a
		// real file for content: URIs.
		if (selectedImagePath != null) {
			imagePath = selectedImagePath;
		} else {
			imagePath = filemanagerstring;
		}
		Log.i("getBitmapFromUri", "imagePath: " + imagePath);

		// A missing file, or an exception from new File (for example a NullPointerException when
		// imagePath is null), switches to reading through the content resolver.
		boolean isStream = false;
		try {
			File fileTest = new File(imagePath);
			if (!fileTest.exists()) {
				isStream = true;
			}
		} catch (Exception e) {
			isStream = true;
		}

		if (isStream) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds the decoder only fills outWidth and outHeight and returns no
			// bitmap, so the full image is never loaded just to measure it.
			opts.inJustDecodeBounds = true;
			InputStream is = act.getContentResolver().openInputStream(
					selectedImageUri);

			bmp = BitmapFactory.decodeStream(is, null, opts);
			scale = 1;
			if (scaleSet < 1) {
				scale = calculateBitmapScale(opts, 1024);
			} else {
				scale = scaleSet;
			}

			BitmapFactory.Options bfo = new BitmapFactory.Options();
			if (bmp != null) {
				bmp.recycle();
			}
			// A scale below 1 can only be the -1 returned by calculateBitmapScale, because a
			// caller scaleSet below 1 is always replaced by the computed value. The stream is
			// closed and null is returned.
			if (scale < 1) {
				bmp = null;
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The bounds pass has already read from the first stream, so it is closed and a
				// fresh stream is opened for the real decode.
				bfo.inJustDecodeBounds = false;
				bfo.inSampleSize = scale;
				is = act.getContentResolver().openInputStream(
						selectedImageUri);
				bmp = BitmapFactory.decodeStream(is, null, bfo);

				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else {
			// An existing file is decoded by path in the same two passes. No stream is opened
			// here, so nothing needs closing.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			bmp = BitmapFactory.decodeFile(imagePath, opts);
			scale = 1;
			if (scaleSet < 1) {
				scale = calculateBitmapScale(opts, 1024);
			} else {
				scale = scaleSet;
			}

			BitmapFactory.Options bfo = new BitmapFactory.Options();
			if (bmp != null) {
				bmp.recycle();
			}
			if (scale < 1) {
				bmp = null;
			} else {
				bfo.inJustDecodeBounds = false;
				bfo.inSampleSize = scale;
				bmp = BitmapFactory.decodeFile(imagePath, bfo);
			}

		}
		return bmp;
	}

	/**
	 * The same two-pass decode as getBitmapFromUri, applied to a file path. scaleSet below 1 means
	 * automatic scaling to 1024, and the result is null when that scaling fails.
	 */
	public static Bitmap getBitmapFromPath(String path, int scaleSet)
			throws Exception {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		if (scaleSet < 1) {
			scale = calculateBitmapScale(opts, 1024);
		} else {
			scale = scaleSet;
		}

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		if (bmp != null) {
			bmp.recycle();
		}
		if (scale < 1) {
			bmp = null;
		} else {
			bfo.inJustDecodeBounds = false;
			bfo.inSampleSize = scale;
			bmp = BitmapFactory.decodeFile(path, bfo);
		}

		return bmp;
	}
	
	/**
	 * The scale is always computed automatically, with binSize as the longest allowed side, so
	 * callers choose the preview size rather than the sample size. The result is null when the
	 * image needs more than nine halvings.
	 */
	public static Bitmap getBitmapPreviewFromPath(String path,
			int binSize, Activity act) throws Exception {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		int scale = calculateBitmapScale(opts, binSize);
		

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		if (bmp != null) {
			bmp.recycle();
		}
		if (scale < 1) {
			bmp = null;
		} else {
			bfo.inJustDecodeBounds = false;
			bfo.inSampleSize = scale;
			bmp = BitmapFactory.decodeFile(path, bfo);
		}
		return bmp;
	}

	/**
	 * Returns the smallest power of two (1 up to 512) that brings both sides to maxLength or less,
	 * or -1 when nine halvings are not enough. Example: 3000x2000 with max 1024 goes to 1500x1000
	 * (scale 2), then 750x500, and returns 4. Integer division rounds each half down, so 2049
	 * counts as 1024 after one halving. Bounds of zero or less pass the first check and return 1.
	 */
	public static int calculateBitmapScale(BitmapFactory.Options opts,
			int maxLength) {
		int width = opts.outWidth;
		int height = opts.outHeight;
		int scale = 1;
		for (int i = 1; i <= 10; i++) {
			if (width <= maxLength && height <= maxLength) {
				return scale;
			}
			width /= 2;
			height /= 2;
			scale = scale * 2;
		}

		// still too large after ten halvings
		return -1;
	}

	/**
	 * Looks up the MediaStore DATA column for the URI; a file: URI is its own path. It returns null
	 * when there is no cursor or no such column. An empty cursor also gives null, because the
	 * getString failure is swallowed.
	 */
	public static String getPath(Uri uri, Context act) {
		String path = null;
		// A file: URI already names its path, so it is returned without querying the content
		// resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.getContentResolver().query(uri, projection, null,
					null, null);
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				} finally {
					// The finally block closes the cursor even when the column lookup or read
					// throws.
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return path;
	}
	
	private static String popraviUrl(String stariUrl) {
		String noviUrl = stariUrl;

		if (!stariUrl.startsWith("http://") && !stariUrl.startsWith("https://"))
			noviUrl = "http://" + stariUrl;

		return noviUrl;
	}
	
	/**
	 * Resolves a URI the same way getBitmapFromUri does, logging both candidates, but does not
	 * check that the file exists. The result is null when neither getPath nor uri.getPath() yields
	 * a value.
	 */
	public static String getLocalPath(Uri uri, Activity act) {
		String imagePath = "";

		Uri selectedImageUri = uri;

		String filemanagerstring = selectedImageUri.getPath();


		String selectedImagePath = getPath(selectedImageUri, act);

		if (selectedImagePath != null) {
			Log.i("PICK image", selectedImagePath);
		}
		else {
			Log.i("PICK image", "selectedImagePath is null");
		}
		
		if (filemanagerstring != null) {
			Log.i("PICK image", filemanagerstring);
		}
		else {
			Log.i("PICK image", "filemanagerstring is null");
		}
		
		if (selectedImagePath != null) {
			imagePath = selectedImagePath;
		} else {
			imagePath = filemanagerstring;
		}

		Log.i("getLocalPath", "imagePath: " + imagePath);
		return imagePath;
	}
	
	/**
	 * Returns the sample sizes for the 1024 and 2048 caps, or a single element when they are
	 * equal. Example: 3000x2000 gives {4, 2}, and 800x600 gives {1}. An entry can be -1 when that
	 * cap needs more than nine halvings. Without a MediaStore or file: path, the bounds are read
	 * from the content stream.
	 */
	public static int[] getQualityOptions2(Uri uri, Activity act) throws Exception {

		int[] returnArray;
		String localPath = getLocalPath2(uri, act);
		
		if (localPath == null) {
			int smallestDimention;
			int biggestDimention;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream is = act.getContentResolver().openInputStream(uri);

			BitmapFactory.decodeStream(is, null, opts);

			smallestDimention = calculateBitmapScale(opts, 1024);
			biggestDimention = calculateBitmapScale(opts, 2048);

			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (smallestDimention == biggestDimention) {
				returnArray = new int[] { smallestDimention };
				Log.i(LOG_TAG, "getQualityOptions2 return");
			} else {
				returnArray = new int[] { smallestDimention, biggestDimention };
				Log.i(LOG_TAG, "getQualityOptions2 return");
			}	
		}
		
		else {
			int smallestDimention;
			int biggestDimention;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localPath, opts);
			smallestDimention = calculateBitmapScale(opts, 1024);
			biggestDimention = calculateBitmapScale(opts, 2048);
			if (smallestDimention == biggestDimention) {
				returnArray = new int[] { smallestDimention };
				Log.i(LOG_TAG, "getQualityOptions2 return");
			} else {
				returnArray = new int[] { smallestDimention, biggestDimention };
				Log.i(LOG_TAG, "getQualityOptions2 return");
			}
		}

		
		
		return returnArray;
	}
	/**
	 * True exactly when getLocalPath2 finds a path, either from a file: URI or the MediaStore DATA
	 * column. Whether the file exists is not checked.
	 */
	public static boolean isThisUriAFIle(Uri uri, Context context) {
		String localPath = getLocalPath2(uri, context);
		boolean isFile = false;
		if (localPath == null) {
			isFile = false;
		}
		else {
			isFile = true;
		}
		
		return isFile;
	}

	/**
	 * Returns getPath's result unchanged. The path may be null, and it need not exist on disk.
	 */
	public static String getLocalPath2(Uri uri, Context context) {
		String filePath = null;
		filePath = getPath(uri, context);
		if (filePath != null) {
			File fileToCheck = new File(filePath);
			if (fileToCheck.exists()) {
				
			}
		}
		
		return filePath;
	}
	
	/**
	 * Combines getBitmapFromUri's path resolution (MediaStore path, then the URI's own path, then
	 * the stream when no file exists) with the two-cap computation of getQualityOptions2. The
	 * return shape is the same: one entry when both caps agree, two otherwise.
	 */
	public static int[] getQualityOptions(Uri uri, Activity act) throws Exception {
		Log.i(LOG_TAG, "getQualityOptions START");

		int[] returnArray;

		int smallestDimention;
		int biggestDimention;
		
		Uri selectedImageUri = uri;

		String filemanagerstring = selectedImageUri.getPath();

		String selectedImagePath = getPath(selectedImageUri, act);

		if (selectedImagePath != null) {
			Log.i("PICK image", selectedImagePath);
		}
		else {
			Log.i("PICK image", "selectedImagePath is null");
		}
		
		if (filemanagerstring != null) {
			Log.i("PICK image", filemanagerstring);
		}
		else {
			Log.i("PICK image", "filemanagerstring is null");
		}
		
		String imagePath;
		if (selectedImagePath != null) {
			imagePath = selectedImagePath;
		} else {
			imagePath = filemanagerstring;
		}

		Log.i("getQualityOptions", "imagePath: " + imagePath);

		boolean isStream = false;
		try {
			File fileTest = new File(imagePath);
			if (!fileTest.exists()) {
				isStream = true;
			}
		} catch (Exception e) {
			isStream = true;
		}

		if (isStream) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream is = act.getContentResolver().openInputStream(uri);

			BitmapFactory.decodeStream(is, null, opts);

			smallestDimention = calculateBitmapScale(opts, 1024);
			biggestDimention = calculateBitmapScale(opts, 2048);

			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (smallestDimention == biggestDimention) {
				returnArray = new int[] { smallestDimention };
				Log.i(LOG_TAG, "getQualityOptions return");
			} else {
				returnArray = new int[] { smallestDimention, biggestDimention };
				Log.i(LOG_TAG, "getQualityOptions return");
			}

		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(imagePath, opts);
			smallestDimention = calculateBitmapScale(opts, 1024);
			biggestDimention = calculateBitmapScale(opts, 2048);
			if (smallestDimention == biggestDimention) {
				returnArray = new int[] { smallestDimention };
				Log.i(LOG_TAG, "getQualityOptions return");
			} else {
				returnArray = new int[] { smallestDimention, biggestDimention };
				Log.i(LOG_TAG, "getQualityOptions return");
			}
		}
		return returnArray;
	}
	
	/**
	 * Same two-cap result for a file path, with no stream fallback. When the file cannot be
	 * decoded, the bounds stay at or below zero and both caps give 1, so the result is {1}.
	 */
	public static int[] getQualityOptions(String imagePath, Activity act) {

		int[] returnArray;
		
		int smallestDimention;
		int biggestDimention;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, opts);
		smallestDimention = calculateBitmapScale(opts, 1024);
		biggestDimention = calculateBitmapScale(opts, 2048);
		if (smallestDimention == biggestDimention) {
			returnArray = new int[] { smallestDimention };
		} else {
			returnArray = new int[] { smallestDimention, biggestDimention };
		}

		return returnArray;
	}
	
	/**
	 * Writes each extra's key, its value's toString and the value's class name at debug level
	 * under the given tag.
	 */
	public static void logIntentData(Intent intentToLog, String logTag) {
	    Bundle extras = intentToLog.getExtras();
	    for (String key : extras.keySet()) {
	        Object value = extras.get(key);
	        Log.d(logTag, String.format("%s %s (%s)", key,
	                value.toString(), value.getClass().getName()));
	   }
	}
	
	
	
	/**
	 * getLaunchIntentForPackage returns null when the package is not installed or has no
	 * launchable activity, which gives false. The method returns true only after startActivity has
	 * returned without throwing. Any exception is printed and leaves the result false.
	 */
	public static boolean openApp(Context context, String packageName) {
	    PackageManager manager = context.getPackageManager();
	    boolean value = false;
	    try {
	        Intent i = manager.getLaunchIntentForPackage(packageName);
	        if (i == null) {
	        	value = false;
	            
	        }
	        else {
		        i.addCategory(Intent.CATEGORY_LAUNCHER);
		        context.startActivity(i);
		        value = true;
	        }
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return value;
	}
	

}
