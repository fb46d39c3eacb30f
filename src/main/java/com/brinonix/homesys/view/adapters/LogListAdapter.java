/*
 * Shows log entries as LogView rows, each with time, description and an icon fetched from the
 * log's icon URI. Icons live in the application-wide HomeSysApplication.drawablesLogs map keyed by
 * log id, where a key mapped to null marks a request in flight. Requests go through the RoboSpice
 * cache with a one-day expiry. Success stores the drawable and calls notifyDataSetChanged so rows
 * rebind; failure removes the key so the next bind retries.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.logs.Log;
import com.brinonix.homesys.service.HomesysBitmapRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogListAdapter extends ArrayAdapter<Log>{
	/**
	 * The constructor's list; getCount reads its size, while getItem uses ArrayAdapter's own
	 * reference to the same list.
	 */
	List<? extends Log> popList = new ArrayList<Log>();
	Context context;
	/**
	 * Row being built; getView overwrites it on every call.
	 */
	private LogView logView;
	
	@Override
	public Context getContext()
	{
		return this.context;
	}

	public LogListAdapter(Context context, List<Log> objects,
			int resource) {
		super(context, resource, objects);
		this.context = context;
		this.popList = objects;
	}

	@Override
	public int getCount() {
		return popList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log item = this.getItem(position);
		String key = item.getLogId().toString();
		
		if (convertView != null) {
			logView = (LogView) convertView;
		} else {
			logView = new LogView(context);
		}
		
			logView.update(item);
			
			// A null entry means the icon request is already pending
			if(HomeSysApplication.drawablesLogs.containsKey(key) && HomeSysApplication.drawablesLogs.get(key) != null) {
				logView.logIcon.setImageDrawable(HomeSysApplication.drawablesLogs.get(key));
			} else {
				// Only the first bind of a log starts a request; later binds while it is pending
				// just show the empty_log placeholder.
				if (!HomeSysApplication.drawablesLogs.containsKey(key)){
					performDrawablesRequest(item);
					// Marks the key as pending so the containsKey check skips further requests for
					// this log.
					HomeSysApplication.drawablesLogs.put(key, null);
				}
				logView.logIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_log));
			}
		
		// Drops any click listener a recycled row may carry.
		logView.setOnClickListener(null);
		
		return logView;
	}
	
	private void performDrawablesRequest(final Log log) {
		// Cache key and file name combine the gateway id from settings with log.getId, whereas the
		// drawable map is keyed by getLogId.
		String uri = "THUMB_IMAGE_TEMP_"+ HomeSysSettings.getGatewayId(context) + "_LOG_"+log.getId();
		File file = new File(getContext().getCacheDir(), uri);
		HomesysBitmapRequest bRequest = new HomesysBitmapRequest(log.getIconURI().getAddress(), file);
		bRequest.setPriority(50);
		RequestListener<Bitmap> imageListener = new RequestListener<Bitmap>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Utils.debugger.logError("VideosListAdapter",spiceException.getMessage(), spiceException);
				// Removing the key, rather than leaving it null, lets the next getView start a new
				// request.
				HomeSysApplication.drawablesLogs.remove(log.getLogId().toString());
			}

			@Override
			public void onRequestSuccess(Bitmap result) {
				HomeSysApplication.drawablesLogs.put(log.getLogId().toString(), new BitmapDrawable(context.getResources(),result));
				LogListAdapter.this.notifyDataSetChanged();
			}
		};
		// one day
		long expireIn = 86400000L;
		// The uri doubles as cache key, so a cached bitmap younger than expireIn is returned
		// without a network call and older ones are reloaded from the icon address.
		HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(bRequest, uri, expireIn , imageListener);
	}

}
