/*
 * Lists image quality choices, each with a name and a description. getView reuses a recycled row
 * when one is given and fills its two text views from the matching QualityAdapterData.
 * getQaulityOptionsList builds the entries: low and high always, plus a third native choice only
 * when more than two options are requested.
 */
package com.obletix.memegen6source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QualityAdapter extends ArrayAdapter {
	Context mContext;
	int mResource;
	ArrayList<QualityAdapterData> mObjects;	
	
	public QualityAdapter(Context context, int resource, ArrayList<QualityAdapterData> objects) {
		super(context, resource, objects);
		
		mContext=context;
		mResource=resource;
		mObjects=objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; the layout resource must contain the qualityName and
		// qualityDesc views.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResource,null);
		}

		TextView qualityName = (TextView)v.findViewById(R.id.qualityName);
		TextView qualityDesc = (TextView)v.findViewById(R.id.qualityDesc);

		QualityAdapterData tempData = mObjects.get(position);
		qualityName.setText(tempData.name);
		qualityDesc.setText(tempData.desc);
		
		return v;
	}

	public static ArrayList<QualityAdapterData> getQaulityOptionsList(Context context, int optionsCount) {
		ArrayList<QualityAdapterData> listToReturn = new ArrayList<QualityAdapterData>();
		listToReturn.add(new QualityAdapterData(context.getString(R.string.low), context.getString(R.string.lowQualDesc)));
		listToReturn.add(new QualityAdapterData(context.getString(R.string.high), context.getString(R.string.highQualDesc)));
		// An optionsCount of 2 or less gives two entries, and 3 or more gives three, never more.
		if (optionsCount > 2) {
			listToReturn.add(new QualityAdapterData(context.getString(R.string.nativeExp), context.getString(R.string.nativeQualDesc)));
		}
		return listToReturn;
	}
	
	public static class QualityAdapterData {
		String name;
		String desc;

		public QualityAdapterData(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}
	}
}
