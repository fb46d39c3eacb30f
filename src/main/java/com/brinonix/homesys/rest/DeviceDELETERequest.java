/*
 * Deletes one device of a gateway with an HTTP DELETE and returns the parsed GenericResponse body.
 * Unlike the alert delete, loadDataFromNetwork does the work directly rather than delegating to a
 * second method. The two ids are fixed at construction.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DeviceDELETERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private Integer gatewayId;
	private Integer deviceId;

	public DeviceDELETERequest(Integer gatewayId, Integer deviceId) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.deviceId = deviceId;
		
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		
		RestTemplate restTemplate = getRestTemplate();

		// Appended when missing so the JSON reply can be read into GenericResponse.
		NetworkUtils.addJsonConverter(restTemplate);
		
		// Example: gateway 3 and device 12 give baseUri/gateway/3/device/12/ with a trailing
		// slash; there is no request body, hence the null entity.
		ResponseEntity<GenericResponse> entity = restTemplate.exchange(
				String.format(HomeSysApplication.baseUri + "/gateway/%s/device/%s/", gatewayId, deviceId),
				HttpMethod.DELETE, null, GenericResponse.class);

		// Only the parsed body reaches the caller; the status code and headers are dropped.
		return entity.getBody();
	}

	public String createCacheKey() {
		return null;
	}

}
