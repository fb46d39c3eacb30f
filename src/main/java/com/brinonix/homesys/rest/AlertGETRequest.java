/*
 * Fetches one alert as an Alert through the shared GET base. params[0] and params[1] fill the
 * gateway and alert placeholders in the URL and also form the cache key, for example alert-3-a7.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.alerts.Alert;

public class AlertGETRequest extends HomeSysAbstractGetRequest<Alert> {

	public AlertGETRequest(Object ...params) {
		super(Alert.class, params);
	}

	@Override
	public String createCacheKey() {
		return "alert-" + params[0]+"-"+params[1];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/alert/%s";
	}

}
