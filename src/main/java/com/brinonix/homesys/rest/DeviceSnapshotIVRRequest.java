/*
 * Fetches a snapshot image for one channel of a device as a Bitmap, using a GET. params supply the
 * gateway, the device and the channel; the segments 2 and 1 before the channel are fixed in the
 * URL template.
 */
package com.brinonix.homesys.rest;

import android.graphics.Bitmap;

import com.brinonix.homesys.HomeSysApplication;

public class DeviceSnapshotIVRRequest extends HomeSysAbstractRequest<Bitmap> {
	
	public DeviceSnapshotIVRRequest(Object ...params) {
		super(Bitmap.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/device/%s/snapshot/2/1/%s";
	}

	@Override
	public Bitmap loadDataFromNetwork() throws Exception {
		
		String gateway_id = params[0].toString();
		String deviceId = params[1].toString();
		String channel = params[2].toString();
		
		// Example: params 3, 12 and 4 give baseUri/gateway/3/device/12/snapshot/2/1/4.
		return getRestTemplate().getForObject(
				String.format(getUrl(), gateway_id,deviceId,channel),Bitmap.class);
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
