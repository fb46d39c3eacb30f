/*
 * Requests a device snapshot by sending a POST with no body to the device's snapshot path, and
 * reads the reply as a Bitmap. params[0] and params[1] supply the gateway and the device, and no
 * cache key is given.
 */
package com.brinonix.homesys.rest;

import android.graphics.Bitmap;

import com.brinonix.homesys.HomeSysApplication;

public class DeviceSnapshotRequest extends HomeSysAbstractRequest<Bitmap> {


	public DeviceSnapshotRequest(Object ...params) {
		super(Bitmap.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/device/%s/snapshot";
	}

	@Override
	public Bitmap loadDataFromNetwork() throws Exception {
		
		String gateway_id = params[0].toString();
		String deviceId = params[1].toString();
		
		return getRestTemplate().postForObject(
				String.format(getUrl(), gateway_id,deviceId),null,Bitmap.class);
	}

	@Override
	public String createCacheKey() {
		return null;
	}


}
