/*
 * Shows stored network measurements (NetworkItem) as rows of engineer_network_layout with date,
 * account, type, status, speed and a rating. The status picks both the status colour and the speed
 * unit. The rating comes from parsing the item's strange string as a float. A new row is inflated
 * on every call, and convertView is not reused.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brinonix.homesys.R;

import java.util.ArrayList;

public class NetworkDBAdapter extends BaseAdapter {

	private ArrayList<NetworkItem> mListItems;
	private LayoutInflater inflater;
	private Context mContext;

	public NetworkDBAdapter(Context context, ArrayList<NetworkItem> items ) {

		this.mListItems = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext=context;
	}


	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public NetworkItem getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses each item's _id as set by setId, so ids follow the database row rather than the
		// list position.
		return mListItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.engineer_network_layout,parent,false);

		NetworkItem listItemFromBase=mListItems.get(position);
		((TextView)v.findViewById(R.id.networkDate)).setText(listItemFromBase.getDate());
		((TextView)v.findViewById(R.id.networkAccount)).setText(listItemFromBase.getAccount());
		((TextView)v.findViewById(R.id.networkTypeName)).setText(listItemFromBase.getType());
		TextView status=(TextView)v.findViewById(R.id.networkStatus);
		TextView speed=(TextView)v.findViewById(R.id.networkSpeedName);
		// getStatus must be non-null. "mobile" in any letter case gets deep blue and dBm, e.g.
		// speed "-70" shows "-70 dBm"; "wifi" gets magenta and Mbps; any other status keeps the
		// layout's default colour and speed text.
		if (listItemFromBase.getStatus().equalsIgnoreCase("Mobile")){
			status.setTextColor(mContext.getResources().getColor(R.color.deepblue));
			speed.setText(listItemFromBase.getSpeed()+" dBm");
		}else if(listItemFromBase.getStatus().equalsIgnoreCase("WiFi")){
			status.setTextColor(mContext.getResources().getColor(R.color.magenta));
			speed.setText(listItemFromBase.getSpeed()+" Mbps");
		}
		// Status text is shown as stored; the rating after it uses Float.parseFloat on strange, so
		// "3.5" gives 3.5 and a null or non-numeric value throws.
		status.setText(listItemFromBase.getStatus());
		((RatingBar)v.findViewById(R.id.RatingBar01)).setRating(Float.parseFloat(listItemFromBase.getStrange()));

		return v;
	}
}
