/*
 * Lists camera devices as LiveView rows and loads a snapshot bitmap for each one through the
 * application's RoboSpice manager. Snapshot state is cached in lives, keyed by the device id as a
 * string. getView starts a request when a device has no entry, or has an entry that is stale and
 * idle. A successful response replaces the entry and calls notifyDataSetChanged, so the row is
 * rebound with the image. refreshSnapshots marks every cached entry stale so that the next bind of
 * each row fetches it again.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.service.HomesysBitmapRequest;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class LivesListAdapter extends ArrayAdapter<Device>{
	private Context context;
	/**
	 * Row being built; getView overwrites it on every call.
	 */
	private LiveView liveView;
	/**
	 * Device id string to snapshot state; entries are added by getView and replaced on request
	 * success, never removed.
	 */
	private HashMap<String, LiveDrawable> lives;
	private Integer gatewayId; 

	public LivesListAdapter(Context context, List<Device> objects, int resource, Integer gatewayId) {
		super(context, resource, objects);
		this.gatewayId = gatewayId;
		this.context = context;
		lives = new HashMap<String, LiveDrawable>();
	}

	/**
	 * Sends no request itself; clearing isRefreshing as well lets getView request again even for
	 * entries whose request is still outstanding.
	 */
	public void refreshSnapshots() {
		for (String key : lives.keySet()) {
			lives.get(key).setFresh(false);
			lives.get(key).setIsRefreshing(false);
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Device item = this.getItem(position);
		// Map key uses getId, while the snapshot URL uses getDeviceId.
		String key = ""+item.getId();
		
		if (convertView != null) {
			liveView = (LiveView) convertView;
		} else {
			liveView = new LiveView(context);
		}
		
		liveView.update(item);
		
		// Request a snapshot only if none is known yet, or if it is stale and not already being refreshed
		if (!lives.containsKey(key) || (lives.containsKey(key) && (!lives.get(key).isFresh() && !lives.get(key).isRefreshing()))) {
			// A missing entry gets a placeholder (no drawable, refreshing, not fresh); a stale,
			// idle entry is flagged refreshing. Either way one request is sent. In the else branch
			// the stored drawable is shown, which is null while a first request is still pending.
			if (!lives.containsKey(key)) {
				lives.put(key, new LiveDrawable(null, true, false));
			} else {
				lives.get(key).setIsRefreshing(true);
				lives.get(key).setFresh(false);
			}
			performDrawablesRequest(item);
		} else {
			// setBackground exists only from API 16 (Jelly Bean); older versions use
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				liveView.snapshot.setBackground(lives.get(key).getDrawable());
			} else {
				liveView.snapshot.setBackgroundDrawable(lives.get(key).getDrawable());
			}
			liveView.play.setVisibility(View.VISIBLE);
		}
		
		return liveView;
	}
	
	private void performDrawablesRequest(final Device camera) {
		// File name combines gateway id and device id, so each camera on each gateway gets its own
		// cache file.
		File file = new File(context.getCacheDir(), "THUMB_IMAGE_TEMP_LIVE_" + gatewayId + "_" + camera.getId());
		HomesysBitmapRequest bRequest;
		// getDeviceSettings must be non-null here. With a channel id the URL gains "/0/" and the
		// channel; e.g. gateway 4, device 12, channel 3 gives baseUri +
		// "/gateway/4/device/12/snapshot/2/0/3".
		if (camera.getDeviceSettings().getChannel_id() == null) {
			bRequest = new HomesysBitmapRequest(HomeSysApplication.baseUri+"/gateway/"+gatewayId +"/device/"+camera.getDeviceId()+"/snapshot/2", file);
		} else {
			bRequest = new HomesysBitmapRequest(HomeSysApplication.baseUri+"/gateway/"+gatewayId +"/device/"+camera.getDeviceId()+"/snapshot/2/0/"+camera.getDeviceSettings().getChannel_id(), file);
		}
		// Same priority as the log icon requests in LogListAdapter.
		bRequest.setPriority(50);
		RequestListener<Bitmap> imageListener = new RequestListener<Bitmap>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Utils.debugger.logError("LivesListAdapter",spiceException.getMessage(), spiceException);
				// Only the refreshing flag is cleared, and the entry stays not fresh, so the next
				// getView for that row requests again.
				LiveDrawable live = lives.get(""+camera.getId());
				if (live != null) {
					live.setIsRefreshing(false);
				}
			}

			@Override
			public void onRequestSuccess(Bitmap result) {
				// Replaces the placeholder with a fresh, idle entry; the rebind then takes the
				// display branch and shows the play icon.
				lives.put(""+camera.getId(), new LiveDrawable(new BitmapDrawable(context.getResources(),result), false, true));
				LivesListAdapter.this.notifyDataSetChanged();
			}
		};
		HomeSysApplication.spiceManager.execute(bRequest, imageListener);
	}

}
