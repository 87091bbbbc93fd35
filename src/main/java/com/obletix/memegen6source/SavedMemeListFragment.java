/*
 * Shows the device's saved or custom meme images, found through MediaStore by folder path, as a
 * checkable list with thumbnails. The user can delete the checked images, send their paths to a
 * combiner app, or open one in a viewer. A worker thread queries and sorts the images, fills a
 * JPEG preview cache and stores a static snapshot in SavedMeme.lastSavedMemeList. It then hands
 * the result back on the UI thread through backgroundLoadCallBack. Search and return-from-search
 * modes reuse that snapshot instead of querying again, and the fragment's list is shared with its
 * adapter, so each change is followed by notifyDataSetChanged.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.DbVmesnik;
import com.obletix.help.DpiHelper;
import com.obletix.help.FontHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.MediaHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Handles its own button clicks and list row clicks; the host activity is cast to MainActivity for
 * adding content and for searching all memes, so it has to be one.
 */
public class SavedMemeListFragment extends Fragment implements View.OnClickListener, 
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "SavedMemeListFragment";
	
	/**
	 * True for the saved-memes screen, false for the custom-memes screen; it picks the MediaStore
	 * query, the loading message and whether tapping a row opens the viewer.
	 */
	private boolean doSavedMemes = false;
	private ListView mListView;
	/**
	 * Backing list of the adapter, changed in place; after a full load it ends with a -3
	 * placeholder row, and after a search with a -2 row.
	 */
	private ArrayList<SavedMeme> seznamMemes;
	private ProgressDialog progressDialog;
	private DbVmesnik dbVmesnik;
	/**
	 * Delimiter written after each checked path in the combiner intent's extra.
	 */
	private static final String parseChar = ";";
	private Activity activity;
	private SavedMemeAdapter savedMemeAdapter;

	Button buttonToTop;
	Button buttonToBottom;
	private FloatingActionButton buttonAddContent;
	private LinearLayout buttonDeleteL;
	private LinearLayout buttonCombineL;

	static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	private static int currentApiVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * Set from the type argument in onCreate; onCreateView uses them to choose between filtering
	 * the cached snapshot, reusing it as is, and a full background load.
	 */
	private boolean isSearchMode;
	private boolean isReturnFromSearchMode;
	/**
	 * Read from the host activity's intent; in picker mode the combine button is hidden and the
	 * viewer is started for a result.
	 */
	private boolean isPicker = false;
	private String searchString;
	private TextView emptyText;
	private String gAnaliticsCategory = "SavedScreen";
	
    public static final String ARG_TYPE = "type";
    public static final String ARG_SEARCH = "search";
	private int type;

    /**
     * Builds the fragment with its mode code; the search text is stored only when given, and
     * onCreate turns a missing one into an empty string.
     */
    public static SavedMemeListFragment newInstance(int typeP, String searchP) {
        SavedMemeListFragment fragment = new SavedMemeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, typeP);
        if (searchP != null)
        	args.putString(ARG_SEARCH, searchP);
        fragment.setArguments(args);
        return fragment;
    }
    
    public SavedMemeListFragment() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		activity = getActivity();
        
		if (getArguments() != null) {
			type = getArguments().getInt(ARG_TYPE);
			searchString = getArguments().getString(ARG_SEARCH);
		}

		if (searchString == null) {
			searchString = "";
		}
		
		// 4 = saved memes screen, 5 = custom memes screen
		int typeMod100 = type % 100;
		// The hundreds part picks the mode: for example 104 is a search over saved memes and 205
		// is the custom screen returning from a search; a remainder other than 4 or 5 leaves
		// doSavedMemes false.
		if (typeMod100 == 4) {
			doSavedMemes = true;
		} else if (typeMod100 == 5) {
			doSavedMemes = false;
		}
		
		if (type >= 100 && type < 200) {
			isSearchMode = true;
		} else {
			isSearchMode = false;
		}
		
		if (type >= 200) {
			isReturnFromSearchMode = true;
		} else {
			isReturnFromSearchMode = false;
		}
		
		Intent intent = getActivity().getIntent();
		// Defaults to false when the host intent has no such extra.
		isPicker = intent.getBooleanExtra("isPicker", false);
        
        dbVmesnik = new DbVmesnik();
        seznamMemes = new ArrayList<>();
        
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.list_view_saved_02, container, false);
        
		initView(view);
       
		// Cleared because the fragment instance, and this list, can outlive a destroyed view, and
		// the return-from-search branch below appends with addAll, so a rebuilt view would
		// otherwise repeat rows.
		seznamMemes.clear();
		savedMemeAdapter = new  SavedMemeAdapter(activity, R.layout.meme_item, seznamMemes);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setAdapter(savedMemeAdapter);
		mListView.setOnItemClickListener(this);
		
		final boolean quickSrcollBoolean = NastavitveHelper.getQuickScrollBoolean(activity);
		if (quickSrcollBoolean) {
			mListView.setFastScrollEnabled(true);
		}
		
        // On KitKat and later with quick scroll on, keeps the fast-scroll thumb shown while the
        // list moves and hides it 2000 ms after the list comes to rest; a new scroll cancels the
        // pending hide.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private Handler handler = new Handler();
            AbsListView view;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (currentapiVersion >= Build.VERSION_CODES.KITKAT && quickSrcollBoolean) {
                 try {
                     if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                         // Remembered so the delayed runnable knows which list to change; the
                         // runnable clears it after hiding the thumb.
                         this.view=view;
                         handler.postDelayed(runnable,2000);
                     } else {
                         view.setFastScrollAlwaysVisible(true);
                         handler.removeCallbacks(runnable);
                     }
                 } catch (Exception e) {
					 e.printStackTrace();
				 }
                }
            }
            Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    try {
                        view.setFastScrollAlwaysVisible(false);
                        view = null;
                    } catch (Exception e) {
						e.printStackTrace();
					}
                }
            };
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// Jump buttons appear only for lists of more than 40 rows; with 100 rows, first
            	// visible 50 and 10 visible, toEnd is 40, so both buttons show.
            	if (totalItemCount > 40) {
	            	if (firstVisibleItem > 30) {
	            		buttonToTop.setVisibility(View.VISIBLE);
	            	} else {
	            		buttonToTop.setVisibility(View.INVISIBLE);
	            	}
	            	int toEnd = totalItemCount - firstVisibleItem - visibleItemCount;
	            	if (toEnd > 30) {
	            		buttonToBottom.setVisibility(View.VISIBLE);
	            	} else {
	            		buttonToBottom.setVisibility(View.INVISIBLE);
	            	}
            	} else {
            		buttonToTop.setVisibility(View.INVISIBLE);
            		buttonToBottom.setVisibility(View.INVISIBLE);
            	}
            }
        });
        
        // Search mode filters the snapshot, return from search shows the snapshot unchanged, and
        // every other mode queries MediaStore again.
        if (isSearchMode) {
        	loadSeachMemes();
        } else if (isReturnFromSearchMode) {
        	// The snapshot stays null until a background load has finished, so that case falls
        	// back to a full load.
        	if (SavedMeme.lastSavedMemeList == null) {
        		backgroundLoadMemes();
        	} else {
	    		seznamMemes.addAll(SavedMeme.lastSavedMemeList);
	    		savedMemeAdapter.notifyDataSetChanged();
        	}
        } else {
        	backgroundLoadMemes();
        }
        
		return view;
	}



	@Override
	public void onDestroyView() {
	   Log.i(LOG_TAG, "onDestroyView");
	   // Dismissed here so the dialog does not outlive the view's window when the view goes away
	   // before the load ends.
	   if (progressDialog != null) {
		   progressDialog.dismiss();
	   }
	   super.onDestroyView();
	}

	
	/**
	 * Binds the buttons and labels from the inflated layout and registers this fragment as their
	 * click listener; it runs before the list is filled, since onScroll and checkShowEmptyText use
	 * these views.
	 */
	private void initView(View view) {
		
		buttonToTop = (Button) view.findViewById(R.id.buttonToTop);
		buttonToBottom = (Button) view.findViewById(R.id.buttonToBottom);
		buttonToTop.setOnClickListener(this);
		buttonToBottom.setOnClickListener(this);
		
		buttonDeleteL = (LinearLayout) view.findViewById(R.id.buttonDeleteL);
		buttonCombineL = (LinearLayout) view.findViewById(R.id.buttonCombineL);
		buttonDeleteL.setOnClickListener(this);
		buttonCombineL.setOnClickListener(this);
		
		buttonAddContent = (FloatingActionButton) view.findViewById(R.id.buttonAddContent);
		buttonAddContent.setOnClickListener(this);
		// Below Lollipop the floating button is shifted with negative right and bottom margins of
		// 10 dp and 20 dp.
		if (currentApiVersion < Build.VERSION_CODES.LOLLIPOP) {
			int dp10 = DpiHelper.dpToPx(activity, 10);
			int dp20 = DpiHelper.dpToPx(activity, 20);			
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) buttonAddContent.getLayoutParams();
			p.setMargins(0, 0, -dp10, -dp20);
			buttonAddContent.setLayoutParams(p);
		}

		emptyText = (TextView) view.findViewById(R.id.emptyText);
		emptyText.setText(getString(R.string.emptySaved));
		
		TextView deleteText = (TextView) view.findViewById(R.id.deleteText);
		TextView combineText = (TextView) view.findViewById(R.id.combineText);
		Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);
		boolean keepNativeFont = TextHelper.doKeepNativeFont(activity);
		// With the native font kept, the labels are upper-cased instead of getting the bold code
		// typeface, and the empty text keeps its default font.
		if (keepNativeFont) {
			String tempS = deleteText.getText().toString();
			tempS = tempS.toUpperCase();
			deleteText.setText(tempS);
			
			tempS = combineText.getText().toString().toUpperCase();
			combineText.setText(tempS);
		} else {
			deleteText.setTypeface(fontCode);
			combineText.setTypeface(fontCode);
			emptyText.setTypeface(fontCode);
		}
		
		if (isPicker) {
			buttonCombineL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes a preview as <id>.jpg at JPEG quality 90 into the preview cache folder, creating only
	 * that last folder level if it is missing; failures are printed and ignored, so caching is
	 * best effort.
	 */
	private void addToPreviewCache(int imageID, Bitmap previewToStore) {
		try {
			activity.getCacheDir();
			File imageCacheDir = new File(WorkPaths.getPreviewCache(activity));
			if(!imageCacheDir.exists()) imageCacheDir.mkdir();
			
			File newPreview = new File(imageCacheDir, ""+imageID+".jpg");

			FileOutputStream fos = new FileOutputStream(newPreview);
			try {
				previewToStore.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file that addToPreviewCache wrote for the same id; returns null when that file is
	 * missing, cannot be decoded or an error occurs.
	 */
	private Bitmap getThumbailFromCache(int imageID) {
		try {
			activity.getCacheDir();
			File thumbailFile = new File(WorkPaths.getPreviewCache(activity) + "/" + imageID + ".jpg" ); 
	    	if (thumbailFile.exists()) {
	    		Bitmap bitmap = BitmapFactory.decodeFile(thumbailFile.getAbsolutePath());
	    		if (bitmap != null) {
	    			return bitmap;
	    		}
	    	}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Returns the cached preview, or else asks MediaStore for a mini thumbnail, shrinks it when
	 * its longer side exceeds 128 px and caches the result; returns null when MediaStore has none.
	 * It runs on the worker thread while loading and on the UI thread from the adapter.
	 */
	private Bitmap getThumbail(int imageID) {
		Bitmap thumbail = getThumbailFromCache(imageID);
		if (thumbail == null) {
			
			Bitmap thumbail_mini = MediaStore.Images.Thumbnails.getThumbnail(activity.getApplicationContext().getContentResolver(), imageID, MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (thumbail_mini != null) {

				int widht = thumbail_mini.getWidth();
				int height = thumbail_mini.getHeight();
				boolean doScaling = false;
                int newW = 0;
                int newH = 0;
				// The ratio is an integer: a 300x200 mini thumbnail gives razmerje 300/128 = 2 and
				// a 128x100 result, while one with neither side over 128 is kept unscaled.
				if (widht > height) {
					if (widht > 128) {
						newW = 128;
						int razmerje = widht/newW;
						newH = height/razmerje;
						doScaling =true;
					}					
				} else {
					if (height > 128) {
						newH = 128;
						int razmerje = height/newH;
						newW = widht/razmerje;
						doScaling =true;
					}						
				}
				if (doScaling) {
					thumbail = Bitmap.createScaledBitmap(thumbail_mini, newW, newH, false);
					// The source is recycled only when a scaled copy replaced it, because in the
					// other branch it is the returned bitmap itself.
					thumbail_mini.recycle();
				} else {
					thumbail = thumbail_mini;
				}	

				
				if (thumbail != null) {
					addToPreviewCache(imageID, thumbail);
				}				
			}
		}
		return thumbail;
	}
	
	
    /**
     * Shows a cancelable, indeterminate progress dialog and starts a new worker; the dialog is
     * dismissed in backgroundLoadCallBack or onDestroyView.
     */
    private void backgroundLoadMemes() {
    	String showMsg = getString(R.string.loadingCustom);
    	if (doSavedMemes) {
    		showMsg = getString(R.string.loadingSaved);
    	}
    	
    	progressDialog = ProgressDialog.show(activity, getString(R.string.pleaseWait), showMsg, true);
    	progressDialog.setCancelable(true);
    	naloziSavedThread = new NaloziSavedThread(activity);
    	naloziSavedThread.start();
    }

    /**
     * Filters the snapshot by case-insensitive substring match on name, sorts a copy by
     * SavedMeme's natural order and appends it plus the search-all row; an empty search string
     * matches every name. It appends, so callers clear seznamMemes first.
     */
    private void loadSeachMemes() {
    	// Without a cached list this falls back to a full load, whose callback comes back here.
    	if (SavedMeme.lastSavedMemeList == null) {
    		backgroundLoadMemes();
    	} else {
			ArrayList<SavedMeme> seznamFiltriran = new ArrayList<>();
			String upperFilter = searchString.toUpperCase();
			for (SavedMeme savedMeme: SavedMeme.lastSavedMemeList) {
				String upperIme = savedMeme.name.toUpperCase();
				if (upperIme.contains(upperFilter)) {
					seznamFiltriran.add(savedMeme);
				}
			}
			ArrayList<SavedMeme> sortedMemes = (ArrayList<SavedMeme>) seznamFiltriran.clone();
			Collections.sort(sortedMemes);
	    	seznamMemes.addAll(sortedMemes);
			addSearchAllItem();
    		savedMemeAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Appends the -2 row that, when tapped, asks MainActivity to search all memes with the current
     * text.
     */
    private void addSearchAllItem() {
    	SavedMeme searchAllItem = new SavedMeme();
    	searchAllItem.id = -2;
    	searchAllItem.name = getString(R.string.searchAllMemes);
    	seznamMemes.add(searchAllItem);
    }

    /**
     * Appends a blank -3 row after a full load; the adapter hides its icon and checkbox, and taps
     * on it do nothing.
     */
    private void addLastEmptyItem() {
    	SavedMeme searchAllItem = new SavedMeme();
    	searchAllItem.id = -3;
    	searchAllItem.name = "";
    	seznamMemes.add(searchAllItem);
    }
    
    
    /**
     * Runs on the UI thread, posted by the worker. On success it replaces the list with the
     * worker's result, or in search mode filters the snapshot the worker has just stored. On
     * failure it shows a toast. The dialog is dismissed in both cases, and exceptions here are
     * swallowed.
     */
    public void backgroundLoadCallBack(boolean success) {
    	try {
	        if (success) {
	        	ArrayList<SavedMeme> seznamMemesFromThread = naloziSavedThread.getSavedMemesSeznam();
	        	if (seznamMemesFromThread != null) {
	        		seznamMemes.clear();
	        		if (isSearchMode) {
	        			loadSeachMemes();
	        		} else {
	        			seznamMemes.addAll(seznamMemesFromThread);
	        			addLastEmptyItem();

	        			savedMemeAdapter.notifyDataSetChanged();
	        		}
	        	}
	        	
	        	if (progressDialog != null) {
		        	progressDialog.dismiss();
	        	}
	        } else {
	        	if (progressDialog != null) {
	        		progressDialog.dismiss();
	        	}
	        	
	        	Toast toast = Toast.makeText(activity, getString(R.string.somethingWrong), Toast.LENGTH_SHORT);
	        	toast.setGravity(Gravity.CENTER, 0, 0);
	        	toast.show();
	        }
	        
	        checkShowEmptyText();
    	} catch (Exception e) {
    		
    	}
    }

	@Override
	public void onClick(View v) {
		if (v.equals(buttonToTop)) {
			mListView.setSelectionFromTop(0, 0);
		} else if (v.equals(buttonToBottom)) {
			// The last index counts the trailing placeholder row, so the jump lands on the very
			// end of the list.
			int zadnji = seznamMemes.size()-1;
			mListView.setSelectionFromTop(zadnji, 0);
		} else if (v.equals(buttonDeleteL)) {
			// Counts checked rows; with none, a toast asks for a selection instead of showing the
			// dialog.
			int count = 0;
			for (SavedMeme tempSaved: seznamMemes) {
				if (tempSaved.isChecked) {
					count++;
				}
			}
			
			long l = count;
			if (doSavedMemes) {
			}
			
			if (count > 0) {
				AlertDialog dialog;
				dialog = new AlertDialog.Builder(activity).create();

				String messageDisplay = getString(R.string.deleteSavedPart1) + " " + count + " " + getString(R.string.deleteSavedPart2);
				dialog.setMessage(messageDisplay);

				// The dialog only confirms: deletion runs in the yes handler, and the no handler
				// just lets the dialog close.
				dialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteSelectedMemes();
					}
				});

				dialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

				dialog.show();
	
			} else {
	    		Toast toast = Toast.makeText(activity, getString(R.string.noMemeSelect), Toast.LENGTH_SHORT);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
			}
			
			// Tracked on every press, including presses with nothing checked.
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "delete", null);
			
		} else if (v.equals(buttonCombineL)) {
			int count = 0;
			for (SavedMeme tempSaved: seznamMemes) {
				if (tempSaved.isChecked) {
					count++;
				}
			}
			long l = count;
			
			// Like delete, this needs at least one checked row; the combiner then receives the
			// paths of all checked rows.
			if (count > 0) {
				sendToImageCombiner();
			} else {
	    		Toast toast = Toast.makeText(activity, getString(R.string.noMemeSelect), Toast.LENGTH_SHORT);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
			}
			
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "combine", null);
			
		} else if (v.equals(buttonAddContent)) {
			addContent();
			
		}
		
	}
	
	private void addContent() {
		MainActivity mainActivity = (MainActivity) activity;
		mainActivity.addContent();
	}

	
	
	/**
	 * For each checked row, removes the MediaStore entry by id, both thumbnail caches and the
	 * snapshot entry. The row is dropped through the iterator so the list can shrink while it is
	 * walked. Keeping the snapshot in step stops a later search or return from search from showing
	 * deleted images.
	 */
	private void deleteSelectedMemes() {
		boolean doRefresh = false;
		ContentResolver cr = activity.getContentResolver();
		for (Iterator<SavedMeme> i = seznamMemes.iterator(); i.hasNext(); ) {
		    SavedMeme tempSaved = i.next(); 
		    if (tempSaved.isChecked) {
		    	doRefresh = true;
		    	int imageId = tempSaved.id;
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ? ", new String[] {"" + imageId});
				i.remove();
				
				//remove file thumbnails_cache
				MediaHelper.removeThumbnails(activity.getContentResolver(), imageId);
				
				//remove file from preview_cache
				MediaHelper.removeLocalThumbailFromCache(imageId, activity);
				
				deleteFromSavedList(imageId);
		    }
		}
		if (doRefresh) {
			savedMemeAdapter.notifyDataSetChanged();
		}
		checkShowEmptyText();
	}


	/**
	 * Removes at most one snapshot entry, the first with that id; does nothing when no load has
	 * stored a snapshot.
	 */
	private void deleteFromSavedList(int imageId) {
		if (SavedMeme.lastSavedMemeList != null) {
			for (Iterator<SavedMeme> i = SavedMeme.lastSavedMemeList.iterator(); i.hasNext(); ) {
				SavedMeme tempSaved = i.next();
				if (imageId == tempSaved.id) {
					i.remove();
					break;
				}
			}
		}
	}
	
	private void sendToImageCombiner() {
		boolean isIntentSafe = false;
		
		Intent intent = new Intent();
		intent.setAction("com.obletix.docombine");
		
		// Each checked path is followed by the delimiter, so two paths a and b become "a;b;".
		StringBuilder sb = new StringBuilder();
		for (SavedMeme tempSaved: seznamMemes) {
			if (tempSaved.isChecked) {
				sb.append(tempSaved.path);
				sb.append(parseChar);
			}
		}
		String dataString = sb.toString();
		intent.putExtra("paths", dataString);
		
		// Verify the intent will resolve to at least one activity
		PackageManager packageManager = activity.getPackageManager();
		// When no installed activity handles the action, the combiner's store page opens instead
		// of starting the intent.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		isIntentSafe = activities.size() > 0;

		if (isIntentSafe) {
			activity.startActivity(intent);
		} else {
			IntentHelper.openCombinerOnStore(activity);
		}
	}
	
	/**
	 * Most recent worker; backgroundLoadCallBack reads its result, so it has to be the thread that
	 * posted the callback.
	 */
	private NaloziSavedThread naloziSavedThread;
	/**
	 * Loads the list off the UI thread: pripraviSeznam queries and sorts, makeThumbails fills the
	 * preview cache for the first rows, and then the outcome is posted back to the fragment.
	 */
	public class NaloziSavedThread extends Thread {
		/**
		 * 0 while running or after a failure, 1 after a successful load.
		 */
		private int status = 0;
		private boolean waitFlag;
		private ArrayList<SavedMeme> savedMemesSeznam = null;
		private Activity activitySaved;
		
		public NaloziSavedThread(Activity activitySaved) {
			this.activitySaved = activitySaved;
		}

		public int getStatus() {
			return status;
		}

		@Override
		public void run() {
			try {
				status = 0;
				waitFlag = false;
				// Thumbnails are made only after the list exists and before the callback, so the
				// first rows shown find their previews already cached.
				if (pripraviSeznam()) {
					makeThumbails();
					status = 1;
					sendMessageToHandler(true);
				} else {
					sendMessageToHandler(false);
				}

			} catch (Exception e) {
				sendMessageToHandler(false);
				e.printStackTrace();
			}

		}

		/**
		 * Caches previews for at most the first 20 rows; the bitmaps are recycled at once because
		 * only the cached files are wanted, and any error stops the loop silently.
		 */
		private void makeThumbails() {
			Log.i(LOG_TAG, "makeThumbails");
			//pregleda prvih X mamov in ustvari mu thumbnail ce ga ta ze ne obstaja
			try {
				int dolzina = savedMemesSeznam.size();
				if (dolzina > 20) {
					dolzina = 20;
				}
				
				for (int i1=0; i1<dolzina; i1++) {
					SavedMeme memeItem = savedMemesSeznam.get(i1);
					Bitmap thb = getThumbail(memeItem.id);
					thb.recycle();
				}
			} catch (Exception e) {
				
			}
			
		}

		/**
		 * Queries MediaStore for image paths and ids, highest id first, and builds SavedMeme
		 * items. Saved mode matches paths inside a Memes folder but not Memes Shared, Memes/Custom
		 * or Memes/Croped; custom mode matches only Memes/Custom. Returns false when the query or
		 * setup throws, while a bad single row is just skipped.
		 */
		private boolean pripraviSeznam() {
			boolean returnValue = true;
			Cursor imagecursor = null;
			try {
				ArrayList<SavedMeme> savedMemesSeznamTemp = new ArrayList<SavedMeme>();

				final String[] columns = { MediaStore.Images.Media.DATA, 
						MediaStore.Images.Media._ID};
				
				if (doSavedMemes) {
					imagecursor = activitySaved.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
							"( "+MediaStore.Images.Media.DATA +" like ? ) and (" +MediaStore.Images.Media.DATA +" not like ? ) and ("+MediaStore.Images.Media.DATA +" not like ? ) and ("+MediaStore.Images.Media.DATA +" not like ? ) ", 
							new String[] {"%/Memes/%", "%/Memes Shared/%", "%/Memes/Custom/%", "%/Memes/Croped/%"}, MediaStore.Images.Media._ID + " DESC");
				} else {
					imagecursor = activitySaved.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "( "+MediaStore.Images.Media.DATA +" like ? ) ", 
							new String[] {"%/Memes/Custom/%"}, MediaStore.Images.Media._ID + " DESC");
				}

				int count = imagecursor.getCount();
				// Only the 500 highest ids are read, and they are re-sorted by file time
				// afterwards, so images with lower ids beyond those 500 never appear.
				if (count > 500) {
					count = 500;
				}
				
				for (int i = 0; i < count; i++) {
					try {
						// A row the cursor cannot move to is skipped rather than failing the whole
						// load.
						if (imagecursor == null || !imagecursor.moveToPosition(i)) {
							continue;
						}

						SavedMeme smTemp = new SavedMeme();

						//id
						int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
						int id = imagecursor.getInt(image_column_index);
						smTemp.id = id;

						//path
						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
						smTemp.path = imagecursor.getString(dataColumnIndex);
						
						smTemp.parseName();
						savedMemesSeznamTemp.add(smTemp);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Times come from the files, so an item whose file is gone keeps its default
				// dateModified when sorted.
				setModifiedDates(savedMemesSeznamTemp);
				Collections.sort(savedMemesSeznamTemp, SavedMeme.SavedMemeDateModifiedComparator);
					
				printSavedSeznam(savedMemesSeznamTemp);
				
				savedMemesSeznam = savedMemesSeznamTemp;
				
				// Stored as a separate list holding the same items, so removing entries from the
				// snapshot does not shrink this worker's list.
				SavedMeme.lastSavedMemeList = new  ArrayList<SavedMeme>(savedMemesSeznamTemp);
				
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = false;
			} finally {
				if (imagecursor != null) { 
					try {
						imagecursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			return returnValue;
		}

		private void printSavedSeznam(ArrayList<SavedMeme> savedMemesSeznamTemp) {
			for (int i=0; i<savedMemesSeznamTemp.size(); i++ ) {
				SavedMeme meme = savedMemesSeznamTemp.get(i);
			}
		}

		/**
		 * Copies each existing file's last-modified time into its item, for the date comparator
		 * used just after.
		 */
		private void setModifiedDates(ArrayList<SavedMeme> savedMemesSeznamTemp) {
			for (int i=0; i<savedMemesSeznamTemp.size(); i++) {
				SavedMeme smTemp =  savedMemesSeznamTemp.get(i);
				File fileTemp = new File(smTemp.path);
				if (fileTemp.exists()) {
					long modified = fileTemp.lastModified();
					smTemp.dateModified = modified;
				}
			}
		}

		/**
		 * Posts through the fragment's activity field onto the UI thread, since the callback
		 * touches views and the adapter.
		 */
		private void sendMessageToHandler(final boolean success) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backgroundLoadCallBack(success);
				}
			});
		}
		
		public ArrayList<SavedMeme> getSavedMemesSeznam() {
			return savedMemesSeznam;
		}
		
	}
	
	/**
	 * Shows the empty text when the list holds no real memes; it does nothing before the view has
	 * been built.
	 */
	private void checkShowEmptyText() {	
		Log.i(LOG_TAG, "checkShowEmptyText");
		if (seznamMemes != null && emptyText != null) {
			// Loaded lists carry one placeholder row (-3 after a load, -2 after a search), and
			// those rows are not counted as memes.
			int memeCount = 0;
			for (SavedMeme tempMeme : seznamMemes) {
				if (tempMeme.id != -2 && tempMeme.id != -3) {
					memeCount++;
				}
			}
			if (memeCount == 0) {
				emptyText.setVisibility(View.VISIBLE);
			} else {
				emptyText.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Renders rows from the same list object as seznamMemes; the checked state lives on each
	 * SavedMeme, so reused row views are redrawn correctly.
	 */
	private class SavedMemeAdapter extends ArrayAdapter<SavedMeme> {

		ArrayList<SavedMeme> memeItems;
		/**
		 * The typeface is fetched once per adapter rather than once for each row.
		 */
		Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);

		public SavedMemeAdapter(Context context, int textViewResourceId, ArrayList<SavedMeme> items) {
			super(context, textViewResourceId, items);
			memeItems = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Row views are reused when offered, so every branch below resets visibility, image
			// and text colour.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.meme_item_saved, null);
			}

			SavedMeme memeItem = memeItems.get(position);
			TextView textIme = (TextView) v.findViewById(R.id.text_ime);
			ImageView iconMeme = (ImageView) v.findViewById(R.id.icon_meme);
			ImageView favButton = (ImageView) v.findViewById(R.id.favButton);
			
			if (memeItem.isChecked) {
				favButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_on));
			} else {
				favButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_off));
			}
			
			textIme.setTypeface(fontCode);
			textIme.setText(memeItem.name);
			
			// -3 = trailing empty item, -2 = "search all" item
			if (memeItem.id == -3) {
				favButton.setVisibility(View.GONE);
				iconMeme.setVisibility(View.GONE);
			} else if (memeItem.id == -2) {
				favButton.setVisibility(View.GONE);
				iconMeme.setVisibility(View.VISIBLE);
				iconMeme.setImageResource(R.drawable.ic_search_big);
				textIme.setTextColor(activity.getResources().getColor(R.color.memeItemTextYellow));
			} else {
				favButton.setVisibility(View.VISIBLE);
				iconMeme.setVisibility(View.VISIBLE);
				// Loaded synchronously on the UI thread, from the cache file or else from
				// MediaStore.
				Bitmap thb = getThumbail(memeItem.id);
				iconMeme.setImageBitmap(thb);
				textIme.setTextColor(activity.getResources().getColor(R.color.memeItemText));
			}
			
			// The listener flips the item at this row's position in seznamMemes and swaps the icon
			// directly, without a full refresh.
			final int positionCopy = position;
			favButton.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchChecked(v);
				}

				public void switchChecked(View v) {
					ImageView tempView = (ImageView) v;
					SavedMeme tempSm = seznamMemes.get(positionCopy);
					if (tempSm.isChecked) {
						tempView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_off));
						tempSm.isChecked = false;
					} else {
						tempView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_on));
						tempSm.isChecked = true;
					}
				}
			});
			
			return v;
		}
	}


	/**
	 * The -3 row does nothing, and the -2 row starts a search over all memes with the current
	 * text. A real row opens the viewer with its file path only on the saved screen, so taps on
	 * the custom screen have no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int zaporedni, long id) {
		
		SavedMeme izbranMeme = (SavedMeme) seznamMemes.get(zaporedni);
		int imageId = izbranMeme.id;
		
		if (imageId == -3) {

		} else if (imageId == -2) {
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.searchAll(searchString);
			
		} else if (doSavedMemes) {
			Intent intent = new Intent (activity, MemeViewActivity.class);
			String filePath = izbranMeme.path;
			intent.putExtra("filePath", filePath);
			
			if (isPicker) {
				intent.putExtra("isPicker", true);
				// Started from the host activity with request code 811, so the result arrives in
				// the activity, not in this fragment.
				activity.startActivityForResult(intent, 811);
			} else {
				activity.startActivity(intent);
			}
		}
		
	}
	
    @Override
    public void onResume() {
        super.onResume();

    }

}
