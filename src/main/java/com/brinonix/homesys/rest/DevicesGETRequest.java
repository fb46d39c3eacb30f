package com.brinonix.homesys.rest;

import android.util.Log;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.utils.Utils;

public class DevicesGETRequest extends HomeSysAbstractGetRequest<Devices> {
	
	/**
	 * Expects the gateway id as the first param.
	 */
	public DevicesGETRequest(Object ...params){
		super(Devices.class,params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri +"/gateway/%s/devices";
	}

	@Override
	public String createCacheKey() {
		return "devices-" + params[0];
	}
	
	@Override
	public Devices loadDataFromNetwork() throws Exception {
		
		// All params are passed to String.format. Only the first fills the URL, and extra params
		// are ignored.
		Devices response = getRestTemplate().getForObject(
				String.format(getUrl(), params), getResultType());
		
		// Drop devices whose type cannot be read
		for(Device device: response.getDevices()){
			// Reading the type is the check, so a device whose getDeviceType throws lands in the
			// catch.
			try{
				Log.e(TAG, "device.getDeviceType : " + device.getDeviceType());
			}catch(Exception e){
				response.getDevices().remove(device);
				
				Utils.debugger.logError("DevicesGETRequest", e.getMessage());
			}
		}
		
		return response;
	}

}
