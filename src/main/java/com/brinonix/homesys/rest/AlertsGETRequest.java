/*
 * Fetches the alert list of one gateway as Alerts through the shared GET base. params[0] fills the
 * single URL placeholder and also keys the cache, for example alerts-3.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.alerts.Alerts;

public class AlertsGETRequest extends HomeSysAbstractGetRequest<Alerts> {

	
	public AlertsGETRequest(Object ...params) {
		super(Alerts.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/alerts";
	}

	@Override
	public String createCacheKey() {
		return "alerts-" + params[0];
	}
	
}
