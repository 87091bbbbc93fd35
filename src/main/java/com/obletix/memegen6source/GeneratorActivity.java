/*
 * An Android screen for building a meme image: it loads a base bitmap into a CaptionPanel, lets
 * the user add, edit, style and remove captions and stickers, and exports the rendered picture as
 * a JPEG to save, share, return to a calling app or send to Messenger. The base bitmap comes from
 * bundled assets, from internal storage, from a download, or, for a custom image, from a bitmap
 * handed over through DataTransferHelper. Background threads do the file and bitmap work and post
 * results back to the UI thread with runOnUiThread. A polling UpdateCaptionThread, started in
 * onResume and stopped in onPause, copies the caption text field into the panel once a second
 * while the edit bar is open. Caption style flows from defaultCaptionData into a lazily built
 * tempCaptionData for the next new caption.
 */
package com.obletix.memegen6source;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.obletix.help.ActivityHelper;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.BannerAdHelper;
import com.obletix.help.ColorHelper;
import com.obletix.help.DataTransferHelper;
import com.obletix.help.DpiHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.FontHelper;
import com.obletix.help.GraficniHelper;
import com.obletix.help.InfoHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.NastavitveHelper;
import app.sound.MediaScanner;
import com.obletix.help.TextHelper;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.MgStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Receives callbacks from the CaptionPanel (caption selection, trash icon), from the text settings
 * and text color dialogs, and from the border dialog. Each callback acts on the caption that the
 * panel currently reports as selected.
 */
public class GeneratorActivity extends AppCompatActivity implements View.OnClickListener, CaptionPanel.CaptionListener, TextSettingsDialog.TextSettingsListener, TextColorDialog.TextColorListener, BorderDialog.BorderChangeListener {
	private static final String LOG_TAG = "GeneratorActivity";
	/**
	 * Analytics category used for every caption-setting event sent by logTextSettingsChange.
	 */
	private static final String stringCaptionData = "CaptionData";
	/**
	 * Read once when the class loads and compared with LOLLIPOP to gate the dialog styles and the
	 * edit-text tint.
	 */
	private static int currentapiVersion = Build.VERSION.SDK_INT;
	
	private CaptionPanel captionPanel;
	private Activity activity;
	private Meme meme;
	/**
	 * Position in the list from Meme.getMemeSeznam, taken from the "zaporedni" extra. It defaults
	 * to -1, and loadMemeBitmap only loads from assets or files when it is 0 or more.
	 */
	private int memeIndex;
	/**
	 * Set to true by the loader thread when the image is not in assets. onCreateOptionsMenu hides
	 * the re-download item while it is false.
	 */
	private boolean isDownloadableImage = false;
	private boolean isDownloadingImage = false;
	private ProgressDialog progressDialog;
	private Button buttonAddCaption;
	private Button buttonAddSticker;
	private ImageButton imageButtonColor;
	private ImageButton imageButtonRemoveCaption;
	private ImageButton imageButtonSettings;
	private LinearLayout buttonShareL;
	private LinearLayout buttonSaveL;
	private LinearLayout buttonExampleL;

	private LinearLayout linearAddContent;
	private LinearLayout linearTextEdit;
	private EditText editTextCaption;
	
	private ArrayList<MemeCaption> captionList;
	/**
	 * Next example to show in showExample. It wraps modulo captionCount, so it can run past the
	 * end between calls.
	 */
	private int captionIndex = 0;
	/**
	 * Number of example captions in the meme. It stays 0 for custom images, which makes
	 * showExample do nothing.
	 */
	private int captionCount = 0;
	/**
	 * Set when the first example uses a positioned text list instead of plain top and bottom
	 * texts.
	 */
	private boolean isMultiPanelMeme = false;
	private boolean customMeme;
	/**
	 * True while the caption edit bar is shown. The export paths commit pending text first when it
	 * is true, and the polling thread only pushes updates while it is true.
	 */
	private boolean isCaptionUiVisible;
	/**
	 * Non-null only between startCaptionUpdate and stopCaptionUpdate, so at most one poller runs
	 * at a time.
	 */
	private UpdateCaptionThread updateCaptionThread = null;
	/**
	 * Mirrors the resumed state. It is read by the polling thread so that no preview updates are
	 * posted while the activity is paused.
	 */
	private boolean isRunning = false;
	/**
	 * Set in onDestroy. downloadFinished checks it so that a late download result does not touch a
	 * destroyed screen.
	 */
	private boolean isDestroyed = false;
	/**
	 * Rotation applied to a custom image, always one of 0, 90, 180 or 270.
	 */
	private int rotateAngle;
	/**
	 * Set just before a re-download restarts the activity, so that onDestroy leaves the meme's
	 * handler in place.
	 */
	private boolean skipHandlerToNull;
	private boolean keepNativeFont = false;
	
	private Boolean isFreeVersion;
	private Boolean isAmazonVersion;
	private boolean isFbMsgVersion;
	private FrameLayout messenger_send_button;
	private ActionBar actionBar;
	private static final String String_empty = "";
	/**
	 * When true, the screen was opened to produce an attachment: share becomes "Attach", save is
	 * hidden, and results go back to the caller instead of a share sheet.
	 */
	private boolean isPicker;
	private ImageView stickerTrashIcon;
	private long onResumeTime = 0;
	/**
	 * Set once the user types caption text or adds a sticker. onBackPressed uses it to decide
	 * whether to confirm leaving.
	 */
	private boolean hasUserAddedContent = false;
	
	/**
	 * Style (outline, font type, colors, uppercase) that new captions start from. It is seeded
	 * from the first example, or left blank for custom images, and updated after every style
	 * change so later captions match.
	 */
	private CaptionData defaultCaptionData;
	/**
	 * Tells the retry dialog's dismiss listener whether a Yes or No button closed the dialog or
	 * whether it was dismissed another way, such as with back.
	 */
	private boolean isDialogButtonClicked = false;
	
	private static final String gAnaliticsCategory = "GeneratorScreen";
	/**
	 * Style object for a caption that has not been added yet. It is built lazily by
	 * getTempCaptionData and dropped on every switchCaptionBar call.
	 */
	private CaptionData tempCaptionData;

