/*
 * Posts a command to a device through the shared POST base. It builds the path from the gateway
 * id, the device id and the command enum's value, sends the parameter object as the body and
 * returns GenericResponse.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.datav2.devices.DeviceCmdParameters;
import com.brinonix.homesys.datav2.response.GenericResponse;

public class DeviceCMDRequest extends HomeSysAbstractPostRequest {


	public DeviceCMDRequest(Object... params) {
		super(GenericResponse.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri +"/gateway/%s/device/%s/%s";
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		
		// params must hold, in order, a gateway id, a device id, a DEVICECOMMAND and a
		// DeviceCmdParameters; a shorter array or other types throw before any request goes out.
		String gateway_id =  params[0].toString();
		String deviceId = params[1].toString();
		String command  = ((DEVICECOMMAND)params[2]).getValue();
		DeviceCmdParameters deviceParam  = (DeviceCmdParameters) params[3];

	
		return getRestTemplate().postForObject(
				String.format(getUrl(), gateway_id,deviceId,command),deviceParam,GenericResponse.class);
	}

	@Override
	public String createCacheKey() {
		return null;
	}


}
