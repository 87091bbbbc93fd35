/*
 * Shows one sticker category as a grid of thumbnails and lets the user pick one. The fragment
 * finds its category in Sticker.getStickers by the index given to newInstance. The inner adapter
 * reads that same category's stickerArrayList for its count, its cells and its clicks. Thumbnails
 * missing from the cache load on a worker thread, after which the grid is redrawn. A tap stores
 * the sticker in Sticker.stickerToAdd, records it as recent and finishes the host activity.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletix.help.TextHelper;

public class StickerFragment extends Fragment{
	final static private String LOG_TAG = "StickerFragment";

	/**
	 * Position of this fragment's category in the list returned by Sticker.getStickers. Only
	 * newInstance sets it, and it is kept in a plain field, not in fragment arguments.
	 */
	private int stickerCategoryIndex;
    private Activity activity;
	private StickerCategory stickercategory;
	private StickerGridAdapter stickerGridAdapter;
	private TextView emptyText;
	private TextView categoryNameText;

	public static StickerFragment newInstance(
					int stickerCategoryIndex) {
		StickerFragment newFragment = new StickerFragment();
		newFragment.stickerCategoryIndex = stickerCategoryIndex;
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_stickers, container, false);

        // The element at the index is cast to StickerCategory. The adapter created next reads this
        // field, so it has to be set first.
        stickercategory = (StickerCategory) Sticker.getStickers(activity).get(stickerCategoryIndex);
        GridView stickerGrid = (GridView) view.findViewById(R.id.stickerGrid);
        stickerGridAdapter = new StickerGridAdapter();
		stickerGrid.setAdapter(stickerGridAdapter);

		emptyText =	(TextView) view.findViewById(R.id.emptyText);
		// The message speaks of recent stickers, and checkShowEmptyText shows it only when this
		// category's list is empty.
		emptyText.setText(getString(R.string.emptyRecentStickers));

        categoryNameText = (TextView) view.findViewById(R.id.categoryNameText);
		categoryNameText.setText(stickercategory.displayName);

        Typeface codeFont = Typeface.createFromAsset(activity.getAssets(), "fonts/CODE Bold.otf");
		// The bundled font goes on both labels unless TextHelper.doKeepNativeFont says to keep the
		// system font.
		if (!TextHelper.doKeepNativeFont(activity)) {
			emptyText.setTypeface(codeFont);
			categoryNameText.setTypeface(codeFont);
		}

		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes stickerArrayList directly, the same way the adapter's
				// getItemId treats positions.
				Sticker stickerTemp = stickercategory.stickerArrayList.get(position);
				Sticker.stickerToAdd = stickerTemp;
                Sticker.addRecentSticker(activity, stickerTemp);
				// The choice leaves this screen only through the static Sticker.stickerToAdd, so
				// it is set before the activity finishes.
				activity.finish();
			}
		});

		checkShowEmptyText();

		return view;
	}

	/**
	 * Does nothing while the category, the label or the list is missing. Otherwise a list of size
	 * 0 makes the label VISIBLE and, for example, size 3 makes it GONE.
	 */
	private void checkShowEmptyText() {
		if (stickercategory == null || emptyText == null || stickercategory.stickerArrayList == null) {
			return;
		}

		if (stickercategory.stickerArrayList.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}

	}

	class StickerViewHolder {
		ImageView imageview;
		ProgressBar progressMeme;
		int id;
	}


	public class StickerGridAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public StickerGridAdapter() {
			super();
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count comes from the category list, so getView receives positions from 0 to size
			// minus one.
			return stickercategory.stickerArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			StickerViewHolder holder;
			// A recycled cell already carries its holder in its tag, so views are looked up only
			// when a new cell is inflated.
			if (convertView == null) {
				holder = new StickerViewHolder();
				convertView = mInflater.inflate(R.layout.sticker_item, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.icon_sticker);
	        	holder.progressMeme = (ProgressBar) convertView.findViewById(R.id.progressSticker);
				convertView.setTag(holder);

			} else {
				holder = (StickerViewHolder) convertView.getTag();
			}

			Sticker stickerTemp01 = stickercategory.stickerArrayList.get(position);
			Bitmap cachedThumbnail = stickerTemp01.getCachedThumbnail(activity);

			if (cachedThumbnail != null) {
				holder.imageview.setVisibility(View.VISIBLE);
				holder.progressMeme.setVisibility(View.GONE);
				holder.imageview.setImageBitmap(cachedThumbnail);
			} else {
				// With no cached bitmap yet, the cell shows its spinner. The redraw requested
				// afterwards reruns getView, which then finds the bitmap and takes the branch
				// above.
				holder.imageview.setVisibility(View.GONE);
				holder.progressMeme.setVisibility(View.VISIBLE);
				// Load the thumbnail in the background, then refresh the grid
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						final Sticker stickerTemp02 = stickercategory.stickerArrayList.get(position);
						stickerTemp02.getStickerThumbnail(activity);

						// The adapter is notified through runOnUiThread rather than directly from
						// the worker, so the grid refresh runs on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stickerGridAdapter.notifyDataSetChanged();
							}
						});
					}
				});
				thread.start();


			}

			return convertView;
		}

	}


}