	private BannerAdHelper bannerAdHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Fetches MemeData with true before any view is created; the border dialog later reads it
		// back with false.
		MemeData.getMemeData(true);
		if (NastavitveHelper.getFullScreenMode(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		TextHelper.checkCustomLocale(this);

		isFreeVersion = AppVersion.isFreeVersion(this);
		isAmazonVersion = AppVersion.isAmazonversion(this);
		isFbMsgVersion = AppVersion.isFbMsgVersion(this);
		
		// Only the Messenger layout contains messenger_send_button, which is why initView looks
		// that view up only in this case.
		if (isFbMsgVersion){
			setContentView(R.layout.activity_generator_04_fb);
		} else {
			setContentView(R.layout.activity_generator_04);
		}
        actionBar = getSupportActionBar();
		if (actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The plain title is cleared because initView installs a custom action-bar view that
			// shows the meme name.
			actionBar.setTitle(null);
		}

		// initVars must run before initView: it zeroes captionCount and the flags, and initView
		// then fills captionCount from the meme. Swapping the two calls would wipe the example
		// count.
		memeIndex = getIntent().getIntExtra("zaporedni", -1);
		customMeme = getIntent().getBooleanExtra("custom", false);
		isPicker = getIntent().getBooleanExtra("isPicker", false);
		initVars();
		initView();
		
		// The banner helper is created here because onResume, onPause and onDestroy all call it
		// without a null check.
		initBannerAd();
		initAnalitics();
	}
	
	/**
	 * Records whether high-quality rendering is on, but only for memes from the list, not for
	 * custom images.
	 */
	private void initAnalitics() {
		if (!customMeme){
			boolean renderHq = NastavitveHelper.getRenderHq(activity);
			if (renderHq){
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "RenderHQ", "on", null);
			} else {
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "RenderHQ", "off", null);
			}
		}
	}

	private void initVars(){
		isDownloadableImage = false;
		isDownloadingImage = false;
		captionIndex = 0;
		captionCount = 0;
		isMultiPanelMeme = false;
		isCaptionUiVisible = false;
		rotateAngle = 0;
		skipHandlerToNull = false;
		isDestroyed = false;
		hasUserAddedContent = false;
	}
	
	private void initView(){

		// The panel's listener and render mode are set before setDefaultCaptions and
		// loadMemeBitmap, which both feed data into the panel.
		captionPanel = (CaptionPanel) findViewById(R.id.captionPanel);
		captionPanel.setCaptionListener(this);
		captionPanel.setRenderHq(NastavitveHelper.getRenderHq(activity));
		buttonShareL = (LinearLayout) findViewById(R.id.buttonShareL);
		buttonShareL.setOnClickListener(this);
		buttonSaveL = (LinearLayout) findViewById(R.id.buttonSaveL);
		buttonSaveL.setOnClickListener(this);
		buttonExampleL = (LinearLayout) findViewById(R.id.buttonExampleL);
		buttonExampleL.setOnClickListener(this);

		// In other layouts messenger_send_button stays null, so the onClick comparison against it
		// never matches.
		if (isFbMsgVersion){
			messenger_send_button = (FrameLayout) findViewById(R.id.messenger_send_button);
			messenger_send_button.setOnClickListener(this);
		}

		
		TextView exampleButtonText = (TextView) findViewById(R.id.exampleButtonText);
		TextView shareButtonText = (TextView) findViewById(R.id.shareButtonText);
		TextView saveButtonText = (TextView) findViewById(R.id.saveButtonText);
		
		imageButtonRemoveCaption = (ImageButton) findViewById(R.id.imageButtonRemoveCaption);
		imageButtonSettings = (ImageButton) findViewById(R.id.imageButtonSettings);
		imageButtonColor = (ImageButton) findViewById(R.id.imageButtonColor);
		buttonAddCaption = (Button) findViewById(R.id.buttonAddCaption);
		buttonAddSticker = (Button) findViewById(R.id.buttonAddSticker);
		
		Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);
		
		linearTextEdit = (LinearLayout) findViewById(R.id.linearTextEdit);
		editTextCaption = (EditText) findViewById(R.id.editTextCaption);
		editTextCaption.setOnEditorActionListener(editorActionListener);
		
		stickerTrashIcon = (ImageView)findViewById(R.id.stickerTrashIcon);
		
		// Picker mode relabels share as Attach and hides save together with its divider.
		if (isPicker){
			shareButtonText.setText(R.string.Attach);
			ImageView shareButtonIcon =  (ImageView) findViewById(R.id.shareButtonIcon);
			shareButtonIcon.setImageResource(R.drawable.attach_icon);
			buttonSaveL.setVisibility(View.GONE);
			View buttonDivider02 = findViewById(R.id.buttonDivider02);
			buttonDivider02.setVisibility(View.GONE);
		}

		// With the native-font setting, the buttons keep the system font and only the action-bar
		// title gets the code font.
		keepNativeFont = TextHelper.doKeepNativeFont(activity);
		if (!keepNativeFont){
			exampleButtonText.setTypeface(fontCode);
			shareButtonText.setTypeface(fontCode);
			saveButtonText.setTypeface(fontCode);

			buttonAddCaption.setTypeface(fontCode);
			buttonAddSticker.setTypeface(fontCode);
		}

		boolean smallerFonts = TextHelper.smallerGeneratorFont(activity);
		if (smallerFonts){
			exampleButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			shareButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			saveButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		buttonAddCaption.setOnClickListener(this);
		buttonAddSticker.setOnClickListener(this);
		imageButtonRemoveCaption.setOnClickListener(this);
		imageButtonSettings.setOnClickListener(this);
		imageButtonColor.setOnClickListener(this);

		
		linearAddContent = (LinearLayout) findViewById(R.id.linearAddContent);
		setLinearAddContentOrientaion(getResources().getConfiguration());

		// Russian labels also get the smaller 12dp button text, the same size as the smaller-font
		// setting.
		String langCode = TextHelper.getLanguageCode(this);
		if (langCode.equals("ru")){
			exampleButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			shareButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			saveButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}

		// A custom image has no examples, so the example button becomes a rotate button. The Meme
		// is built with a placeholder caption list ("up", "down") and index -1. With no
		// "zaporedni" extra, memeIndex is also -1, so loadMemeBitmap takes its custom branch.
		if (customMeme){
			exampleButtonText.setText(getString(R.string.rotate));
			ArrayList<MemeCaption> dummyList = new ArrayList<MemeCaption>();
			dummyList.add(new MemeCaption("up", "down"));
			meme = new Meme(getString(R.string.customImage), dummyList, null, -1);
			ImageView exampleButtonIcon =  (ImageView) findViewById(R.id.exampleButtonIcon);
			exampleButtonIcon.setImageResource(R.drawable.ic_rotate_right_white);
		} else {
			// For a list meme the intent must carry a valid index; -1 or an out-of-range value
			// makes get throw here.
			ArrayList<Meme> memeList = Meme.getMemeSeznam(activity);
			meme = memeList.get(memeIndex);
		}
		
		//show name on custom actionbar
		String nameToDisplay = meme.getImeZaPrikaz();
		if (actionBar != null){
			LayoutInflater li = getLayoutInflater();
			View actionbarLayout = li.inflate(R.layout.actionbar_textview, null);
			TextView actionBarText = (TextView) actionbarLayout.findViewById(R.id.actionBarText);
			actionBarText.setText(nameToDisplay);
			actionBarText.setTypeface(fontCode);
			actionBar.setCustomView(actionbarLayout);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// The first example decides the default caption style. A non-null captionTextList on it
		// marks the meme as multi-panel.
		if (!customMeme){
			captionList = meme.getCaptionList();
			captionCount = captionList.size();
			if (captionCount>0){
				MemeCaption firstExample = captionList.get(0);
				if (firstExample.captionTextList != null){
					isMultiPanelMeme = true;
				} 
				setDefaultCaptions(firstExample);
				
			}
		} else {
			// Custom images start from an all-default style object, so new captions use the
			// CaptionData defaults.
			defaultCaptionData = new CaptionData();
		}
		setEditTextColor();
		
		loadMemeBitmap();
	}
	
	/**
	 * In landscape, the add-content buttons sit side by side with a 5dp right margin on the
	 * caption button. In portrait they stack with a 5dp bottom margin. Any other orientation value
	 * leaves the layout unchanged.
	 */
	private void setLinearAddContentOrientaion(Configuration newConfig){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buttonAddCaption.getLayoutParams();
		int dp5 = DpiHelper.dpToPx(activity, 5);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			linearAddContent.setOrientation(LinearLayout.HORIZONTAL);
			params.setMargins(0, 0, dp5, 0);
			buttonAddCaption.setLayoutParams(params);
		} else  if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			linearAddContent.setOrientation(LinearLayout.VERTICAL);
			params.setMargins(0, 0, 0, dp5);
			buttonAddCaption.setLayoutParams(params);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setEditTextColor(){
		// setBackgroundTintList exists only from API 21, so older devices keep the default
		// underline color.
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			int logoBack = getResources().getColor(R.color.logoBack);
			ColorStateList colorStateList = ColorHelper.getColorList(logoBack);
			editTextCaption.setBackgroundTintList(colorStateList);
		}
	}

	private void initBannerAd() {
		bannerAdHelper = new BannerAdHelper(activity);
		bannerAdHelper.initBannerAd(true);
	}

	/**
	 * For positioned examples, builds one CaptionData per text item and hands them to the panel as
	 * defaults. In high-quality mode positions are doubled, e.g. x=120,y=40 becomes 240,80, while
	 * the width is copied unscaled. The first item's style becomes the default style. Plain
	 * top/bottom examples only set the default font type, taken from the top text.
	 */
	private void setDefaultCaptions(MemeCaption firstExample) {
		defaultCaptionData = new CaptionData();
		ArrayList<MemeCaptionText> captionTextList = firstExample.captionTextList;
		if (captionTextList != null){
			ArrayList<CaptionData> defaultCaptions = new ArrayList<CaptionData>();
			int textCount = captionTextList.size();
			for (int i=0; i<textCount; i++ ){
				MemeCaptionText captionText = captionTextList.get(i);
				int x = captionText.x;
				int y = captionText.y;
				if (NastavitveHelper.getRenderHq(activity)){
					x *= 2;
					y *= 2;
				}
				
				CaptionData newCaption = new CaptionData();
				newCaption.text = captionText.text;
				newCaption.startX = x;
				newCaption.startY = y;
				newCaption.width = captionText.w;
				newCaption.outlineSize = captionText.outLine;
				newCaption.colorIn = captionText.colorIn;
				newCaption.colorOut = captionText.colorOut;
				newCaption.fontSize = captionText.fontSize;
				newCaption.fontType = captionText.fontType;
				newCaption.thirdRow = captionText.thirdRow;
				newCaption.userUperCase = captionText.uperCase;
				defaultCaptions.add(newCaption);
				
				if (i == 0){
					defaultCaptionData.outlineSize = captionText.outLine;
					defaultCaptionData.colorIn = captionText.colorIn;
					defaultCaptionData.colorOut = captionText.colorOut;
					defaultCaptionData.fontType = captionText.fontType;
					defaultCaptionData.userUperCase = captionText.uperCase;
				}
			}
			// An empty text list sends nothing to the panel.
			if (defaultCaptions.size()>0){
				captionPanel.setDefaultCaptions(defaultCaptions);
			}
		} else {
			defaultCaptionData.fontType = firstExample.getFontTypeTop();
		}
	}
	
	private void loadMemeBitmap(){
		// Runs off the UI thread because opening and decoding the image can be slow. Only
		// setBitmap and invalidate are posted back to the UI thread, since views may only be
		// touched there. An IOException from opening the asset is printed and the panel gets no
		// bitmap.
		new Thread(
				new Runnable(){
					public void run(){
						try {
							if (memeIndex >= 0){
								boolean isInAssets = meme.isImageInAssets(activity);
								
								final String memeName =  meme.getImeSlike();
								
								if (isInAssets){
									InputStream is;
									is = activity.getResources().getAssets().open("memes/" + memeName);
									final Bitmap memeBitmap = BitmapFactory.decodeStream(is);
									is.close();

									runOnUiThread(new Runnable(){
										public void run(){
											captionPanel.setBitmap(memeBitmap, customMeme);
			    							captionPanel.invalidate();
										}
									});
								} else {
									isDownloadableImage = true;
									boolean isInInternal = meme.isImageInInternal(activity);
									if (isInInternal){
										String internalAssetsDir = activity.getFilesDir().getAbsolutePath() + "/";
										final String imagePath =  internalAssetsDir + "memes/" + memeName;
										final Bitmap memeBitmap = BitmapFactory.decodeFile(imagePath);
										runOnUiThread(new Runnable(){
				    						public void run(){
				    							captionPanel.setBitmap(memeBitmap, customMeme);
				    							captionPanel.invalidate();
				    						}
				    					});
									} else {
										// No bitmap is set on this path. The image arrives later
										// through downloadFinished, which decodes it from the
										// internal path.
										isDownloadingImage = true;
										meme.downloadImage2(activity);
										runOnUiThread(new Runnable(){
				    						public void run(){
				    							// The progress dialog is cancelable, and cancelling
				    							// it with back finishes the activity through
				    							// onProgressCancelListener.
				    							progressDialog = ProgressDialog.show(activity, getString(R.string.pleaseWait), getString(R.string.downloadingMeme),
				    								     false, true);
				    							progressDialog.setOnCancelListener(onProgressCancelListener);
				    						}
				    					});
										
									}
								}
							} else if (customMeme){
		    					runOnUiThread(new Runnable(){
		    						public void run(){
		    							// The custom branch reads the bitmap that the previous
		    							// screen stored in DataTransferHelper, on the UI thread.
		    							Bitmap memeBitmap = DataTransferHelper.getBitmapTransfer();
		    							captionPanel.setBitmap(memeBitmap, customMeme);
		    							captionPanel.invalidate();
		    						}
		    					});
								
								
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
	}
	
	/**
	 * Completion callback for the meme image download, ignored once the activity is destroyed. On
	 * success it closes the progress dialog and decodes the file from the same internal path that
	 * loadMemeBitmap checks. On failure it offers a retry: Yes starts the download again with a
	 * new progress dialog, No finishes the activity, and any other dismissal also finishes it.
	 */
	public void downloadFinished(final boolean sucsess){
		if (!isDestroyed){
			try {
				runOnUiThread(new Runnable(){
					public void run(){
						try {
							if (sucsess){
								cancelProgressDialog();
								final String memeName =  meme.getImeSlike();
								String internalAssetsDir = activity.getFilesDir().getAbsolutePath() + "/";
								final String imagePath =  internalAssetsDir + "memes/" + memeName;
								final Bitmap memeBitmap = BitmapFactory.decodeFile(imagePath);
								captionPanel.setBitmap(memeBitmap, customMeme);
    							captionPanel.invalidate();
								
			    				isDownloadingImage = false;
							} else {
								cancelProgressDialog();

								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(getString(R.string.downloadTryAgain));
								builder.setPositiveButton(R.string.yes, 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												isDialogButtonClicked = true;
												meme.downloadImage2(activity);
												progressDialog = ProgressDialog.show(activity, getString(R.string.pleaseWait), getString(R.string.downloadingMeme),
			    								     false, true);
												progressDialog.setOnCancelListener(onProgressCancelListener);												
											}
										});
								builder.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												isDialogButtonClicked = true;
												activity.finish();
											}
										});
								AlertDialog ad = builder.create();	
								ad.setOnDismissListener(
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												try {
													// Button clicks dismiss the dialog after their
													// onClick runs, so the flag is already true here for
													// Yes and No. It is still false for back or a tap
													// outside, which finishes the screen.
													if (!isDialogButtonClicked){
														activity.finish();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											
										});
								
								// Reset before each show so a click on an earlier retry dialog
								// does not keep a later dismissal from finishing the activity.
								isDialogButtonClicked = false;
								ad.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
    				}


    		    });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Leaving the progress dialog with back abandons the screen, since there is no image to edit.
	 */
	private DialogInterface.OnCancelListener onProgressCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
		
	};
	
	private void cancelProgressDialog(){
		if (progressDialog != null){
			// The cancel listener is removed first, so closing the dialog from code does not
			// trigger onProgressCancelListener and finish the activity.
			progressDialog.setOnCancelListener(null);
			progressDialog.cancel();
			
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
    	// Re-applies the button row orientation. Android calls this method only when the manifest
    	// lets the activity handle the configuration change itself.
    	setLinearAddContentOrientaion(newConfig);
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	          // Landscape mode 

	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	          //Portrait mode
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_generator, menu);
		// The re-download item only makes sense for images that were not bundled in assets.
		// Reporting is hidden for custom images.
		if (!isDownloadableImage){
			if (menu.findItem(R.id.menu_redownload_image) != null){
				menu.findItem(R.id.menu_redownload_image).setVisible(false);
			}
		}
		if (customMeme){
			if (menu.findItem(R.id.menu_report_meme) != null){
				menu.findItem(R.id.menu_report_meme).setVisible(false);
			}
		}

		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for home and add-border. Every other item, handled or not, returns false.
		boolean rez = true;
		
		
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_add_border) {
			showBorderDialog();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "add border", null);
    	} else {
			if (id == R.id.menu_redownload_image) {
				redownloadImage();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "redownload", null);
			} else if (id == R.id.menu_crop_image) {
				doCrop();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "crop", null);
			} else if (id == R.id.menu_help) {
				InfoHelper.showGeneratorInfo(activity);
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "help", null);
			} else if (id == R.id.menu_report_meme) {
				sendReportMeme();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "report", null);
			}
			rez =  false;
		}
		return rez;
	}

	private void sendReportMeme() {
		// Joins every caption's text followed by a newline, e.g. "TOP\nBOTTOM\n". With no captions
		// it passes null instead of an empty string.
		String allCaptionsString = null;
		StringBuilder sb = new StringBuilder();
		sb.append(String_empty);
		ArrayList<CaptionData> captionArray = captionPanel.getCaptionArray();
		if (captionArray != null && captionArray.size()>0){
			for (int i = 0; i<captionArray.size(); i++){
				CaptionData tempCaption = captionArray.get(i);
				String captionString = tempCaption.text;
				sb.append(captionString);
				sb.append("\n");
			}
			allCaptionsString = sb.toString();
		}
		IntentHelper.sendReportEmail02(activity, meme.getImeZaPrikaz(), allCaptionsString);
		
	}

	private void showBorderDialog() {
		// Any fragment already tagged "dialog" is removed in the same transaction, so at most one
		// of these dialogs is shown. Adding to the back stack lets back close the dialog.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    
	    BorderDialog dialogBorder = BorderDialog.newInstance(this, MemeData.getMemeData(false));
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			dialogBorder.setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogZomboTheme03_21up);
		}
	    dialogBorder.show(ft, "dialog");
	}

	@Override
	public void onBorderChanged() {
		// Tells the panel to recompute its borders before redrawing.
		captionPanel.bordersHaveChanged();
		captionPanel.invalidate();
	}

	private void redownloadImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.downloadAgain)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   // Set before the restart so this instance's onDestroy keeps the meme
		        		   // handler that the new instance will use.
		        		   skipHandlerToNull = true;
		        		   new Thread(new Runnable (){
		        			   public void run(){
		        				   // Deleting the stored image on a worker thread and then
		        				   // restarting the activity makes the restarted screen load the
		        				   // image afresh.
		        				   meme.deleteInternalImage(activity);
		        				   runOnUiThread(new Runnable(){
		        					   public void run(){
		        						   ActivityHelper.restartActivity(activity);   	
		        					   }
		        				   });     				
		        			   } 			   
		        		   }).start();
		               }
		           })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		               }
		           });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Styles the dialog's buttons after show(), when the buttons exist.
        GraficniHelper.setRedButtonsForLoliPop(activity, dialog, false);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonAddCaption)){
			// Clearing the selection makes the next updatePreview create a new caption instead of
			// overwriting the selected one.
			captionPanel.setSelectedCaptionIndex(-1);
			captionPanel.invalidate();
			if (updateCaptionThread != null){
				// Resetting the poller's last text to empty makes the first text typed count as a
				// change. Without it, typing the same words as the previously edited caption, e.g.
				// "hi" after "hi", would never be pushed.
				updateCaptionThread.lastEnteredText = String_empty;
			}
			switchCaptionBar(true, true);
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "add caption", null);
		} else if (v.equals(buttonExampleL)) {
			// For custom images the example button rotates instead. The edit bar is closed first
			// in both cases.
			if (customMeme){
				switchCaptionBar(false, false);
				rotateCustomImage();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "rotate", null);
			} else {
				switchCaptionBar(false, false);
				showExample();
				AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "example", null);
			}
		
		} else if (v.equals(imageButtonRemoveCaption)){
			removeCaption();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "remove", null);
		} else if (v.equals(buttonSaveL)){
			// Save and share both log the meme id and bump the shared save/share counter before
			// exporting.
			logMemeIdOnShareSend();
			increaseSaveShareCounter();
			saveToStorageDialog(null);
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "save", null);
		} else if (v.equals(buttonShareL)){
			logMemeIdOnShareSend();
			increaseSaveShareCounter();
			doShare();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "share", null);
		} else if (v.equals(imageButtonSettings)){
			showTextSettingsDialog();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "text settings", null);
		} else if (v.equals(imageButtonColor)){
			showTextColorDialog();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "text color", null);
		} else if (v.equals(buttonAddSticker)){
			openStickerActivity();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "add sticker", null);
		} else if (v.equals(messenger_send_button)){
			fbMsgSend();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "fb send", null);
		}
		
	}

	/**
	 * Read-modify-write of a stored counter that save and share both increment.
	 */
	private void increaseSaveShareCounter() {
		int stShareSave = NastavitveHelper.getShareSaveCounter(activity);
		stShareSave += 1;
		NastavitveHelper.setShareSaveCounter(stShareSave, activity);
	}

	/**
	 * StickerActivity hands its choice over through the static Sticker.stickerToAdd. The field is
	 * cleared before use, so each choice is added only once even if onResume runs again.
	 */
	private void checkStickerToAdd() {
		Sticker stickerToAdd = Sticker.stickerToAdd;
		Sticker.stickerToAdd = null;
		
		if (stickerToAdd != null){
			String fileName = "stickers/" + stickerToAdd.fileName;
			addScticker02(fileName);
			logStickerId(stickerToAdd.id);
		}
	}
	
	/**
	 * The asset is decoded on a worker thread and added to the panel on the UI thread, with no
	 * caption selected. The counter update and hint run right away on the caller's thread without
	 * waiting for the decode. The hint toast shows for the first three stickers ever added,
	 * counted across sessions.
	 */
	public void addScticker02(final String fileName){
		hasUserAddedContent = true;
		new Thread(
				new Runnable(){
					public void run(){
						InputStream is = null;
						try {
							is = getResources().getAssets().open(fileName);
							final Bitmap stickerBitmap = BitmapFactory.decodeStream(is);
							runOnUiThread(new Runnable(){
    							public void run(){
    								captionPanel.addSticker(stickerBitmap);
    								captionPanel.setSelectedCaptionIndex(-1);
    								captionPanel.invalidate();
            					}
    						});
						
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if (is != null){
								try {
									is.close();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							
							}
						}
			}}).start();
		
		int addedStickerCounter = NastavitveHelper.getAddStickerCount(activity);
		addedStickerCounter++;
		NastavitveHelper.setAddStickerCount(addedStickerCounter, activity);
    	if (addedStickerCounter<=3){
			Toast toast = Toast.makeText(activity, getString(R.string.helpMoveSticker), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
    	}
	}
	
	private void openStickerActivity() {
    	Intent stickerIntent = new Intent(activity, StickerActivity.class);
    	
    	activity.startActivity(stickerIntent);
		
	}

	private void showTextSettingsDialog() {
		CaptionData cdCopy;
		// With a caption selected, the dialog gets a copy so its edits reach the panel only
		// through onTextSettingsChanged. With none selected, it gets the shared tempCaptionData
		// object itself, not a copy, so its settings carry over to the next new caption.
		int index  = captionPanel.getSelectedCaptionIndex();
		if (index >= 0){
			CaptionData cd = captionPanel.getCaptionData(index);
			cdCopy = CaptionData.makeCopy(cd);
		} else {
			cdCopy = getTempCaptionData();
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    
		TextSettingsDialog dialogSettings = TextSettingsDialog.newInstance(this, cdCopy);
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			dialogSettings.setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogZomboTheme03_21up);
		}
	    dialogSettings.show(ft, "dialog");
	    
	}
	
	private void showTextColorDialog() {
		CaptionData cdCopy = null;
		// Same source choice as showTextSettingsDialog: a copy of the selected caption, or the
		// shared temporary style object.
		int index  = captionPanel.getSelectedCaptionIndex();
		if (index >= 0){
			CaptionData cd = captionPanel.getCaptionData(index);
			cdCopy = CaptionData.makeCopy(cd);
		} else {
			cdCopy = getTempCaptionData();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    
		TextColorDialog dialogColor = TextColorDialog.newInstance(this, cdCopy);
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			dialogColor.setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogZomboTheme03_21up);
		}
	    dialogColor.show(ft, "dialog");
	    
	}

	@Override
	public void onTextSettingsChanged(CaptionData settings) {
		// Applies only to a selected caption and also updates the default style for later
		// captions. With nothing selected, this method changes nothing.
		int index  = captionPanel.getSelectedCaptionIndex();
		if (index >= 0){
			CaptionData cd = captionPanel.getCaptionData(index);
			cd.copyDataFrom(settings);
			updateDefaultCaptionData(settings);
			
			captionPanel.invalidate();
			
			logTextSettingsChange(settings);
		} 
	}
	
	/**
	 * Sends one analytics event per setting. The width is rounded to an int first, e.g. 212.6
	 * becomes "213". Any exception is printed so analytics never interrupts editing.
	 */
	private void logTextSettingsChange(CaptionData captionData){
		try {
			String tempString;
			tempString = Integer.valueOf(captionData.fontSize).toString();
			AnalitycsHelper.trackEvent(activity, stringCaptionData, "font size", tempString, null);
			tempString = Integer.valueOf(captionData.fontType).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "font", tempString, null);
			tempString = Boolean.valueOf(captionData.lockPosition).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "lock position", tempString, null);
			tempString = Boolean.valueOf(captionData.userUperCase).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "upppercase", tempString, null);
			tempString = Boolean.valueOf(captionData.thirdRow).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "3rd row", tempString, null);
			tempString = Integer.valueOf(captionData.outlineSize).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "outline size", tempString, null);
			tempString = Integer.valueOf(Math.round(captionData.width)).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "width", tempString, null);
			tempString = Boolean.valueOf(captionData.lockX).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "lock x", tempString, null);
			tempString = Boolean.valueOf(captionData.lockY).toString();
			AnalitycsHelper.trackEvent(activity,stringCaptionData, "lock y", tempString, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}


	@Override
	public void onTextColorChanged(CaptionData settings) {
		// Same flow as onTextSettingsChanged, without the analytics.
		int index  = captionPanel.getSelectedCaptionIndex();
		if (index >= 0){
			CaptionData cd = captionPanel.getCaptionData(index);
			cd.copyDataFrom(settings);
			updateDefaultCaptionData(settings);

			captionPanel.invalidate();
		}
	}
	
	/**
	 * Copies only the five style fields. Font size, width, position and locks are not carried over
	 * to new captions.
	 */
	public void updateDefaultCaptionData(CaptionData newCaptionData){
		
		if (defaultCaptionData != null){
			defaultCaptionData.outlineSize = newCaptionData.outlineSize;
			defaultCaptionData.fontType = newCaptionData.fontType;
			defaultCaptionData.colorIn = newCaptionData.colorIn;
			defaultCaptionData.colorOut = newCaptionData.colorOut;
			defaultCaptionData.userUperCase = newCaptionData.userUperCase;
		}
		
	}

	private void doCrop() {
		// Writes the panel's crop bitmap as a JPEG at quality 90 to a private file, then starts
		// CropImage on that path with a 1:1 aspect and request code 845. The static MgStrings
		// labels and font must be set before the crop screen starts, because it reads them from
		// there. The cropped result comes back in onActivityResult.
		new Thread(new Runnable(){
			public void run(){
				try {
					// The previous crop file is deleted first so the JPEG is written fresh.
					deleteFile("ZomboImageCrop.jpg");
					
					Bitmap bitmapToStore = captionPanel.getBitmapForCrop();
					
					FileOutputStream fos = openFileOutput("ZomboImageCrop.jpg", Context.MODE_PRIVATE);
					int jpgQaulity = 90;
					bitmapToStore.compress(CompressFormat.JPEG, jpgQaulity, fos); 
					fos.flush();
					fos.close();
					bitmapToStore.recycle();

					runOnUiThread(new Runnable(){
						public void run(){
							File lastFile = getFileStreamPath("ZomboImageCrop.jpg");
							String cropPath = lastFile.getAbsolutePath(); 
							Intent intent = new Intent(activity, CropImage.class);
							intent.putExtra("image-path", cropPath);
							intent.putExtra("scale", true);
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("isAmazon", isAmazonVersion);

							MgStrings.string_cancel = getString(R.string.cancel).toUpperCase();
				     	   	MgStrings.string_save = getString(R.string.Ok).toUpperCase();
				     	   	MgStrings.string_fixedRatio = getString(R.string.cropFixedRatio);
				     	   	if (keepNativeFont){
				     	   		MgStrings.codeFont = null;
				     	   	} else {
				     	   		MgStrings.codeFont = FontHelper.getCodeBoldFontTypeFace(activity);
				     	   	}
							
							startActivityForResult(intent, 845);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable(){
						public void run(){
							Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		}).start();
		
	}

	private void doShare() {
		// The stored preference decides between sharing through the file provider and sharing
		// through a file in external storage.
		boolean providerShare = NastavitveHelper.getProviderShare(activity);
		if (providerShare){
			shareViaProvider();
		} else {
			shareViaExtStorage();
		}
	}

	private void fbMsgSend() {
		// Pending text in the edit bar is committed first so the exported picture includes it.
		if (isCaptionUiVisible){
			updatePreview(true);
		}
		new Thread(new Runnable(){
			public void run(){
				try {
					// Waits 200 ms before reading the export bitmap from the panel.
					Thread.sleep(200);
					Bitmap bitmapToStore = captionPanel.getBitmapForExport();
					final String fileName;
					fileName = TextHelper.makeTimeStampFileName();
					String storeDir = WorkPaths.getFileProviderPath(activity);
					
					File dir = new File(storeDir);
					dir.mkdirs();
					// Older files in the provider directory are pruned before the new
					// timestamp-named file is written.
					FileHelper.deleteOldFilesInDir(dir);
					final File dst = new File(storeDir, fileName);
					
					FileOutputStream fos = new FileOutputStream(dst);
					int jpgQaulity = 90;
					bitmapToStore.compress(CompressFormat.JPEG, jpgQaulity, fos);
					fos.flush();
					fos.close();
					bitmapToStore.recycle();

					runOnUiThread(new Runnable(){
						public void run(){
							if (dst != null){
								// In picker mode the content URI goes back to Messenger as a
								// reply; otherwise a new Messenger share is started with request
								// code 1.
								final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
								
								if (isPicker){
									Uri contentUri = FileSharer.getFileProviderUri(activity, null, fileName);
									IntentHelper.replyPictureToFbMessengerv3(activity, contentUri);
								} else {
									Uri contentUri = FileSharer.getFileProviderUri(activity, null, fileName);
									String mimeType = "image/jpeg";
									ShareToMessengerParams shareToMessengerParams =
									        ShareToMessengerParams.newBuilder(contentUri, mimeType)
									            .build();
									
									MessengerUtils.shareToMessenger(
									        activity,
									        REQUEST_CODE_SHARE_TO_MESSENGER,
									        shareToMessengerParams);
									
								}
							
							} else {
								Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable(){
						public void run(){
							Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		}).start();
		
	}
	
	
	private void shareViaExtStorage(){
		if (isCaptionUiVisible){
			updatePreview(true);
		}
		new Thread(new Runnable(){
			public void run(){
				try {
					// With the save-shared setting, the JPEG goes to a visible directory and is
					// media-scanned so it appears in galleries. Otherwise it goes to a hidden
					// directory whose old files are pruned first.
					boolean saveSharedMemes =  NastavitveHelper.getSaveSharedMemes(activity);
					Thread.sleep(200);
					Bitmap bitmapToStore = captionPanel.getBitmapForExport();
					String fileName;
					fileName = TextHelper.makeTimeStampFileName();
					String storeDir;
					if (saveSharedMemes){
						storeDir = WorkPaths.getSharedVisibleMemes(activity);
					} else {
						storeDir = WorkPaths.getSharedHiddenMemes(activity);
					}
					
					File dir = new File(storeDir);
					dir.mkdirs();
					
					if (!saveSharedMemes){
						FileHelper.deleteOldFilesInDir(dir);
					}
					
					final File dst = new File(storeDir, fileName);
					
					FileOutputStream fos = new FileOutputStream(dst);
					int jpgQaulity = 90;
					bitmapToStore.compress(CompressFormat.JPEG, jpgQaulity, fos);
					fos.flush();
					fos.close();
					bitmapToStore.recycle();
					
					if (saveSharedMemes){
						new MediaScanner(activity, dst);
					}

					runOnUiThread(new Runnable(){
						public void run(){
							if (dst != null){
								// Picker mode returns the file to the caller; otherwise a share
								// chooser is opened for it.
								if (isPicker){
									IntentHelper.returnAttachement(activity, dst);
								} else {
									IntentHelper.sharePicture2(activity, dst);
								}
							
							} else {
								Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable(){
						public void run(){
							Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		}).start();
	}
	
	private void shareViaProvider(){
		if (isCaptionUiVisible){
			updatePreview(true);
		}
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(200);
					Bitmap bitmapToStore = captionPanel.getBitmapForExport();
					final String fileName;
					fileName = TextHelper.makeTimeStampFileName();
					String storeDir = WorkPaths.getFileProviderPath(activity);
					
					File dir = new File(storeDir);
					dir.mkdirs();
					// The provider directory only ever holds recent exports, because old files are
					// deleted before each write.
					FileHelper.deleteOldFilesInDir(dir);
					final File dst = new File(storeDir, fileName);
					
					FileOutputStream fos = new FileOutputStream(dst);
					int jpgQaulity = 90;
					bitmapToStore.compress(CompressFormat.JPEG, jpgQaulity, fos);
					fos.flush();
					fos.close();
					bitmapToStore.recycle();
					
					runOnUiThread(new Runnable(){
						public void run(){
							if (dst != null){
								// Starts an optional copy to visible storage before handing the
								// provider file on; the copy runs on its own thread.
								copySharedMemeToStorage(dst);
								if (isPicker){
									FileSharer.returnAttachement(activity, null, fileName);
								} else {
									FileSharer.sharePictureViaProvider(activity, null, fileName);
								}
							
							} else {
								Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							
						}
					});
					

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable(){
						public void run(){
							Toast toast = Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Does nothing unless the save-shared setting is on. Otherwise it copies the file under a
	 * fresh timestamp name into the visible shared directory and media-scans the copy on the UI
	 * thread.
	 */
	private void copySharedMemeToStorage(final File fileToCopy){
		boolean saveSharedMemes =  NastavitveHelper.getSaveSharedMemes(activity);
		if (!saveSharedMemes){
			return;
		}
		
		new Thread(new Runnable(){
			public void run(){
				try {
					String visibleSharedDir = WorkPaths.getSharedVisibleMemes(activity);
					File dir = new File(visibleSharedDir);
					dir.mkdirs();
					
					String copyName = TextHelper.makeTimeStampFileName();
					final File dstFile = new File(dir, copyName);
					FileHelper.copyFile(fileToCopy, dstFile);
					
					runOnUiThread(new Runnable(){
						public void run(){
							try {
								new MediaScanner(activity, dstFile);
						
							} catch (Exception e) {
								e.printStackTrace();
								
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Asks for a file name. When lastFileName is null, it suggests the meme's display name plus a
	 * space and a timestamp, with reserved characters removed; custom images start from
	 * "ZomboMeme" plus a timestamp instead. A non-null lastFileName is the text being re-prompted
	 * after a conflict or bad-name dialog. An existing name leads to the overwrite dialog, a
	 * reserved character to the error dialog, and anything else is saved.
	 */
	protected void saveToStorageDialog(String lastFileName) {
		if (isCaptionUiVisible){
			updatePreview(true);
		}
		
		AlertDialog alert = new AlertDialog.Builder(activity).create();
		alert.setTitle(getString(R.string.meme_name));
		alert.setMessage(getString(R.string.enterName));

		Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppTheme);
		// The edit text is themed through a wrapper so it matches the app theme inside the dialog.
		final EditText input = new EditText(contextThemeWrapper);

		String imeZaPrikaz;
		if (lastFileName == null){
			imeZaPrikaz = meme.getImeZaPrikaz();
			if (customMeme){
				imeZaPrikaz = "ZomboMeme" + TextHelper.makeTimeStamp();
			}
			imeZaPrikaz = TextHelper.removeReservedFilenameChars(imeZaPrikaz + " " + TextHelper.makeTimeStamp());
			input.setText(imeZaPrikaz);
		} else {
			input.setText(lastFileName);
		}

		
		alert.setView(input);

		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Ok), new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Editable value = input.getText();
			String fileName = value.toString();
			if (doesFileExist(fileName)){
				fileNameConfliktDialog(fileName);
			} else if (TextHelper.findReservedFilenameChars(fileName) > -1){
				filenameHasReservedCharsDialog(fileName);
			} else {
				doSave(fileName);
			}
			GraficniHelper.closeSoftInput(activity, input);
		}
		});

		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			GraficniHelper.closeSoftInput(activity, input);
		}
		});

		alert.show();
		GraficniHelper.setRedButtonsForLoliPop(activity, alert, false);

	}
	
	/**
	 * Checks for name plus ".jpg" in the saved-memes directory, creating the directory as a side
	 * effect.
	 */
	protected boolean doesFileExist(String fileName){
		String storeDir = WorkPaths.getSavedMemes(activity);
		File dir = new File(storeDir);
		dir.mkdirs();
		final File file = new File(storeDir, fileName + ".jpg");
		return file.exists();
	}
	
	/**
	 * Yes overwrites, No reopens the name prompt with the same name, and Cancel does nothing.
	 */
	protected void fileNameConfliktDialog(String fileName){
		final String fileNameCopy = fileName;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.overwrite));
		CharSequence confliktMessage = getString(R.string.nameConflictPart1) + fileNameCopy + getString(R.string.nameConflictPart2);

		builder.setMessage(confliktMessage);
		AlertDialog alert = builder.create();
    	alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			doSave(fileNameCopy); 
		}
		});
		
		alert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel), new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

		}
		});
    	
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			saveToStorageDialog(fileNameCopy);
		}
		});
        
		alert.show();
		GraficniHelper.setRedButtonsForLoliPop(activity, alert, false);
	}
	
	protected void filenameHasReservedCharsDialog(String fileName){
		final String fileNameCopy = fileName;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String confliktMessage = getString(R.string.filenameCannotContainChars);
		// Appends each reserved character after a space to the message. OK reopens the prompt with
		// the rejected name so the user can edit it.
		for (int i=0; i<TextHelper.reservedFilenanameChars.length; i++){
			confliktMessage = confliktMessage + " " + TextHelper.reservedFilenanameChars[i];
		}
		builder.setMessage(confliktMessage);
		AlertDialog alert = builder.create();
    	alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Ok), new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			saveToStorageDialog(fileNameCopy);
		}
		});
		alert.show();
		GraficniHelper.setRedButtonsForLoliPop(activity, alert, false);

	}

	/**
	 * Waits 100 ms, exports the panel bitmap and writes it as name plus ".jpg" at quality 90. Then
	 * it sets MainActHelper.newSavedMemes and media-scans the file with a toast. Any failure shows
	 * an alert on the UI thread.
	 */
	private void doSave(final String fileName){
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(100);
					Bitmap bitmapToStore = captionPanel.getBitmapForExport();
					
					String storeDir = WorkPaths.getSavedMemes(activity);
					File dir = new File(storeDir);
					dir.mkdirs();
					final File dst = new File(storeDir, fileName + ".jpg");
					
					FileOutputStream fos = new FileOutputStream(dst);
					int jpgQaulity = 90;
					bitmapToStore.compress(CompressFormat.JPEG, jpgQaulity, fos); 
					fos.flush();
					fos.close();
					bitmapToStore.recycle();
					
					MainActHelper.newSavedMemes = true;

					runOnUiThread(new Runnable(){
						public void run(){
							new MediaScanner(activity, dst);
        					
    						Toast toast = Toast.makeText(activity, getString(R.string.savedToStorage), Toast.LENGTH_SHORT);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable(){
    					public void run(){
    						String cantSave = getString(R.string.cantSave02);
    						GraficniHelper.alertOk(cantSave, activity);
    					}
    				});
				}
			}
		}).start();
	}
	
	private void rotateCustomImage(){
		// Steps through 0, 90, 180, 270 and back to 0. Borders are recomputed because rotating can
		// change the image's shape.
		rotateAngle = (rotateAngle + 90) % 360;
		captionPanel.setImageRotation(rotateAngle);
		captionPanel.bordersHaveChanged();
		captionPanel.invalidate();
		
	}
	
	/**
	 * Without a selection nothing is removed. After removal the edit bar is closed, which also
	 * clears the selection.
	 */
	private void removeCaption(){
		try {
			int index  = captionPanel.getSelectedCaptionIndex();
			if (index >= 0){
				captionPanel.removeCaption(index);
				switchCaptionBar(false, false);
				captionPanel.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showExample(){
		if (!customMeme){
			if (captionCount == 0){
				return;
			}
			// Wraps the cycle: with 3 examples, after index 2 is shown captionIndex becomes 3, and
			// the next call resets it to 0.
			if (captionIndex >= captionCount){
				captionIndex = captionIndex % captionCount;
			}
		
			
			MemeCaption memeCaption = captionList.get(captionIndex);
			captionIndex += 1;
			captionPanel.clearCaptions();
			
			// Plain examples add a non-empty top text at position 0 with the top font and a
			// non-empty bottom text at position 1 with the bottom font. Empty or null texts are
			// skipped, so an example may show only one line.
			if(memeCaption.captionTextList == null){
				if (memeCaption.textUp != null &&
						!memeCaption.textUp.equals(String_empty)){
					
					CaptionData newCaption = new CaptionData();
					
					newCaption.text = memeCaption.textUp;
					newCaption.fontType = memeCaption.getFontTypeTop();
					newCaption.originalIndex = 0;
					captionPanel.addCaption(newCaption, true, 0);
					
					
				}
				if (memeCaption.textDown != null &&
						!memeCaption.textDown.equals(String_empty)){
					
					CaptionData newCaption = new CaptionData();
					
					newCaption.text = memeCaption.textDown;
					newCaption.fontType = memeCaption.getFontTypeBottom();
					newCaption.originalIndex = 1;
					captionPanel.addCaption(newCaption, true, 1);
				}
			
				captionPanel.invalidate();
			} else {
				ArrayList<MemeCaptionText> readCaptions = memeCaption.captionTextList;
				ArrayList<CaptionData> captionsToSet = new ArrayList<CaptionData>();
				// This local captionCount hides the field of the same name; it counts the texts in
				// this single example.
				int captionCount = readCaptions.size();
				for (int i=0; i<captionCount; i++ ){
					MemeCaptionText captionTextTemp = readCaptions.get(i);
					
					int x = captionTextTemp.x;
					int y = captionTextTemp.y;
					// Same conversion as setDefaultCaptions, including the high-quality position
					// doubling, plus the original index of each text.
					if (NastavitveHelper.getRenderHq(activity)){
						x *= 2;
						y *= 2;
					}
					
					CaptionData newCaption = new CaptionData();
					
					newCaption.text = captionTextTemp.text;
					newCaption.startX = x;
					newCaption.startY = y;
					newCaption.width = captionTextTemp.w;
					newCaption.outlineSize = captionTextTemp.outLine;
					newCaption.colorIn = captionTextTemp.colorIn;
					newCaption.colorOut = captionTextTemp.colorOut;
					newCaption.fontSize = captionTextTemp.fontSize;
					newCaption.fontType = captionTextTemp.fontType;
					newCaption.thirdRow = captionTextTemp.thirdRow;
					newCaption.userUperCase = captionTextTemp.uperCase;
					newCaption.originalIndex = i;
					captionsToSet.add(newCaption);
					
				}
				captionPanel.setCaptions(captionsToSet);
				captionPanel.invalidate();
				
			}
		}
	}
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
	       public boolean onEditorAction(TextView v, int actionId,
	               KeyEvent event) {
	    	   if (v.equals(editTextCaption)){
		           // For an IME action the event can be null, so it is checked before its key
		           // code is read.
		           if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	   updatePreview(true);
		        	   try {
		        		   GraficniHelper.closeSoftInput(activity, v);
		        	   } catch (Exception e) {
		        		   e.printStackTrace();
		        	   }
		           }
	    	   }
	    	   return false;
	       }
	   };

	@Override
	public void captionSelected(int i) {
		// A selected caption opens the edit bar without grabbing focus. switchCaptionBar clears
		// the field first, so setText then loads that caption's text. A negative index closes the
		// bar.
		if (i>=0){
			switchCaptionBar(true, false);
			CaptionData cd = captionPanel.getCaptionData(i);
			String textToEdit = cd.text;
			editTextCaption.setText(textToEdit);
		} else {
			switchCaptionBar(false, false);
		}
	}
	
	private void switchCaptionBar(boolean show, boolean getFocus){
		// Dropping the temporary style on every switch means the next new caption starts again
		// from defaultCaptionData.
		tempCaptionData = null;
		isCaptionUiVisible = show;
		if (show){
			linearTextEdit.setVisibility(View.VISIBLE);
			editTextCaption.setText(String_empty);
			if (getFocus){
	        	editTextCaption.requestFocus();

	        	GraficniHelper.openSoftInput(activity, editTextCaption);
			}
		} else {
			
			// Hiding also clears the panel's selection, so the next text entry makes a new
			// caption.
			captionPanel.setSelectedCaptionIndex(-1);
			linearTextEdit.setVisibility(View.GONE);
			GraficniHelper.closeSoftInput(activity, editTextCaption);
		}
	}
	
	@Override
	protected void onResume() {
    	isRunning = true;
    	onResumeTime = System.currentTimeMillis();
    	// Picks up any sticker chosen in StickerActivity when this screen comes back to the front.
    	checkStickerToAdd();
		startCaptionUpdate();
		if (isFbMsgVersion){
			try {
		    	AppEventsLogger.activateApp(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		bannerAdHelper.onResume();

		super.onResume();
	}
	
	@Override
	protected void onPause() {
    	// Records the time since onResume for ad handling before the screen goes to the
    	// background.
    	AdDataV3.isBackToMain = true;
    	AdDataV3.storeUseTime(this, onResumeTime);

    	isRunning = false;
		stopCaptionUpdate();
		if (isFbMsgVersion){
			try {
				AppEventsLogger.deactivateApp(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		bannerAdHelper.onPause();

		super.onPause();
	}
	
	
	/**
	 * The null check keeps repeated resumes from starting a second poller.
	 */
	private void startCaptionUpdate(){
		if (updateCaptionThread == null){
			updateCaptionThread = new  UpdateCaptionThread();
			updateCaptionThread.start();
		}
	}
	
	private void stopCaptionUpdate(){
		// Only sets the stop flag; the thread exits after its current sleep, up to one second
		// later. It relies on onResume having run first so the field is non-null.
		updateCaptionThread.stopThisThread();
		updateCaptionThread = null;
	}

	
	/**
	 * Polls once a second. When the activity is running, the field has focus and the bar is
	 * visible, it compares the text with lastEnteredText and, on a change, posts
	 * updatePreview(false) to the UI thread. lastEnteredText is also reset from onClick on the UI
	 * thread.
	 */
	public class UpdateCaptionThread extends Thread {
		private static final long sleepTime = 1000;
		private boolean doRun = true;
		public String lastEnteredText = String_empty;
		
		public void run() {
						
			while (doRun){
				try {	
					if (isRunning && editTextCaption.hasFocus() && isCaptionUiVisible){
						String currentText = editTextCaption.getText().toString();
						if (!lastEnteredText.equals(currentText)){
							lastEnteredText = currentText;
							Log.i(LOG_TAG, "UpdateCaptionThread update");
							
	    					runOnUiThread(new Runnable(){
	    						public void run(){
	    							updatePreview(false);
	    						}
	    					});
						}
					}
					Thread.sleep(sleepTime);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(LOG_TAG, "UpdateCaptionThread finished"); 
		}
		public void stopThisThread(){
			doRun = false;
		}

	}
	
	/**
	 * Writes the field text into the selected caption, or, when none is selected, adds a caption
	 * built from the temporary style and records that style as the default. With
	 * hideCaptionBarAfter true it also deselects, closes the bar and counts the caption; the
	 * tap-to-move hint shows for the first three captions ever added.
	 */
	private void updatePreview(boolean hideCaptionBarAfter){		
		String newText = editTextCaption.getText().toString();
		
		checkIfUserAdedContent(newText);
		
		Log.i(LOG_TAG, "updatePreview: " + newText);
		CaptionData cd = null; 
		try {
			int index  = captionPanel.getSelectedCaptionIndex();
			if (index >= 0){
				cd = captionPanel.getCaptionData(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cd != null){
			cd.text = newText;
			
			if (hideCaptionBarAfter){
				captionPanel.setSelectedCaptionIndex(-1);
			}
			
			captionPanel.invalidate();
		} else{
			CaptionData newCaption = getTempCaptionData();
			newCaption.text = newText;
			// The same tempCaptionData object becomes the panel's caption. The later
			// switchCaptionBar call drops the field, so the next caption gets a fresh object.
			captionPanel.addCaption(newCaption, hideCaptionBarAfter, null);
			
			if (hideCaptionBarAfter){
				captionPanel.setSelectedCaptionIndex(-1);
			}
			
			updateDefaultCaptionData(newCaption);
			captionPanel.invalidate();
		}
		if (hideCaptionBarAfter){
			switchCaptionBar(false, false);
			
			int addedCaptionCounter = NastavitveHelper.getAddCaptionCount(activity);
			addedCaptionCounter++;
			NastavitveHelper.setAddCaptionCount(addedCaptionCounter, activity);
	    	if (addedCaptionCounter<=3){
				Toast toast = Toast.makeText(activity, getString(R.string.helpTapToMove), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	    	}
		}
	}
	
	private void checkIfUserAdedContent(String newText){
		// Only non-empty text counts as user content; an empty field leaves the flag as it was.
		if (newText != null && !newText.equals("")){
			hasUserAddedContent = true;
		}
	}
	
	/**
	 * Builds the object once per edit session and copies the five style fields from the default if
	 * one exists. Later calls return the same object until switchCaptionBar clears it.
	 */
	private CaptionData getTempCaptionData(){
		if (tempCaptionData == null){
			tempCaptionData = new CaptionData(); 
			if (defaultCaptionData != null){
				tempCaptionData.outlineSize = defaultCaptionData.outlineSize;
				tempCaptionData.fontType = defaultCaptionData.fontType;
				tempCaptionData.colorIn = defaultCaptionData.colorIn;
				tempCaptionData.colorOut = defaultCaptionData.colorOut;
				tempCaptionData.userUperCase = defaultCaptionData.userUperCase;
			}
		}
		return tempCaptionData;
	}


	@Override
	public void showTrashIcon(boolean show) {
		if (show){
			stickerTrashIcon.setVisibility(View.VISIBLE);
		} else {
			stickerTrashIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		isDestroyed = true;
		// Clears the meme's handler on a normal destroy. It is kept when the activity is being
		// restarted for a re-download.
		if (!skipHandlerToNull && meme != null){
			meme.setmHandler(null);
		}

		bannerAdHelper.cleanUpBannerAd();
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		boolean askOnClose =  NastavitveHelper.getAskOnGeneratorClose(this);
		boolean hasCaptionBeenMoved = captionPanel.getHasCaptionBeenMoved();
		// Asks before leaving only when the setting is on and the user typed text, added a sticker
		// or moved a caption. Yes leaves through the normal back handling; No keeps the screen
		// open.
		if (askOnClose  && (hasUserAddedContent || hasCaptionBeenMoved)){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getString(R.string.askOnGeneratorClose));
		    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface arg0, int arg1) {
		            GeneratorActivity.super.onBackPressed();
		        }
		    });
		    builder.setNegativeButton(R.string.no, null);
		    AlertDialog dialog = builder.create();
		    dialog.show();
		    GraficniHelper.setRedButtonsForLoliPop(activity, dialog, false);
		}else{
            super.onBackPressed();
    	}
	}
	
	private void logMemeIdOnShareSend() {
		// Sends the meme's favourite index as text with share and save events.
		Integer memeFavouriteIndex = meme.getFavouriteIndex();
		String memeFavouriteIndexString = memeFavouriteIndex.toString();
		AnalitycsHelper.trackEvent(this, "TredningData", "ShareSendIDs", memeFavouriteIndexString, null);
	}
	
	private void logStickerId(int stickerId) {
		Integer stickerIdInteger = Integer.valueOf(stickerId);
		String stickerIdString = stickerIdInteger.toString();
		AnalitycsHelper.trackEvent(this, "TredningData", "StickerIDs", stickerIdString, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		Log.i(LOG_TAG, "onActivityResult()");
		
		// Only successful results are handled, and only for them is the superclass notified. 845
		// is the crop started by doCrop; 811 is a child generator started in picker mode.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case 845: {
						String cropedPath = intent.getStringExtra("image-path");
						if (cropedPath==null){
							return;
						}
						
						final String cropedPathFinal = cropedPath;
						new Thread(new Runnable(){
							public void run(){
								// The cropped file is decoded on a worker thread. If decoding
								// fails, the user gets an alert and the screen stays as it is.
								final Bitmap bmpCroped = BitmapFactory.decodeFile(cropedPathFinal);
								
								runOnUiThread(new Runnable(){
									public void run(){
										if (bmpCroped == null){
											GraficniHelper.alertOk(getString(R.string.customMemeNotAdded), activity);
										} else {
											// On success the bitmap is handed to a new custom
											// generator through DataTransferHelper. In picker mode
											// the child is started for result 811 so its
											// attachment can be relayed; otherwise this screen
											// finishes and the child replaces it.
											DataTransferHelper.setBitmapTransfer(bmpCroped);
											
											Intent genaratorIntent = new Intent(activity, GeneratorActivity.class);
											genaratorIntent.putExtra("custom", true);
											if (isPicker){
												genaratorIntent.putExtra("isPicker", true);
												startActivityForResult(genaratorIntent, 811);
											} else {
												startActivity(genaratorIntent);
												activity.finish();
											}
											
											
										}
									}
								});
								
							}
						}).start();
						
					}
					break;
				case 811:{
					// The child generator returned an attachment, so its intent is passed on
					// unchanged as this activity's result and this screen closes.
					Boolean isAttachement = intent.getBooleanExtra("isAttachement", false);
					if (isAttachement){
							Log.i(LOG_TAG, "setResult()");
							setResult(RESULT_OK, intent);
							finish();

					}
				}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, intent);
		} 
	}
}
