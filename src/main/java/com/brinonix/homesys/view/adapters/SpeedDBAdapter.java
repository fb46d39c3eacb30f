/*
 * Binds a list of SpeedItem records to list rows, one row per item, each showing account, date and
 * speed in three text views of the engineer_speed_layout row. The adapter keeps the caller's list
 * itself, so changes to that list appear once the list view is refreshed with
 * notifyDataSetChanged.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinonix.homesys.R;

import java.util.ArrayList;

/**
 * This class acts as View Controller.
 * 
 */
public class SpeedDBAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SpeedItem> mListItems;
	private Context mContext;

	public SpeedDBAdapter(Context context, ArrayList<SpeedItem> list) {

		mListItems = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public SpeedItem getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's database row id as the list id.
		return Long.valueOf(mListItems.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a fresh row on every call and does not reuse convertView, so no view state from
		// an earlier item can carry over.
		View rowView = inflater.inflate(R.layout.engineer_speed_layout, parent,
				false);

		SpeedItem item = mListItems.get(position);

		TextView AccountView = (TextView) rowView
				.findViewById(R.id.speedAccount);
		TextView DateView = (TextView) rowView.findViewById(R.id.speedDate);
		TextView SpeedView = (TextView) rowView.findViewById(R.id.speed);
		
		AccountView.setText(item.getAccount());
		DateView.setText(item.getDate());
		SpeedView.setText(item.getSpeed());
	
		
		return rowView;
	}

}
