/*
 * Shows a list of image files from the custom-meme folder, with thumbnails, search filtering,
 * multi-select delete and an import prompt. onCreate turns the type argument into mode flags.
 * onCreateView then either filters the static SavedMeme.lastCustomMemeList (search), reuses it as
 * is (return from search), or starts a NaloziCustomThread. That thread scans the folder, publishes
 * the list to the static cache, pre-builds thumbnails for the first rows and posts
 * backgroundLoadCallBack to the UI thread. The callback fills the adapter and starts thumbnail
 * work for every row. Worker threads read the shared destroyed and importing flags to stop early.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.help.AnalitycsHelper;
import com.obletix.help.CustomMemesImporter;
import com.obletix.help.DbVmesnik;
import com.obletix.help.DpiHelper;
import com.obletix.help.FontHelper;
import com.obletix.help.GraficniHelper;
import com.obletix.help.IntentHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.TextHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Acts as the click handler for the jump, delete and add buttons, the row-click handler for the
 * list, and the listener that CustomMemesImporter reports back to when an import ends.
 */
public class CustomMemeListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CustomMemesImporter.ImportCustomListener {

    private static final String LOG_TAG = "CustomMemeListFragment";
    public static final String ARG_TYPE = "type";
    public static final String ARG_SEARCH = "search";
    /**
     * Packed mode value: the remainder modulo 100 selects the saved/custom progress text, 100–199
     * means search mode, and 200 or more means returning from search.
     */
    private int type;
    /**
     * Filter text for search mode; never null after onCreate.
     */
    private String searchString;
    /**
     * Only picks which loading message backgroundLoadMemes shows.
     */
    private boolean doSavedMemes = false;
    private boolean isSearchMode;
    private boolean isReturnFromSearchMode;
    private boolean isPicker = false;
    /**
     * Set in onDestroyView and read by the loader callback and both thumbnail loops, so work that
     * outlives the view stops touching it.
     */
    private boolean destroyed = false;


    /**
     * API level read once when the class loads; the scroll listener compares it with 19 to decide
     * whether to toggle the fast-scroll thumb.
     */
    static int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Same API level, used by initView for the pre-21 button margin.
     */
    private static int currentApiVersion = Build.VERSION.SDK_INT;

    private Activity activity;
    /**
     * Backing list of savedMemeAdapter, the same instance, so changes to it become visible after
     * notifyDataSetChanged.
     */
    private ArrayList<SavedMeme> seznamMemes;
    private SavedMemeAdapter savedMemeAdapter;
    private ListView mListView;
    private DbVmesnik dbVmesnik;
    private FloatingActionButton buttonAddContent;
    private LinearLayout buttonDeleteL;
    Button buttonToTop, buttonToBottom;
    private TextView emptyText;
    /**
     * Most recently started loader; backgroundLoadCallBack reads its result, so a newer load
     * replaces this reference.
     */
    private NaloziCustomThread naloziCustomThread;
    private ProgressDialog progressDialog;
    /**
     * True from the moment the user accepts an import until importFinished; thumbnail loops stop
     * while it is set.
     */
    private boolean importing = false;

    private String gAnaliticsCategory = "CustomScreen";


