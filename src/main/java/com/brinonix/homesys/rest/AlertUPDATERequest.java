/*
 * Marks an alert as new or not on the server by sending a JSON AlertState with an HTTP PUT, and
 * returns the parsed GenericResponse body. The ids and the flag are fixed at construction.
 * loadDataFromNetwork delegates to loadDataFromWS, which prepares the converter and headers before
 * the exchange.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.alerts.AlertState;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AlertUPDATERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private Integer gatewayId;
	private String alertId;
	private AlertState updatedAlert;

	public AlertUPDATERequest(Integer gatewayId, String alertId, boolean isNew) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.alertId = alertId;
		// The body is built once here with only isNew set, so running the same request again
		// resends the same flag.
		updatedAlert = new AlertState();
		updatedAlert.setIsNew(isNew);
	}

	public GenericResponse loadDataFromWS() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		
		// Needed before the exchange so the AlertState can be written as JSON and the reply read
		// back.
		NetworkUtils.addJsonConverter(restTemplate);
		
		// Content-Type declares the body as JSON and Accept asks for a JSON reply, matching the
		// converter added above.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		HttpEntity entity = new HttpEntity(updatedAlert, headers);
		
		// Example: gateway 3 and alert "a7" give baseUri/gateway/3/alert/a7/, the same path the
		// delete request uses.
		ResponseEntity<GenericResponse> responseEntity = restTemplate.exchange(
								String.format(HomeSysApplication.baseUri + "/gateway/%s/alert/%s/", gatewayId,alertId), 
							HttpMethod.PUT, 
						entity,
					GenericResponse.class);

		return responseEntity.getBody();
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return loadDataFromWS();
	}

	public String createCacheKey() {
		return null;
	}

}
