/*
 * Updates one device's settings by sending a DeviceSettingsData object as JSON with an HTTP PUT,
 * and returns the server's GenericResponse body. The target ids and the settings object are fixed
 * at construction. loadDataFromNetwork prepares the converter, sets JSON headers, wraps the
 * settings in an entity and runs the exchange.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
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

public class DeviceUPDATERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private String TAG = DeviceUPDATERequest.class.getSimpleName();
	private Integer gatewayId;
	private Integer deviceId;
	/**
	 * The caller's object is stored by reference, so changes the caller makes before the request
	 * runs are what get sent.
	 */
	private DeviceSettingsData updatedDeviceSettings;

	public DeviceUPDATERequest(Integer gatewayId, Integer deviceId,DeviceSettingsData data) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.deviceId = deviceId;
		updatedDeviceSettings = data;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		RestTemplate restTemplate = getRestTemplate();

		// The Jackson converter is appended when missing so the settings object can be written as
		// JSON and the reply read back.
		NetworkUtils.addJsonConverter(restTemplate);

		// Explicit JSON Content-Type and Accept headers pair with the converter, so the settings
		// are sent as JSON and a JSON reply is expected.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		HttpEntity entity = new HttpEntity(updatedDeviceSettings, headers);

		// This path has no trailing slash, unlike the delete path: gateway 3 and device 12 give
		// baseUri/gateway/3/device/12.
		ResponseEntity<GenericResponse> responseEntity = restTemplate
				.exchange(
						String.format(HomeSysApplication.baseUri
								+ "/gateway/%s/device/%s", gatewayId, deviceId),
						HttpMethod.PUT, entity, GenericResponse.class);

		// Only the parsed body is returned; the status code and headers are not passed on.
		return responseEntity.getBody();

	}

	public String createCacheKey() {
		return null;
	}

}