    /**
     * typeP follows the encoding described at the type field; a null searchP is simply not stored,
     * and onCreate then uses an empty string.
     */
    public static CustomMemeListFragment newInstance(int typeP, String searchP) {
        CustomMemeListFragment fragment = new CustomMemeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, typeP);
        if(searchP != null) {
            args.putString(ARG_SEARCH, searchP);
        }
        fragment.setArguments(args);
        fragment.destroyed = false;
        fragment.importing = false;
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through the Bundle instead.
     */
    public CustomMemeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
            searchString = getArguments().getString(ARG_SEARCH);
        }
        // An empty filter makes contains() match every name, so a search with no text lists all
        // cached memes.
        if(searchString == null) {
            searchString = "";
        }


        //druga decina so Saved memes
        int typeMod100 = type % 100;
        if(typeMod100 == 4) {
            doSavedMemes = true;
        } else if(typeMod100 == 5) {
            doSavedMemes = false;
        }

        //tretja decina so isci vse mozne memje
        if( type >= 100 && type < 200) {
            isSearchMode = true;
        } else {
            isSearchMode = false;
        }

        //cetrta decina so se vrnem v iskanje vseh memov
        if( type >= 200) {
            isReturnFromSearchMode = true;
        } else {
            isReturnFromSearchMode = false;
        }

        // Read from the host activity's launch intent; false when the extra is absent.
        isPicker = getActivity().getIntent().getBooleanExtra("isPicker", false);
        dbVmesnik = new DbVmesnik();
        // Created once per fragment instance; onCreateView clears it because the view can be
        // rebuilt while the fragment stays alive.
        seznamMemes = new ArrayList<SavedMeme>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_custom, container, false);

        initView(view);

        destroyed = false;

        // Empties rows left from an earlier view before a new adapter is attached to the same
        // list.
        seznamMemes.clear();
        savedMemeAdapter = new SavedMemeAdapter(activity, R.layout.meme_item, seznamMemes);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(savedMemeAdapter);
        mListView.setOnItemClickListener(this);


        final boolean quickSrcollBoolean = NastavitveHelper.getQuickScrollBoolean(activity);
        if(quickSrcollBoolean) {
            mListView.setFastScrollEnabled(true);
        }
        // The listener keeps its own Handler and Runnable so a pending hide can be cancelled when
        // scrolling resumes.
        mListView.setOnScrollListener( new AbsListView.OnScrollListener() {
            // Saved at idle so the delayed runnable can reach the list; cleared after hiding.
            AbsListView view;
            private static final int DELAY = 2000;

            private Handler handler = new Handler();
            // Hides the fast-scroll thumb 2000 ms after scrolling stops.
            private Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // hide now
                    try {
                        view.setFastScrollAlwaysVisible(false);
                        view = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumb toggling is done only on API 19 or newer and only when quick scroll is
                // enabled in the settings.
                if(currentapiVersion >= 19 && quickSrcollBoolean) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        try {
                            this.view = view;
                            handler.postDelayed(runnable, DELAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // show now
                        try {
                            view.setFastScrollAlwaysVisible(true);
                            // Cancels a hide queued by an earlier idle state so the thumb does not
                            // vanish mid-scroll.
                            handler.removeCallbacks(runnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Jump buttons appear only on lists over 40 rows. Example: 100 rows, first visible
                // 50, 10 visible gives 40 rows below, so both buttons show; first visible 20 would
                // hide the top button.
                if(totalItemCount > 40) {
                    if(firstVisibleItem > 30) {
                        buttonToTop.setVisibility(View.VISIBLE);
                    } else {
                        buttonToTop.setVisibility(View.INVISIBLE);
                    }
                    int zadnji = totalItemCount - firstVisibleItem - visibleItemCount;
                    if(zadnji > 30) {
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

        // Search filters the cached list; return-from-search reuses it unchanged; any other mode
        // reloads from disk.
        if(isSearchMode) {
            loadSeachMemes();
        } else if(isReturnFromSearchMode) {
            // The static list is filled by pripraviSeznam; when it is still null, a full load is
            // needed.
            if(SavedMeme.lastCustomMemeList == null) {
                backgroundLoadMemes();
            } else {
                // Cached rows are shown as they are, without starting the loader thread or its
                // thumbnail pass.
                seznamMemes.addAll(SavedMeme.lastCustomMemeList);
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

        // Dismissed here so the dialog does not outlive the view that opened it.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        // Set before super so any callback arriving afterwards sees the view as gone.
        destroyed = true;
        super.onDestroyView();
    }

    /**
     * Finds the buttons and empty-state text, wires clicks to this fragment and applies fonts.
     */
    private void initView(View view){
        buttonToTop = (Button) view.findViewById(R.id.buttonToTop);
        buttonToBottom = (Button) view.findViewById(R.id.buttonToBottom);

        buttonToTop.setOnClickListener(this);
        buttonToBottom.setOnClickListener(this);

        buttonDeleteL = (LinearLayout) view.findViewById(R.id.buttonDeleteL);
        TextView deleteButtonText = (TextView) view.findViewById(R.id.deleteButtonText);
        buttonAddContent = (FloatingActionButton) view.findViewById(R.id.buttonAddContent);
        buttonAddContent.setOnClickListener(this);
        // Below API 21 the add button is given negative right and bottom margins of 10 dp and 20
        // dp.
        if(currentApiVersion < 21) {
            int dp10 = DpiHelper.dpToPx(activity, 10);
            int dp20 = DpiHelper.dpToPx(activity, 20);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) buttonAddContent.getLayoutParams();
            p.setMargins(0, 0, -dp10, -dp20);
            buttonAddContent.setLayoutParams(p);
        }

        emptyText = (TextView) view.findViewById(R.id.emptyText);
        emptyText.setText(getString(R.string.emptyCustom));

        Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);
        boolean keepNativeFont = TextHelper.doKeepNativeFont(activity);
        // With the native font kept, the delete label is only uppercased; otherwise the bold code
        // font is applied to the delete label and the empty text.
        if(keepNativeFont) {
            String tempS = deleteButtonText.getText().toString();
            tempS = tempS.toUpperCase();
            deleteButtonText.setText(tempS);
        } else {
            deleteButtonText.setTypeface(fontCode);
            emptyText.setTypeface(fontCode);
        }
        buttonDeleteL.setOnClickListener(this);
    }

    /**
     * Shows an indeterminate progress dialog and starts a new loader thread. Cancelling the dialog
     * only resets the host's category to 0; the thread keeps running, and its callback relies on
     * the destroyed flag.
     */
    private void backgroundLoadMemes() {

        String showMsg = getString(R.string.loadingCustom);
        if(doSavedMemes) {
            showMsg = getString(R.string.loadingSaved);
        }
        progressDialog =  ProgressDialog.show(activity, getString(R.string.pleaseWait), showMsg , true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) activity).resetCategory(0);
            }
        });
        // Each call replaces the field, so the callback reads the list of the latest loader.
        naloziCustomThread = new NaloziCustomThread(activity);
        naloziCustomThread.start();
    }

    /**
     * Case-insensitive substring filter on names. Example: filter "cat" matches "Grumpy Cat"
     * because both sides are uppercased. When the cache is empty, a full load runs instead, and
     * its callback calls back here once the cache is filled.
     */
    private void loadSeachMemes() {

        if(SavedMeme.lastCustomMemeList == null) {
            backgroundLoadMemes();
        } else {

            ArrayList<SavedMeme> seznamFiltriran = new ArrayList<SavedMeme>();
            String upperFilter = searchString.toUpperCase();
            for(SavedMeme savedMeme : SavedMeme.lastCustomMemeList) {
                // Every cached entry needs a non-null name, which parseName sets during loading.
                String upperIme = savedMeme.name.toUpperCase();
                if(upperIme.contains(upperFilter)) {
                    seznamFiltriran.add(savedMeme);
                }
            }

            ArrayList<SavedMeme> sortedMemes = (ArrayList<SavedMeme>) seznamFiltriran.clone();
            // Search results use SavedMeme's natural ordering, not the modified-date order of the
            // full list.
            Collections.sort(sortedMemes);
            seznamMemes.addAll(sortedMemes);
            // The search-all row always goes last, after the matches.
            addSearchAllItem();
            savedMemeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Row with id -2; clicking it passes the current filter to MainActivity.searchAll.
     */
    private void addSearchAllItem() {
        SavedMeme searchAllItem = new SavedMeme();
        searchAllItem.id = -2;
        searchAllItem.name = getString(R.string.searchAllMemes);
        seznamMemes.add(searchAllItem);
    }

    /**
     * Row with id -3 and an empty name; the adapter hides its icon and check box, and clicking it
     * does nothing.
     */
    private void addLastEmptyItem() {
        SavedMeme searchAllItem = new SavedMeme();
        searchAllItem.id = -3;
        searchAllItem.name = "";
        seznamMemes.add(searchAllItem);
    }

    /**
     * Always runs on the UI thread, posted by sendMessageToHandler.
     */
    public void backgroundLoadCallBack(boolean success) {

        try {
            if(success) {

                // After the view is gone, the list, dialog and thumbnail work are left alone.
                if(!destroyed) {
                    ArrayList<SavedMeme> seznamMemesFromThread = naloziCustomThread.getCustomMemesSeznam();
                    if(seznamMemesFromThread != null) {
                        // A null result leaves the current rows in place; otherwise they are
                        // replaced entirely.
                        seznamMemes.clear();
                        if(isSearchMode) {
                            // The static cache has just been refreshed by the loader, so search
                            // mode re-filters it rather than using the thread's list.
                            loadSeachMemes();
                        } else {
                            seznamMemes.addAll(seznamMemesFromThread);

                            addLastEmptyItem();

                            savedMemeAdapter.notifyDataSetChanged();
                        }
                    }
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Starts a second thumbnail pass over all rows, beyond the first 20 the loader
                    // prepared.
                    loadMissingThumbnails();
                    checkForImport();

                }

            } else {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast toast = Toast.makeText(activity, getString(R.string.somethingWrong), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // Runs for both outcomes so the empty-state text matches the rows now present.
            checkShowEmptyText();
        } catch(Exception e) {

        }

    }

    /**
     * Import status: values below 2 mean the user has not opted out. "Yes" stores 1 and starts the
     * import with this fragment as listener; "No" stores 1, so the prompt can show again on a
     * later load; "Don't ask again" stores 2, which ends the prompts.
     */
    private void checkForImport() {
        int importStatus = NastavitveHelper.getCustomImportStatuts(activity);
        if(importStatus < 2) {
            boolean imagesToImport = CustomMemesImporter.checkIfThereAreMemesToImport(activity);
            if(imagesToImport) {
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                String msg = activity.getString(R.string.mg5CustomImportMsg03);
                dialog.setMessage(msg);
                final CustomMemeListFragment fragment = this;
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NastavitveHelper.setCustomImportStatuts(activity, 1);
                        importing = true;
                        CustomMemesImporter.importCustomMemes(activity, fragment);
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.dontAgain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NastavitveHelper.setCustomImportStatuts(activity, 2);
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NastavitveHelper.setCustomImportStatuts(activity, 1);
                    }
                });
                dialog.show();
                // Called after show() because an AlertDialog's buttons exist only once it is
                // shown.
                GraficniHelper.setRedButtonsForLoliPop(activity, dialog , true);
            }
        }
    }

    /**
     * Clears importing even when the view is gone; the dialog work is posted with runOnUiThread so
     * the listener may be called from any thread.
     */
    @Override
    public void importFinished(final boolean wereErrors, final int count) {

        importing = false;
        if (!destroyed) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    String mg5CustomImportMsg01 = CustomMemeListFragment.this.getString(R.string.mg5CustomImportMsg01);
                    String mg5CustomImportMsg02 = CustomMemeListFragment.this.getString(R.string.mg5CustomImportMsg02);
                    // Example: count 3 gives "<msg01> 3 <msg02>".
                    String msg = mg5CustomImportMsg01 + " " + count + " " + mg5CustomImportMsg02;
                    dialog.setMessage(msg);

                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, CustomMemeListFragment.this.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The host reloads the current category only when at least one meme
                            // was imported.
                            if (count > 0) {
                                ((MainActivity) activity).resetCurrentCategory();
                            }
                        }
                    });
                    dialog.show();
                    GraficniHelper.setRedButtonsForLoliPop(activity, dialog, false);
                }
            });
        }

    }

    /**
     * Deals rows alternately to two threads: with 5 rows, indices 0, 2 and 4 go to the first and 1
     * and 3 to the second, so both move down the visible list together. The lists hold the same
     * SavedMeme objects, but later changes to seznamMemes do not affect their length.
     */
    private void loadMissingThumbnails() {

        final long strTime = System.currentTimeMillis();

        int count = seznamMemes.size();
        int halfCount = count/2;
        final ArrayList<SavedMeme> customs01 = new ArrayList<SavedMeme>();
        final ArrayList<SavedMeme> customs02 = new ArrayList<SavedMeme>();

        for(int i=0; i < count; i++) {
            SavedMeme tempMeme = seznamMemes.get(i);
            boolean addToFirst = i % 2 == 0;
            if(addToFirst) {
                customs01.add(tempMeme);
            } else {
                customs02.add(tempMeme);
            }
        }

        Thread t1 = new Thread(new Runnable() {
            public void run()
            {
                makeThumbnails(customs01, true);

                final long endTime = System.currentTimeMillis();
                final long elapsed = endTime - strTime;
            }
        });
        t1.start();

        Thread t2 = new Thread(new Runnable() {
            public void run()
            {
                makeThumbnails(customs02, true);

                final long endTime = System.currentTimeMillis();
                final long elapsed = endTime - strTime;
            }
        });
        t2.start();

    }

    /**
     * Posts the adapter refresh to the UI thread because the thumbnail threads call this.
     */
    private void refreshList() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                savedMemeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.equals(buttonToTop)) {
            mListView.setSelectionFromTop(0, 0);
        } else if(v.equals(buttonToBottom)) {
            // Jumps to the last row, which after a full load is the blank tail row.
            int zadnji = seznamMemes.size()-1;
            mListView.setSelectionFromTop(zadnji, 0);
        } else if(v.equals(buttonDeleteL)) {
            // Counts rows whose check box is on; the blank and search-all rows hide their check
            // box, so they cannot be counted.
            int count = 0;
            for(SavedMeme tempSaved : seznamMemes) {
                if(tempSaved.isChecked) {
                    count++;
                }
            }
            final long countLong = count;

            if(doSavedMemes) {

            }


            if(count > 0) {


                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                // Example: 3 checked rows give "<part1> 3 <part2>".
                String messageDisplay = getString(R.string.deleteSavedPart1) + " " + count + " " + getString(R.string.deleteSavedPart2);
                dialog.setMessage(messageDisplay);
                dialog.setButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion happens only after confirmation; "No" just closes the
                                // dialog.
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



            // Logged on every press of delete, whether or not anything was selected.
            AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "delete", null);
        } else if(v.equals(buttonAddContent)) {
            addContent();
        }

    }

    private void addContent() {
        ((MainActivity)activity).addContent();
    }


    /**
     * Uses the iterator's remove so rows can be dropped while walking the list. Each checked row's
     * file is deleted from disk, and the same path is removed from the static cache together with
     * its thumbnail.
     */
    private void deleteSelectedMemes() {
        boolean doRefresh = false;

        activity.getContentResolver();
        Iterator<SavedMeme> i = seznamMemes.iterator();
        while (i.hasNext()) {
            SavedMeme tempSaved = i.next();
            if(tempSaved.isChecked) {
                doRefresh = true;
                File fileToDelete = new File(tempSaved.path);
                fileToDelete.delete();
                i.remove();

                deleteFromSavedList(tempSaved);

            }
        }

        // The adapter is refreshed only if at least one row was removed.
        if(doRefresh) {
            savedMemeAdapter.notifyDataSetChanged();
        }

        checkShowEmptyText();
    }

    /**
     * Matches cache entries by file path, skips entries whose path is null, and stops at the first
     * match.
     */
    private void deleteFromSavedList(SavedMeme toDelete) {
        if(SavedMeme.lastCustomMemeList != null) {
            Iterator<SavedMeme> i = SavedMeme.lastCustomMemeList.iterator();
            while (i.hasNext()) {
                SavedMeme tempSaved = i.next();
                String tempPath = tempSaved.path;
                if(tempPath != null) {
                    if(tempPath.equals(toDelete.path)) {
                        i.remove();
                        deleteThumbailFromCache(toDelete.getFileName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * The row position comes from the tag set in getView. Both the flag and the icon are flipped
     * in place, so no adapter refresh is needed.
     */
    private void switchChecked(View v) {
        ImageView tempView = (ImageView) v;
        int position = ((Integer)tempView.getTag());
        SavedMeme tempSm = seznamMemes.get(position);
        if(tempSm.isChecked) {
            tempView.setImageDrawable( activity.getResources().getDrawable( R.drawable.check_off ) );
            tempSm.isChecked = false;
        } else {
            tempView.setImageDrawable( activity.getResources().getDrawable( R.drawable.check_on ) );
            tempSm.isChecked = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row ids -3 and -2 mark the blank tail row and the search-all row; any other id opens the
        // file.
        SavedMeme izbranMeme = seznamMemes.get(position);
        int imageId = izbranMeme.id;
        if(imageId == -3) {

        } else if(imageId == -2) {
            ((MainActivity)activity ).searchAll(searchString);
        } else {
            String filePath = izbranMeme.path;

            try {
                Uri uri = Uri.fromFile(new File(filePath));
                // Image size options are computed from a file URI before the path is handed to the
                // host activity; failures are only logged.
                int[] imageSize = IntentHelper.getQualityOptions2(uri, activity);
                ((MainActivity) activity).processCustomMemeFromFragment(filePath, imageSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void checkShowEmptyText() {
        if (seznamMemes != null && emptyText != null) {
            // A finished load always appends one trailing blank row (id -3), and a search appends
            // one search-all row (id -2). Those rows are not counted as memes.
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
     * Builds the meme list off the UI thread and pre-makes thumbnails for at most the first 20
     * entries, using two helper threads. statusThread01 and statusThread02 go 1 while running, 2
     * when done, and 3 once the result has been reported.
     */
    public class NaloziCustomThread extends Thread {

        private int statusThread01 = 0;
        private int statusThread02 = 0;
        private ArrayList<SavedMeme> customMemesSeznam = null;
        private long startTime, endTime;
        private boolean waitFlag;
        private Activity activitySaved;

        public NaloziCustomThread(Activity activitySaved) {
            this.activitySaved = activitySaved;
        }

        /**
         * The outcome is reported exactly once, through sendMessageToHandler, either directly or
         * after both helper threads finish.
         */
        @Override
        public void run() {

            try {
                waitFlag = false;
                startTime = System.currentTimeMillis();
                boolean success = pripraviSeznam();
                if (success) {
                    int customCount = customMemesSeznam.size();
                    if (customCount > 20) {
                        customCount = 20;
                    }
                    if (customCount > 0) {
                        // Contiguous halves: 20 memes give 0–9 and 10–19; 7 give 0–2 and 3–6; 1
                        // gives an empty first half and index 0 in the second.
                        int halfCount = customCount / 2;
                        final ArrayList<SavedMeme> seznam01 = new ArrayList<SavedMeme>();
                        final ArrayList<SavedMeme> seznam02 = new ArrayList<SavedMeme>();

                        for (int i= 0; i < halfCount; i++) {
                            SavedMeme tempMeme = customMemesSeznam.get(i);
                            seznam01.add(tempMeme);
                        }
                        for (int i = halfCount; i < customCount; i++) {
                            SavedMeme tempMeme = customMemesSeznam.get(i);
                            seznam02.add(tempMeme);
                        }

                        statusThread01 = 1;
                        statusThread02 = 1;

                        Thread t1 = new Thread(new Runnable() {
                            public void run() {
                                // Passes false for callRefresh because the adapter is not filled
                                // until the callback.
                                makeThumbnails(seznam01, false);
                                statusThread01 = 2;
                                checkThumbnailThreadFinish();
                            }
                        });
                        t1.start();

                        Thread t2 = new Thread(new Runnable() {
                            public void run() {
                                makeThumbnails(seznam02, false);
                                statusThread02 = 2;
                                checkThumbnailThreadFinish();
                            }
                        });
                        t2.start();
                    } else {
                        // An empty folder is still a success, reported at once because no
                        // thumbnails are needed.
                        sendMessageToHandler(true);
                    }
                } else {
                    sendMessageToHandler(false);
                }
            } catch(Exception e) {
                sendMessageToHandler(false);
                e.printStackTrace();
            }
        }

        /**
         * Lists files in the custom folder, creating it if needed. listFiles returns null when the
         * path cannot be read, which gives an empty list. Subfolders and non-image files are
         * skipped, and a file that throws is skipped alone.
         */
        private boolean pripraviSeznam() {
            boolean returnValue;
            try {
                returnValue = true;

                ArrayList<SavedMeme> savedMemesSeznamTemp = new ArrayList<SavedMeme>();
                String folderPath = WorkPaths.getCustomHiddenMemes(activity);
                File folderDir = new File(folderPath);
                folderDir.mkdirs();

                SavedMeme cmTemp;
                String filePath;
                File[] files = folderDir.listFiles();
                if(files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            try {
                                filePath = file.getAbsolutePath();
                                if (SavedMeme.isImageFile(filePath)) {
                                    cmTemp = new SavedMeme();
                                    cmTemp.path = filePath;
                                    cmTemp.parseName();
                                    savedMemesSeznamTemp.add(cmTemp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                setModifiedDates(savedMemesSeznamTemp);
                // dateModified must be filled before sorting because the comparator orders by it.
                Collections.sort(savedMemesSeznamTemp, SavedMeme.SavedMemeDateModifiedComparator);
                this.customMemesSeznam = savedMemesSeznamTemp;


                // Publishes a copy, so later removals from the static cache do not change
                // customMemesSeznam.
                SavedMeme.lastCustomMemeList = new ArrayList<SavedMeme>(savedMemesSeznamTemp);



            } catch(Exception e) {
                returnValue = false;
            }

            return returnValue;
        }

        /**
         * Synchronized so the two helper threads take turns. Example: t1 ends first and sees
         * (2,1), so nothing happens; t2 sees (2,2), sets 3 and reports. If both end together, the
         * second one in sees (3,2) and does not report again.
         */
        private synchronized void checkThumbnailThreadFinish() {
            if(statusThread01 == 2 && statusThread02 == 2) {
                statusThread01 = 3;
                final long endTIme = System.currentTimeMillis();
                final long elapsed = endTIme - startTime;

                sendMessageToHandler(true);
            }

        }

        private void printSavedSeznam(ArrayList<SavedMeme> savedMemesSeznamTemp) {
            for(int i=0; i < savedMemesSeznamTemp.size(); i++) {
                SavedMeme meme =  savedMemesSeznamTemp.get(i);
            }
        }

        /**
         * Files that no longer exist keep their default dateModified.
         */
        private void setModifiedDates(ArrayList<SavedMeme> savedMemesSeznamTemp) {
            for(int i=0; i < savedMemesSeznamTemp.size(); i++) {
                SavedMeme smTemp =  savedMemesSeznamTemp.get(i);
                File fileTemp = new File(smTemp.path);
                if(fileTemp.exists()) {
                    long modified = fileTemp.lastModified();
                    smTemp.dateModified = modified;
                }
            }
        }

        /**
         * Posts the callback through the outer activity so it runs on the UI thread.
         */
        private void sendMessageToHandler(final boolean success) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    backgroundLoadCallBack(success);
                }
            });
        }

        /**
         * Null until pripraviSeznam has completed.
         */
        public ArrayList<SavedMeme> getCustomMemesSeznam() {
            return customMemesSeznam;
        }

    }

    /**
     * Binds each row from memeItems, the same list as seznamMemes. Recycled rows are fully reset,
     * because every visibility, icon and color is set on each bind.
     */
    private class SavedMemeAdapter extends ArrayAdapter<SavedMeme> {

        ArrayList<SavedMeme> memeItems;
        /**
         * Loaded once per adapter instead of once per row.
         */
        Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);

        public SavedMemeAdapter(Context context, int textViewResourceId,
                              ArrayList<SavedMeme> items) {
            super(context, textViewResourceId, items);
            this.memeItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.meme_saved_progress, null);
            }
            SavedMeme memeItem = memeItems.get(position);
            TextView textIme = (TextView) v.findViewById(R.id.text_ime);
            ImageView iconMeme = (ImageView) v.findViewById(R.id.icon_meme);
            ImageView favButton = (ImageView) v.findViewById(R.id.favButton);
            ProgressBar progressMeme = (ProgressBar) v.findViewById(R.id.progressMeme);

            // Set on every bind because a recycled row may still show another item's state.
            if(memeItem.isChecked) {
                favButton.setImageDrawable( activity.getResources().getDrawable( R.drawable.check_on ) );

            } else {
                favButton.setImageDrawable( activity.getResources().getDrawable( R.drawable.check_off ) );
            }

            textIme.setTypeface(fontCode);
            textIme.setText(memeItem.name);



            // The blank tail row hides everything but its empty text.
            if(memeItem.id == -3) {
                favButton.setVisibility(View.GONE);
                iconMeme.setVisibility(View.GONE);
                progressMeme.setVisibility(View.GONE);

            } else if(memeItem.id == -2) {
                favButton.setVisibility(View.GONE);
                iconMeme.setVisibility(View.VISIBLE);
                progressMeme.setVisibility(View.GONE);
                iconMeme.setImageResource(R.drawable.ic_search_big);
                // Yellow text marks the search-all row; normal rows set the regular color back at
                // the end of this block.
                textIme.setTextColor(activity.getResources().getColor(R.color.memeItemTextYellow));
            } else {

                favButton.setVisibility(View.VISIBLE);

                final SavedMeme memeItemCopy = memeItem;


                // Placeholder icon, replaced below when a cached thumbnail exists.
                iconMeme.setImageResource(R.mipmap.ic_launcher);

                // Decodes the cached thumbnail file on the UI thread at each bind; a missing file
                // shows the spinner until a later refresh finds it.
                Bitmap imagePreview = getThumbailFromCache(memeItemCopy.getFileName());
                if(imagePreview == null) {
                    progressMeme.setVisibility(View.VISIBLE);
                    iconMeme.setVisibility(View.GONE);
                } else {
                    iconMeme.setImageBitmap(imagePreview);
                    progressMeme.setVisibility(View.GONE);
                    iconMeme.setVisibility(View.VISIBLE);
                }
                textIme.setTextColor(activity.getResources().getColor(R.color.memeItemText));
            }
            // The tag carries the position that switchChecked uses to find the row's item.
            favButton.setTag(position);
            favButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    switchChecked(v);
                }
            });

            return v;
        }
    }

    /**
     * Skips items whose cached file already exists; otherwise builds a preview using the value
     * 256, writes it to the cache and recycles the bitmap. The stop flags are checked after each
     * item, so at most the current item finishes. With callRefresh on, the list is refreshed at
     * items 0, 5, 10 and so on. A failing item is logged and the loop moves on.
     */
    private void makeThumbnails(ArrayList<SavedMeme> savedMemeList, boolean callRefresh) {

        int customCount = savedMemeList.size();
        for (int i=0; i < customCount; i++) {
            try {
                SavedMeme cmTemp = savedMemeList.get(i);
                boolean thumbExist = checkThumbailFromCache(cmTemp.getFileName());
                if (!thumbExist) {
                    Bitmap imagePreview = IntentHelper.getBitmapPreviewFromPath(cmTemp.path, 256, activity);
                    if(imagePreview != null) {
                        addToPreviewCache(cmTemp.getFileName(), imagePreview);
                        imagePreview.recycle();
                    }
                }

                if (destroyed || importing ) {
                    break;
                }
                if (callRefresh && (i % 5 == 0)) {
                    refreshList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The final refresh is skipped when the loop stopped because the view was destroyed or an
        // import began.
        if (callRefresh  && !destroyed && !importing) {
            refreshList();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, named after the meme's file name. mkdir creates
     * only the last directory level. On failure no file exists, so a later pass tries again.
     */
    private void addToPreviewCache(String imageName, Bitmap previewToStore) {
        try {
            File imageCacheDir = new File(WorkPaths.getCustomThumbnailCachePath(activity));
            if (!imageCacheDir.exists()) {
                imageCacheDir.mkdir();
            }
            File newPreview = new File(imageCacheDir, imageName);
            FileOutputStream fos = new FileOutputStream(newPreview);
            try {
                previewToStore.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                fos.flush();
            } finally {
                // Closed in finally so the stream is released even if compression throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the file exists; it does not decode it.
     */
    private boolean checkThumbailFromCache(String imageName) {
        try {
            File imageCacheDir = new File(WorkPaths.getCustomThumbnailCachePath(activity));

            File thumbailFile = new File(imageCacheDir, imageName);

            if (thumbailFile.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the thumbnail is missing or deleting it throws.
     */
    private boolean deleteThumbailFromCache(String imageName) {
        try {
            File imageCacheDir = new File(WorkPaths.getCustomThumbnailCachePath(activity));

            File thumbailFile = new File(imageCacheDir, imageName);

            if (thumbailFile.exists()) {
                return thumbailFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the file is missing, cannot be decoded or throws, which the adapter shows
     * as a spinner.
     */
    private Bitmap getThumbailFromCache (String imageName) {
        try {
            File imageCacheDir = new File(WorkPaths.getCustomThumbnailCachePath(activity));

            File thumbailFile = new File(imageCacheDir, imageName);

            if (thumbailFile.exists()) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(thumbailFile.getAbsolutePath());
                if (imageBitmap != null) {
                    return imageBitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
