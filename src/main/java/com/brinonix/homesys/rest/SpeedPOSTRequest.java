/*
 * Posts push data to the /appBps endpoint of the settings server and returns the parsed
 * SpeedResponse. It reuses the abstract GET base only to hold the payload in params and to supply
 * the URL.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.datav2.gcm.PushData;
import com.brinonix.homesys.datav2.speedTest.SpeedResponse;
import com.brinonix.homesys.settings.HomeSysSettings;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class SpeedPOSTRequest
		extends HomeSysAbstractGetRequest<SpeedResponse> {

	public SpeedPOSTRequest(PushData pPushData) {
		super(SpeedResponse.class, pPushData);
	}

	@Override
	public SpeedResponse loadDataFromNetwork() throws Exception {

		// The cast needs params[0] to be the PushData given to the constructor; no headers are
		// set, so the template's converters choose the content type.
		HttpEntity requestEntity = new HttpEntity(
				(PushData) params[0]);

		return getRestTemplate()
				.exchange(getUrl(),
						HttpMethod.POST, requestEntity, SpeedResponse.class)
				.getBody();
	}

	@Override
	protected String getUrl() {
		return HomeSysSettings.Server + "/appBps";
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
