/*
 * Builds the rows of a navigation drawer from a list of MgDrawerItem entries, plus one divider row
 * inserted at a fixed position. The divider position depends on whether MainActivity shows the
 * random entry and on AppVersion.isFbMsgVersion, and rows after the divider read the item one
 * index earlier. getView gets each row from inflateItem, which tags it with a ViewHolder. The
 * index stored by setIndexSelected picks which row gets the highlight background.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MgDrawerAdapter  extends BaseAdapter{

	private static final String LOG_TAG = "MgDrawerAdapter";
	private final MainActivity mActivity;
	private final LayoutInflater mInflater;
	private ArrayList<MgDrawerItem> items = new ArrayList<MgDrawerItem>();
	private boolean isFbMsgVersion = false;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_DIVIDER = 1;


	/**
	 * -1 means no row is highlighted; the value is compared against row positions, which include
	 * the divider.
	 */
	private int indexSelected = -1;

	public MgDrawerAdapter(MainActivity activity) {
		mActivity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFbMsgVersion = AppVersion.isFbMsgVersion(activity);
	}


	/**
	 * The list is held by reference, not copied, and this method does not call
	 * notifyDataSetChanged.
	 */
	public void setDrawerList(ArrayList<MgDrawerItem> list) {
		items =list;
	}

	@Override
	public int getCount() {
		// One extra row for the divider, so a list of 13 items yields 14 rows.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return  items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//place divider
		int labelOtherIndex = 7;
		boolean isRandomVisible = mActivity.isRandomVisible();

		if (isRandomVisible) {
			labelOtherIndex = 8;
		}

		if (isFbMsgVersion) {
			labelOtherIndex = 5;
		}



		int currentType = TYPE_ITEM;
		if (position == labelOtherIndex) {
			currentType = TYPE_DIVIDER;
		}

		ViewHolder holder = new ViewHolder();
		// convertView is passed but not reused, so every call inflates a new row.
		View view = inflateItem(currentType, convertView, holder);


		//place items
		if (holder.type == TYPE_ITEM) {
			int numberOfLabels = 0;
			// With the divider at 7, position 6 shows item 6 and position 8 shows item 7.
			if (position > labelOtherIndex) {
				numberOfLabels = 1;
			}

			MgDrawerItem mgDrawerItem = (MgDrawerItem)items.get(position - numberOfLabels);
			holder.textView.setText(mgDrawerItem.name);
			Integer iconId = mgDrawerItem.drawableId;
			// Divider rows have no image view, and the highlight or normal background is only set
			// on rows whose item has an icon.
			if (holder.imageView !=null) {
				if (iconId == null) {
					holder.imageView.setVisibility(View.GONE);

				} else {
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setImageResource(iconId);

					if (position == indexSelected) {
						view.setBackgroundResource(R.color.actionBarRdeca);
					} else {
						view.setBackgroundResource(R.drawable.mg_drawer_item_back);
					}
				}
			}
		}
		return view;
	}

	/**
	 * Fills the holder passed in and stores it as the view's tag; divider rows get null views, so
	 * callers tell the row kinds apart by type.
	 */
	public View inflateItem(int currentType, View convertView, ViewHolder holder) {
		View view;

		if (currentType == TYPE_ITEM) {
			view = (View) mInflater.inflate(R.layout.mg_drawer_item, null);
			holder.textView = (TextView)view.findViewById(R.id.mgDrawerText);
			holder.imageView = (ImageView)view.findViewById(R.id.mgDrawerIcon);			
		} else {
			view = (View) mInflater.inflate(R.layout.mg_drawer_divider, null);
			holder.textView = null;
			holder.imageView = null;			
		}
		holder.type = currentType;
		view.setTag(holder);
		return view;
	}


	public int getIndexSelected() {
		return indexSelected;
	}


	public void setIndexSelected(int indexSelected) {
		this.indexSelected = indexSelected;
	}


	public static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public int type;		

		public ViewHolder() {
			// -1 marks a holder that inflateItem has not yet assigned a row type.
			type = -1;
		}
	}

}
