/*
 * Removes one alert of one gateway with an HTTP DELETE and returns the server's reply parsed as
 * GenericResponse. RoboSpice calls loadDataFromNetwork, which hands off to loadDataFromWS. That
 * method prepares the template, builds the URL from the two ids given to the constructor and
 * returns only the body.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AlertDeleteRequest extends SpringAndroidSpiceRequest<GenericResponse> {
	
	private Integer gatewayId;
	private String alertId;

	public AlertDeleteRequest(Integer gatewayId, String alertId) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.alertId = alertId;
	}

	public GenericResponse loadDataFromWS() throws Exception {
		RestTemplate restTemplate = getRestTemplate();

		// The Jackson converter, appended when the template has none, reads the JSON body into
		// GenericResponse.
		NetworkUtils.addJsonConverter(restTemplate);

		// Example: gateway 3 and alert "a7" give baseUri/gateway/3/alert/a7/ with a trailing
		// slash; no request entity is sent, hence the null.
		ResponseEntity<GenericResponse> entity = restTemplate.exchange(
				String.format(HomeSysApplication.baseUri + "/gateway/%s/alert/%s/", gatewayId, alertId),
				HttpMethod.DELETE, null, GenericResponse.class);

		// The status code and headers of the response are not passed on, only the parsed body.
		return entity.getBody();
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return loadDataFromWS();
	}

	/**
	 * Null here, whereas the GET requests build keys from their parameters.
	 */
	public String createCacheKey() {
		return null;
	}

}
