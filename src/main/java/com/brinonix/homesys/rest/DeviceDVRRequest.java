/*
 * Although it extends the GET base, it overrides the load step and sends a POST with no body to a
 * four-part device path. The path is built from the gateway, the device, a type segment and a
 * command segment, and the reply is returned as GenericResponse.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;

public class DeviceDVRRequest extends HomeSysAbstractGetRequest {

	public DeviceDVRRequest(Object... params) {
		super(GenericResponse.class, params);
	}



	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/device/%s/%s/%s";
	}



	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {

		// Each of the four params is rendered with toString, so a missing or null entry throws
		// before the request is sent.
		String gateway_id = params[0].toString();
		String deviceId = params[1].toString();
		String type = params[2].toString();
		String command = params[3].toString();
		
		String requestURI = String.format(getUrl(), gateway_id,deviceId,type,command);
		
		return getRestTemplate().postForObject(
				requestURI,null,GenericResponse.class);
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
