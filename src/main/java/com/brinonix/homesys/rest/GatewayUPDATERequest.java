/*
 * Updates a gateway's settings by sending GatewaySettingsData as JSON with an HTTP PUT to that
 * gateway's path, and returns the parsed GenericResponse body. The gateway id and the settings
 * object are captured in the constructor.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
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

public class GatewayUPDATERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private Integer gatewayId;
	private GatewaySettingsData updatedGatewaySettings;

	public GatewayUPDATERequest(Integer gatewayId, GatewaySettingsData data) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		updatedGatewaySettings = data;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();

		// A JSON converter must be present before the exchange, or the settings cannot be
		// serialized and the reply cannot be parsed.
		NetworkUtils.addJsonConverter(restTemplate);

		// Declares a JSON body and asks for JSON back, consistent with the converter.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		HttpEntity entity = new HttpEntity(updatedGatewaySettings, headers);

		// Example: gateway 3 gives baseUri/gateway/3, the same path GatewayGETRequest reads from.
		ResponseEntity<GenericResponse> responseEntity = restTemplate
				.exchange(String.format(HomeSysApplication.baseUri + "/gateway/%s", gatewayId),
						HttpMethod.PUT, entity, GenericResponse.class);

		// Only the parsed body is returned to the caller.
		return responseEntity.getBody();

	}

	public String createCacheKey() {
		return null;
	}

}
