/*
 * Shows RemoteItem readings as rows of remote_tempdevice_row with the device type, the temperature
 * and its unit, and the humidity with a percent sign. Each call inflates a fresh row instead of
 * reusing convertView.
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

public class RemoteTempAdapter extends BaseAdapter {

	String []temp_s=new String[]{"25C","27C"};
	String []hum_s=new String[]{"40%","52%"};
	private ArrayList<RemoteItem> mListItems;
	private LayoutInflater inflater;
	
	public RemoteTempAdapter(Context context, ArrayList<RemoteItem> items ) {

		this.mListItems = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public RemoteItem getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// E.g. an item with temperature "21.5", unit "C" and humidity 40 shows "21.5 C" and "40
		// %".
		RemoteItem remoteListItemFromBase=mListItems.get(position);
		View v = inflater.inflate(R.layout.remote_tempdevice_row,parent,false);
        

       ((TextView)v.findViewById(R.id.tv_device_type)).setText(remoteListItemFromBase.getDevice_type());
		((TextView)v.findViewById(R.id.tv_temp)).setText(remoteListItemFromBase.getTemp_value()+" "+remoteListItemFromBase.getTemp_unit());
		((TextView)v.findViewById(R.id.tv_hum)).setText(remoteListItemFromBase.getHum_value()+" %");
		return v;
	}

}
