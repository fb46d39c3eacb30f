/*
 * Sends a device's TRV settings as JSON with an HTTP PUT to the same device path that
 * DeviceUPDATERequest uses, and returns the parsed GenericResponse body. The ids and the settings
 * object come from the constructor and are read once the request runs.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.TRVSettingsData;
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

public class DeviceUPDATEStatusRequest extends
SpringAndroidSpiceRequest<GenericResponse> {

private Integer gatewayId;
private Integer deviceId;
/**
 * The caller's object is stored by reference, so it is serialized in whatever state it has when
 * the request executes.
 */
private TRVSettingsData updatedDeviceSettings;

public DeviceUPDATEStatusRequest(Integer gatewayId, Integer deviceId,
	TRVSettingsData data) {
super(GenericResponse.class);
this.gatewayId = gatewayId;
this.deviceId = deviceId;
updatedDeviceSettings = data;
}

@Override
public GenericResponse loadDataFromNetwork() throws Exception {
RestTemplate restTemplate = getRestTemplate();

// Appended when missing so the TRV settings are written as JSON and the reply is read as
// GenericResponse.
NetworkUtils.addJsonConverter(restTemplate);

// The JSON Content-Type and Accept headers match the converter added above, for both the request
// and the reply.
HttpHeaders headers = new HttpHeaders();
headers.setContentType(MediaType.APPLICATION_JSON);
headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
HttpEntity entity = new HttpEntity(updatedDeviceSettings, headers);

// Example: gateway 3 and device 12 give baseUri/gateway/3/device/12, with no trailing slash.
ResponseEntity<GenericResponse> responseEntity = restTemplate
	.exchange(
			String.format(HomeSysApplication.baseUri
				+ "/gateway/%s/device/%s", gatewayId, deviceId),
				HttpMethod.PUT, entity, GenericResponse.class);

// The caller sees only the parsed body, not the status code or headers.
return responseEntity.getBody();
}

public String createCacheKey() {
return null;
}

}
