/*
 * Shows a scrollable list of memes chosen by an integer type from the fragment arguments, and lets
 * the user open a meme in GeneratorActivity or toggle it as a favourite. onCreate builds
 * seznamMemes once and appends a trailing placeholder row. onCreateView then wraps that same
 * ArrayList in MemeAdapter, so the fragment and the adapter read and change one shared list. Rows
 * are told apart by originalIndex, where -1, -2 and -3 mark rows that cannot be opened. A scroll
 * listener handles the fast-scroll thumb and two jump buttons. The empty-favourites text is shown
 * only for type 3, and only when the placeholder is the sole row left.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.help.DbVmesnik;
import com.obletix.help.DpiHelper;
import com.obletix.help.FontHelper;
import com.obletix.help.NastavitveHelper;

import java.util.ArrayList;

public class MemeListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String LOG_TAG = "MemeListFragment";
    /**
     * Read once when the class loads, then compared with 19 and 21 below to choose behaviour by
     * platform level.
     */
    static int currentApiVersion = Build.VERSION.SDK_INT;

    public static final String ARG_SEARCH = "search";
    public static final String ARG_TYPE = "type";

    private DbVmesnik dbVmesnik;

    private Activity activity;
    private TextView emptyText;

    private ArrayList<Meme> seznamMemes;
    private AbsListView mListView;
    private FloatingActionButton buttonAddContent;
    private String searchString;

    /**
     * Selects the loader used by pripraviSeznamGledeNaType. The values 0, 1, 2, 3, 7 and 100 each
     * have a loader, and any other value gives a list holding only the placeholder. Type 3 also
     * switches on the favourite-removal behaviour in the adapter and checkShowEmptyText.
     */
    private int type;

    private boolean isPicker = false;
    Button buttonToTop;
    Button buttonToBottom;

    private MemeListFragment.MemeAdapter memeAdapter;

    private Meme.OnMemeListListener mListener;

    /**
     * MemeGridFragment sets its grid layouts here; the rest is shared.
     */
    int layoutId = R.layout.list_view_full;
    int itemLayoutId = R.layout.meme_item;

    /**
     * The type is always stored, but the search text is stored only when it is non-null; onCreate
     * turns a missing search into an empty string.
     */
    public static MemeListFragment newInstance(int typeP, String searchP) {


        MemeListFragment fragment = new MemeListFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_TYPE, typeP);
        if (searchP != null) {
            args.putString(ARG_SEARCH, searchP);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The picker flag comes from the hosting activity's intent, not from the fragment
        // arguments, so every list fragment in that activity shares it.
        isPicker = activity.getIntent().getBooleanExtra("isPicker", false);

        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
            searchString = getArguments().getString(ARG_SEARCH);
        }
        if (searchString == null) {
            searchString = "";
        }
        dbVmesnik = new DbVmesnik();

        // The list must exist before onCreateView, because the adapter wraps it there. The
        // placeholder is added after loading, so it always ends up as the last row.
        pripraviSeznamGledeNaType();
        addLastEmptyItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);

        memeAdapter = new MemeAdapter(activity, itemLayoutId, seznamMemes);
        initView(view);
        // initView has just bound emptyText, so this is the first call that can actually change
        // its visibility.
        checkShowEmptyText();



        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(memeAdapter);
        mListView.setOnItemClickListener(this);

        // Read once per view creation, and final because the scroll listener below captures it.
        final boolean quickSrcollBoolean = NastavitveHelper.getQuickScrollBoolean(activity);
        if ( quickSrcollBoolean ) {
            mListView.setFastScrollEnabled(true);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            AbsListView view;
            private Handler handler = new Handler();
            private static final int DELAY=2000;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only on API 19 and above with quick scroll enabled. When scrolling goes idle,
                // hiding the thumb is scheduled DELAY ms later. Any other scroll state keeps the
                // thumb visible and cancels a pending hide, so the thumb disappears 2000 ms after
                // the last scroll stops.
                if (	currentApiVersion >= 19 &&
                        quickSrcollBoolean	){
                    if(scrollState==SCROLL_STATE_IDLE) {
                        try  {
                            // Stores the list for the runnable, which uses it once and then clears
                            // it.
                            this.view = view;
                            handler.postDelayed(runnable, DELAY);
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                    else {
                        try {
                            view.setFastScrollAlwaysVisible(true);
                            handler.removeCallbacks(runnable);
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                }
            }

            // Posted on a Handler created with the listener on the UI thread; a new scroll removes
            // it before it can run.
            private Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setFastScrollAlwaysVisible(false);
                        view = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The jump buttons appear only for lists longer than 40 rows. Example: with
                // totalItemCount 100, firstVisibleItem 35 and visibleItemCount 10, toEnd = 100 -
                // 35 - 10 = 55, so both buttons show. With firstVisibleItem 62, toEnd is 28 and
                // the bottom button hides.
                if (totalItemCount > 40) {
                    if (firstVisibleItem > 30) {
                        buttonToTop.setVisibility(View.VISIBLE);
                    } else {
                        buttonToTop.setVisibility(View.INVISIBLE);
                    }

                    int toEnd = (totalItemCount - firstVisibleItem) - visibleItemCount;

                    if (toEnd > 30) {
                        buttonToBottom.setVisibility(View.VISIBLE);
                    } else {
                        buttonToBottom.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    buttonToTop.setVisibility(View.INVISIBLE);
                    buttonToBottom.setVisibility(View.INVISIBLE);
                }

            }
        });

        return view;
    }


    private void initView(View view) {

        buttonToTop = (Button) view.findViewById(R.id.buttonToTop);
        buttonToBottom = (Button) view.findViewById(R.id.buttonToBottom);

        buttonToTop.setOnClickListener(this);
        buttonToBottom.setOnClickListener(this);

        buttonAddContent = (FloatingActionButton) view.findViewById(R.id.buttonAddContent);
        buttonAddContent.setOnClickListener(this);
        // Below API 21, the add button's right and bottom margins are set to minus 10 dp and minus
        // 20 dp, converted to pixels for the current screen.
        if (currentApiVersion < 21) {
            int dp10 = DpiHelper.dpToPx(activity, 10);
            int dp20 = DpiHelper.dpToPx(activity, 20);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) buttonAddContent.getLayoutParams();
            p.setMargins(0, 0, -dp10, -dp20);
            buttonAddContent.setLayoutParams(p);
        }

        emptyText = (TextView) view.findViewById(R.id.emptyText);
        // The favourites text is set for every type; only checkShowEmptyText decides whether it is
        // visible.
        emptyText.setText(getString(R.string.emptyFavorites));
        Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);
        emptyText.setTypeface(fontCode);

    }


    /**
     * Each branch replaces seznamMemes with a new list, so this must run before the adapter is
     * created.
     */
    private void pripraviSeznamGledeNaType() {
        switch (type) {
            case 0:
                pripraviSeznamMemes();
                break;
            case 1:
                pripraviSeznamNewMemes();
                break;
            case 2:
                pripraviSeznamPopularMemes();
                break;
            case 3:
                pripraviSeznamFavouriteMemes();
                break;
            case 7:
                pripraviSeznamRandomMemes();
                break;
            case 100:
                pripraviSeznamSearchedMemes();
                break;
            default:
                seznamMemes = new ArrayList<Meme>();
                break;
        }
    }

    private void pripraviSeznamRandomMemes() {
        seznamMemes = new ArrayList<Meme>();
        ArrayList<Meme> nalozeniMemei = Meme.getMemeRandom(activity.getApplication());
        seznamMemes.addAll(nalozeniMemei);
    }


    /**
     * Loads the full list, then keeps only the entries that match searchString; the filtered list
     * becomes seznamMemes directly.
     */
    private void pripraviSeznamSearchedMemes() {
        ArrayList<Meme> nalozeniMemei = Meme.getMemeSeznam(activity);
        seznamMemes = Meme.getMemeSeznamWithFilter(nalozeniMemei, searchString);
    }

    private void pripraviSeznamMemes() {
        seznamMemes = new ArrayList<Meme>();
        ArrayList<Meme> nalozeniMemei = Meme.getMemeSeznam(activity);
        seznamMemes.addAll(nalozeniMemei);
    }

    private void pripraviSeznamPopularMemes() {
        seznamMemes = new ArrayList<Meme>();
        ArrayList<Meme> nalozeniMemei = Meme.getMemeSeznamPopular(activity.getApplication());
        seznamMemes.addAll(nalozeniMemei);

    }

    private void pripraviSeznamFavouriteMemes() {
        seznamMemes = new ArrayList<Meme>();
        ArrayList<Meme> nalozeniMemei = Meme.getMemeSeznamFavourite(activity.getApplication());
        seznamMemes.addAll(nalozeniMemei);
        // Runs from onCreate, before emptyText is bound; the null check inside checkShowEmptyText
        // covers this early call.
        checkShowEmptyText();


    }

    private void pripraviSeznamNewMemes() {
        seznamMemes = new ArrayList<Meme>();
        ArrayList<Meme> nalozeniMemei = Meme.getNewMemeSeznam(activity.getApplication());
        seznamMemes.addAll(nalozeniMemei);

    }


    /**
     * The placeholder row has an empty name and originalIndex -3. getView hides its icon and star,
     * and onItemClick ignores it. It still counts in the list size, so a favourites list of size 1
     * is treated as empty.
     */
    private void addLastEmptyItem() {
        Meme emptyItem = new Meme("", null, "", -3);
        seznamMemes.add(emptyItem);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(LOG_TAG, "onItemClick: " + position);
        // position indexes seznamMemes directly; this is the adapter's backing list, so the two
        // stay aligned.
        Meme izbranMeme = seznamMemes.get(position);

        // Only rows with a real originalIndex open the generator, which receives that index under
        // the "zaporedni" extra.
        if (izbranMeme.originalIndex != -1 && izbranMeme.originalIndex != -2 && izbranMeme.originalIndex != -3) {
            Intent intent = new Intent(activity, GeneratorActivity.class);
            intent.putExtra("zaporedni", izbranMeme.originalIndex);
            if (this.isPicker) {
                intent.putExtra("isPicker", true);
                // Started from the activity, so the result for request code 811 goes to the
                // activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(intent, 811);
            } else {
                activity.startActivity(intent);
            }
        }
    }


    private class MemeAdapter extends ArrayAdapter<Meme> {
        Typeface fontCode = FontHelper.getCodeBoldFontTypeFace(activity);

        ArrayList<Meme> memeItems;

        /**
         * Keeps a reference to the same list the fragment holds, so removals made through
         * seznamMemes appear here after notifyDataSetChanged.
         */
        public MemeAdapter(Context context, int textViewResourceId, ArrayList<Meme> items) {
            super(context, textViewResourceId, items);
            memeItems = items;
        }

        /**
         * Toggles the favourite state of row zaporedni and returns true when that row is now a
         * favourite. The favourite time is stored first. The in-memory flag is then flipped and a
         * toast shown, and only after that is the database opened, changed through
         * getFavouriteIndex and closed. A database exception is only printed, and the flipped flag
         * stays as it is.
         */
        public boolean setFavouriteMeme(int zaporedni) {
            final String added = getString(R.string.favAdded);
            final String removed = getString(R.string.favRemoved);
            boolean returnValue = false;
            long timeNow = System.currentTimeMillis();
            NastavitveHelper.setFavTime(activity.getApplicationContext(), timeNow);
            Meme izbranMeme = seznamMemes.get(zaporedni);
            boolean isFavorite = izbranMeme.isFavourite();
            if (isFavorite) {
                izbranMeme.setFavourite(false);
                Toast toast = Toast.makeText(activity, removed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {
                izbranMeme.setFavourite(true);
                returnValue = true;
                Toast toast = Toast.makeText(activity, added, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            try {
                dbVmesnik.open(activity);
                if (isFavorite) {
                    dbVmesnik.removeFavourite(izbranMeme.getFavouriteIndex());
                } else {
                    dbVmesnik.addFavourite(izbranMeme.getFavouriteIndex());
                }
                dbVmesnik.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In the favourites view the row is dropped from the shared list and the adapter is
            // refreshed; the rebind gives the remaining rows their new positions.
            if (type == 3) {
                seznamMemes.remove(zaporedni);
                memeAdapter.notifyDataSetChanged();
            }

            return returnValue;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when present, so every visibility is set again on each call;
            // otherwise a recycled view would keep settings from a different row.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(itemLayoutId, null);
            }
            Meme memeItem = memeItems.get(position);
            TextView textIme = (TextView) v.findViewById(R.id.text_ime);
            ImageView iconMeme = (ImageView) v.findViewById(R.id.icon_meme);
            ImageView favButton = (ImageView) v.findViewById(R.id.favButton);


            // Rows with -3 hide both the icon and the star. Rows with -1 or -2 show the icon
            // without a star. Rows with an index of 0 or more show both.
            if (memeItem.originalIndex == -3) {
                iconMeme.setVisibility(View.GONE);
                favButton.setVisibility(View.GONE);
            } else if (memeItem.originalIndex <= -1) {
                favButton.setVisibility(View.GONE);
                iconMeme.setVisibility(View.VISIBLE);
            } else {
                favButton.setVisibility(View.VISIBLE);
                iconMeme.setVisibility(View.VISIBLE);

                if (memeItem.isFavourite()) {
                    // In the favourites view, a favourite row shows the delete drawable instead of
                    // the lit star.
                    if (type == 3) {
                        favButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.delete));
                    } else {
                        favButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_on_02));
                    }
                } else {
                    favButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_off_02));
                }
            }

            textIme.setTypeface(fontCode);
            textIme.setText(memeItem.getImeZaPrikaz());
            // The placeholder's image and text colour are left as they are. A -2 row gets the
            // search icon and yellow text, and other rows get their thumbnail and the normal text
            // colour.
            if (memeItem.originalIndex != -3) {
                if (memeItem.originalIndex == -2) {
                    Bitmap previewSlikice = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_search);
                    iconMeme.setImageBitmap(previewSlikice);
                    textIme.setTextColor(activity.getResources().getColor(R.color.memeItemTextYellow));
                } else {
                    Bitmap previewSlikice = memeItem.getThumbail(activity);

                    iconMeme.setImageBitmap(previewSlikice);
                    textIme.setTextColor(activity.getResources().getColor(R.color.memeItemText));
                }
            }

            // Captured for the click listener; after a removal in type 3, notifyDataSetChanged
            // rebinds rows with fresh positions.
            final int positionCopy = position;

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFavorite(v);
                }

                public void switchFavorite(View v) {
                    ImageView tempView = (ImageView) v;

                    boolean setOnOrOff = setFavouriteMeme(positionCopy);
                    if (setOnOrOff) {
                        tempView.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_on_02));
                    } else {
                        tempView.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_off_02));
                    }

                    // Checked again because the favourites list may have shrunk to just the
                    // placeholder.
                    checkShowEmptyText();
                }
            });

            return v;
        }

    }


    @Override
    public void onClick(View v) {
        if (v.equals(buttonToTop)) {
            mListView.setSelection(0);
        } else if (v.equals(buttonToBottom)) {
            // The last index includes the placeholder, so the list scrolls all the way to the end.
            int zadnji = seznamMemes.size() - 1;
            mListView.setSelection(zadnji);
        } else if (v.equals(buttonAddContent)) {
            addContent();
        }
    }

    private void addContent() {
        // The hosting activity must be a MainActivity; any other host makes this cast throw a
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.addContent();
    }


    private void checkShowEmptyText() {
        if (this.seznamMemes != null &&
                emptyText != null) {
            if (type == 3) {
                // A size of 1 means only the placeholder is left. Types other than 3 never change
                // the text's visibility here.
                if (seznamMemes.size() == 1) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        }
    }
}
