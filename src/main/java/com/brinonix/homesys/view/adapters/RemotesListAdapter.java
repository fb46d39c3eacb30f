/*
 * Binds Remote objects into remotes_row rows and caches the icon, name and status views in a
 * RemoteHolder stored as each row's tag. Normal remotes show their pictogram, name and type
 * string. A remote whose pictogram id is -5 has every view cleared instead. Recognised remote
 * types are logged at warning level but do not change what is displayed.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Remote;
import com.brinonix.homesys.utils.Utils;

import java.util.List;

public class RemotesListAdapter extends ArrayAdapter<Remote>{
	
	private List<Remote> remotesList;
	private Context ctxt;
	private static final String TAG = RemotesListAdapter.class.getSimpleName();

	public RemotesListAdapter(Context context, List<Remote> objects) {
		super(context, 0, objects);
		this.remotesList = objects;
		this.ctxt = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		RemoteHolder devHolder = null;
		Remote remote = remotesList.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctxt);
			convertView = inflater.inflate(R.layout.remotes_row, parent, false);
			devHolder = new RemoteHolder(convertView);
			convertView.setTag(devHolder);
		} else {
			devHolder = (RemoteHolder)convertView.getTag();
		}
		
		ImageView icon = devHolder.icon;
		TextView name = devHolder.name;
		TextView status = devHolder.status;
		
		// A pictogram id of -5 gets a blank row.
		if (remote.getPictoResId() != -5) {
			// getPictoResId is passed straight to setImageResource, so it must be a valid drawable
			// id on this branch.
			icon.setImageResource(remote.getPictoResId());

			String remoteName = "";
			// A failing getName is logged and the name stays empty instead of aborting the row.
			try {
				remoteName = remote.getName();
			} catch (Exception e) {
				Utils.debugger.logError(TAG, e.getMessage(), e);
			}
			name.setText(remoteName);
			// getType is compared with the enum constants' toString values, so it must be non-null
			// here.
			if (remote.getType().equals(Remote.REMOTE_TYPE_ENUM.TV_REMOTE.toString())) {
				Utils.debugger.logWarning(TAG, "TV REMOTE");
			} else if (remote.getType().equals(Remote.REMOTE_TYPE_ENUM.AIR_REMOTE.toString())) {
				Utils.debugger.logWarning(TAG, "AIR REMOTE");
			} else if (remote.getType().equals(Remote.REMOTE_TYPE_ENUM.OTHER_REMOTE.toString())) {
				Utils.debugger.logWarning(TAG, "OTHER REMOTE");
			}
			
			status.setText(remote.getType());

			Utils.debugger.logDebug(TAG, "Remote name="+remote.getName());
		} else {
			// Every view is reset because a recycled row may still show another remote's data.
			icon.setImageDrawable(null);
			name.setText("");
			status.setText("");
		}
		return convertView;
	}
	
	/**
	 * Holds the three child views, looked up once per inflated row, so recycled rows skip
	 * findViewById.
	 */
	private class RemoteHolder {
		ImageView icon;
		TextView name;
		TextView status;
		
        public RemoteHolder(View v) {
        	icon = (ImageView) v.findViewById(R.id.iconRemote);
        	name = (TextView) v.findViewById(R.id.remote_name);
        	status = (TextView) v.findViewById(R.id.remote_info);
        }

	}

}
