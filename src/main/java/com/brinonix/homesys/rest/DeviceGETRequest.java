/*
 * Fetches one device as a Device through the shared GET base. params[0] and params[1] fill the
 * gateway and device in the URL and in the cache key, for example device-3-12.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Device;

public class DeviceGETRequest extends HomeSysAbstractGetRequest<Device> {

	
	public DeviceGETRequest(Object ...params) {
		super(Device.class, params);
	}

	@Override
	public String createCacheKey() {
		return "device-" + params[0]+"-"+params[1];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/device/%s";
	}

}
